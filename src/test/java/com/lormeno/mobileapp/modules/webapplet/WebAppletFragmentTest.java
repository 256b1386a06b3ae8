/*
 * Launches the app against the stub back office and checks the web view in generic_webpage. Its
 * WebViewClient turns links into intents for other apps and keeps relative pages in the view, and
 * its settings stop scripts from file URLs reaching other files.
 */
package com.lormeno.mobileapp.modules.webapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class WebAppletFragmentTest {
	private BackOfficeServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startBackOffice();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void linksGoToTheAppThatHandlesThem() throws Exception {
		SmartModuleActivity activity = AppTestSupport.launch();
		WebView webView = (WebView) activity.findViewById(R.id.generic_webpage);

		// Each case holds the link, the expected action and the expected data; an sms link becomes
		// an "smsto" view with the number and its body moved out of the query.
		String[][] cases = {
				{"https://example.com/a", Intent.ACTION_VIEW, "https://example.com/a"},
				{"tel:5551234", Intent.ACTION_VIEW, "tel:5551234"},
				{"mailto:info@example.com", Intent.ACTION_SENDTO, "mailto:info@example.com"},
				{"sms:5551234?body=Hello%20there", Intent.ACTION_VIEW, "smsto: 5551234"},
		};
		Intent intent = null;
		for (String[] c : cases) {
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, c[0]);
			intent = shadowOf(activity).getNextStartedActivity();
			// The link itself is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], intent.getAction());
			assertEquals(c[0], c[2], intent.getDataString());
		}
		// Only the last intent, the sms case, is left to check: its decoded body text ends up in
		// the sms_body extra.
		assertEquals("Hello there", intent.getStringExtra("sms_body"));

		// A relative link starts no activity and is loaded in the web view itself.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "page2.html");
		assertEquals("page2.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void theAppletsScriptsReachNoOtherFiles() throws Exception {
		WebSettings settings = ((WebView) AppTestSupport.launch().findViewById(R.id.generic_webpage)).getSettings();

		assertFalse(settings.getAllowUniversalAccessFromFileURLs());
		assertFalse(settings.getAllowFileAccessFromFileURLs());
	}
}
