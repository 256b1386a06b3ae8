/*
 * Checks, against the stub back office, three things: the app starts in the landing applet module;
 * the bottom nav opens another module, moves the toggled tab to it, and back returns; and an
 * applet link to a module opens it with the up arrow. Each test launches the activity through
 * AppTestSupport.launch and waits for the fragment back stack to reach the expected depth before
 * asserting. setUp grants the phone permission and the telephony feature before any launch, and
 * tearDown stops the stub started there.
 */
package com.lormeno.mobileapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.webapplet.WebAppletFragment;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.ui.views.NavigationComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class SmartModuleActivityTest {
	private BackOfficeServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startBackOffice();
		// Granted before launch, so the device looks able to place calls when the "Call us" module
		// starts its dial intent, which the bottom nav test checks.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static WebView appletWebView(SmartModuleActivity activity) {
		return (WebView) activity.findViewById(R.id.generic_webpage);
	}

	@Test
	public void startShowsTheLandingModule() throws Exception {
		SmartModuleActivity activity = AppTestSupport.launch();
		assertEquals("Applet", activity.getSmartToolbar().getToolbar().getTitle());
		assertTrue(activity.getFlyoutMenu().isDrawerIndicatorEnabled());
		// The landing module has id 101; its applet page comes from the stub, and the next
		// assertion checks the title stored in that module's saved config.
		assertTrue(shadowOf(appletWebView(activity)).getLastLoadedUrl().endsWith("/applets/101/index.html"));
		assertEquals("Applet", ModuleConfigJsonPrefs.getInstance(activity).getModuleConfigJsonObject("101")
				.getJSONObject("general").getString("title"));
	}

	@Test
	public void bottomNavOpensAModuleTogglesItsTabAndBackReturns() throws Exception {
		final SmartModuleActivity activity = AppTestSupport.launch();
		NavigationComponent applet = (NavigationComponent) activity.getSmartBottomNav().getChildAt(0);
		NavigationComponent calls = (NavigationComponent) activity.getSmartBottomNav().getChildAt(1);
		assertEquals("Call us", calls.getComponentText());
		assertTrue(applet.isToggled());
		assertFalse(calls.isToggled());
		calls.performClick();
		// Opening a module pushes one back stack entry, so a count of 1 means "Call us" is now the
		// shown module.
		AppTestSupport.waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
		assertEquals("Call us", activity.getSmartToolbar().getToolbar().getTitle());
		assertFalse(applet.isToggled());
		assertTrue(calls.isToggled());
		// A module opened from the bottom nav keeps the flyout icon, unlike one opened from an
		// applet link in the last test.
		assertTrue(activity.getFlyoutMenu().isDrawerIndicatorEnabled());
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5551234", dial.getDataString());

		activity.onBackPressed();
		// Back pops the entry; at 0 the landing applet is shown again and its tab is toggled once
		// more.
		AppTestSupport.waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
		assertEquals("Applet", activity.getSmartToolbar().getToolbar().getTitle());
		assertTrue(applet.isToggled());
	}

	@Test
	public void appletLinkToAModuleOpensItWithTheUpArrow() throws Exception {
		final SmartModuleActivity activity = AppTestSupport.launch();
		WebView webView = appletWebView(activity);
		// The link goes straight to the web view client, as a tap in the applet page would;
		// module/calls opens the module titled "Call us".
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "comlormenodemo://module/calls");
		AppTestSupport.waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
		assertEquals("Call us", activity.getSmartToolbar().getToolbar().getTitle());
		// A disabled drawer indicator is the up arrow, shown for a module reached from an applet
		// link.
		assertFalse(activity.getFlyoutMenu().isDrawerIndicatorEnabled());
	}
}
