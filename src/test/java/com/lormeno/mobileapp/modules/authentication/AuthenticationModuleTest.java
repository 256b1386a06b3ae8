/*
 * Tests the login modules end to end. Each test opens a module through the activity, acts on the
 * form or web page it shows, then checks three things: the toast text, the stored credentials or
 * tokens, and whether the landing web applet module has taken over. The helpers share one pattern:
 * reset the shadow toast, act, then wait for a toast or a newly resumed, attached content
 * fragment. That way results are read only after the asynchronous login work has reported.
 */
package com.lormeno.mobileapp.modules.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.authentication.AuthenticationPrefs;
import com.lormeno.mobileapp.modules.webapplet.WebAppletModule;
import com.lormeno.mobileapp.ui.views.CustomButtonComponent;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

/**
 * The login modules of the bundled app config opened from the flyout, against the stub's
 * accounts (user demo with password secret, OAuth client demo-app).
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationModuleTest {
	private static final String OK = "You are logged in.";
	private static final String FAILED = "The login failed.";
	private BackOfficeServer mServer;
	private SmartModuleActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startBackOffice();
		mActivity = AppTestSupport.launch();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private Fragment content() {
		// content() gives the fragment in view_content and module() the one in module_container.
		// The tests use the first for the form or page and the second to see which module is open.
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.view_content);
	}

	private Fragment module() {
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.module_container);
	}

	private AuthenticationPrefs prefs() {
		return AuthenticationPrefs.getInstance(mActivity);
	}

	/** Opens the module; the toast, when one comes (a web session login), is returned. */
	private String open(String moduleId) throws Exception {
		// The module fragment from before opening is kept so the wait can tell when a different
		// one has replaced it.
		Fragment before = module();
		ShadowToast.reset();
		mActivity.openModule(moduleId, true);
		// The wait ends on either a toast or a new module whose content fragment is resumed with
		// its view attached. This also catches a web session that logs in at once without showing
		// a form.
		AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null
				|| (module() != before && content() != null && content().isResumed() && content().getView().isAttachedToWindow()));
		return ShadowToast.getTextOfLatestToast();
	}

	private String toastAfter(Runnable action) throws Exception {
		// Resetting first means the wait below ends only on a toast raised by the action.
		ShadowToast.reset();
		action.run();
		AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills the config-driven form (empty values are left out) and presses its submit button. */
	private String submitForm(String user, String password) throws Exception {
		ArrayList<View> views = new ArrayList<>();
		collect(content().getView(), views);
		// An empty value is left out instead of being set, so the field stays blank and the form's
		// required-field check can be reached.
		if (!user.isEmpty()) {
			((EditText) views.get(0)).setText(user);
		}
		if (!password.isEmpty()) {
			((EditText) views.get(1)).setText(password);
		}
		// Index 2 is the submit button only if the form holds exactly two edit texts ahead of it
		// in view order.
		return toastAfter(() -> views.get(2).performClick());
	}

	/** The edit texts, then the submit button. */
	private static void collect(View view, ArrayList<View> views) {
		// The search stops at a matched view, so the children of an EditText or button are not
		// searched.
		if (view instanceof EditText || view instanceof CustomButtonComponent) {
			views.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	private String followOAuth(String callback) throws Exception {
		WebView page = (WebView) content().getView().findViewById(R.id.generic_webpage);
		ShadowToast.reset();
		// The tests pass null to follow the stub's own redirect, or a callback URL to hand that
		// one over instead; the URL actually handed over is returned.
		String handed = AppTestSupport.followOAuthRedirect(page, callback);
		AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
		return handed;
	}

	private void assertLandingShown() {
		// The landing module is expected to be a WebAppletModule, with the activity still running.
		assertTrue(module() instanceof WebAppletModule);
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void plainLoginStoresTheTokenOnlyForTheRightPassword() throws Exception {
		open("login");
		View form = content().getView();
		((EditText) form.findViewById(R.id.authenticationUserName)).setText("demo");
		((EditText) form.findViewById(R.id.authenticationPassword)).setText("wrong");
		View submit = form.findViewById(R.id.buttonAuthenticationSubmit);
		// A wrong password gives the failure toast, keeps the form on screen with its button
		// enabled, and leaves the stored token empty.
		assertEquals(FAILED, toastAfter(submit::performClick));
		assertTrue(content() instanceof AuthenticationFragment);
		assertTrue(submit.isEnabled());
		assertEquals("", prefs().getStringValue(AuthenticationPrefs.KEY_AUTH_TOKEN, null));

		((EditText) form.findViewById(R.id.authenticationPassword)).setText("secret");
		assertEquals(OK, toastAfter(submit::performClick));
		assertLandingShown();
		// The stored token must be one the stub issued, not just any non-empty value.
		assertTrue(mServer.isIssuedToken(prefs().getStringValue(AuthenticationPrefs.KEY_AUTH_TOKEN, null)));
		// the login shut the flyout drawer; leaving it opens it again
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
				((DrawerLayout) mActivity.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
	}

	@Test
	public void configDrivenFormSendsNothingUntilItsFieldsAreFilled() throws Exception {
		open("login_form");
		// The 200 count taken before submitting lets the test prove that the incomplete form sent
		// no request.
		int answers = mServer.getResponseCount(200);
		// With the password left empty, a local check refuses the form before anything is sent.
		assertEquals("Please fill in the required fields.", submitForm("demo", ""));
		assertEquals(answers, mServer.getResponseCount(200));

		assertEquals(FAILED, submitForm("demo", "wrong"));
		// The wrong password costs exactly one answered request.
		assertEquals(answers + 1, mServer.getResponseCount(200));
		assertEquals(OK, submitForm("demo", "secret"));
		assertLandingShown();
	}

	@Test
	public void webSessionLogsInAgainWithTheSavedCredentials() throws Exception {
		open("websession");
		assertEquals(OK, submitForm("demo", "secret"));
		// A web session login keeps the username and password in the preferences for later logins.
		assertEquals("demo", prefs().getUsername());
		assertEquals("secret", prefs().getPassword());

		// opened again, it logs in without typing, once: the app stays on the landing module
		open("websession");
		// A condition that never holds makes waitUntil simply let time pass, so a repeated login
		// would have had time to show a second toast before the count is checked.
		AppTestSupport.waitUntil(() -> false);
		assertEquals(OK, ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertLandingShown();

		// refused, the saved credentials are cleared
		prefs().commitPassword("changed");
		open("websession");
		AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getUsername());
		assertNull(prefs().getPassword());
	}

	@Test
	public void oauthImplicitStoresTheTokenOfTheCallback() throws Exception {
		open("oauth_implicit");
		WebView page = (WebView) content().getView().findViewById(R.id.generic_webpage);
		// The page starts at the stub's authorize URL, with response_type=token and the demo-app
		// client id.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:" + mServer.getPort()
				+ "/oauth/authorize?response_type=token&client_id=demo-app"));
		assertNotNull(AuthenticationManager.getOAuthProperties(mActivity));

		String callback = followOAuth(null);
		assertEquals(OK, ShadowToast.getTextOfLatestToast());
		String token = AuthenticationManager.getOAuthTokenValue(mActivity);
		// In the implicit flow the token arrives in the callback's fragment, and that same value
		// is the one stored.
		assertTrue(callback.startsWith("comlormenodemo://oauth-callback#access_token=" + token + "&"));
		assertTrue(mServer.isIssuedToken(token));
		assertLandingShown();
	}

	@Test
	public void oauthCodeIsSwappedOnceForAToken() throws Exception {
		open("oauth");
		String callback = followOAuth(null);
		// Passing the callback as the message shows the actual URL if the code check fails.
		assertTrue(callback, callback.startsWith("comlormenodemo://oauth-callback?code="));
		assertEquals(OK, ShadowToast.getTextOfLatestToast());
		assertTrue(mServer.isIssuedToken(AuthenticationManager.getOAuthTokenValue(mActivity)));
		assertLandingShown();

		// the same code again is refused, and the token is cleared
		open("oauth");
		// Replaying the saved callback sends the used code again; the stub refuses it and the
		// stored token is cleared.
		followOAuth(callback);
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		assertEquals("", AuthenticationManager.getOAuthTokenValue(mActivity));

		// a callback with neither a token nor a code fails too
		AuthenticationManager.commitOAuthToken(mActivity, new org.scribe.model.Token("old", ""));
		open("oauth");
		followOAuth("comlormenodemo://oauth-callback?error=access_denied");
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		assertEquals("", AuthenticationManager.getOAuthTokenValue(mActivity));
		// its progress bar is taken down, and the page takes the next callback
		assertEquals(View.GONE, content().getView().findViewById(R.id.webViewProgressBar).getVisibility());
		followOAuth(null);
		assertEquals(OK, ShadowToast.getTextOfLatestToast());
	}
}
