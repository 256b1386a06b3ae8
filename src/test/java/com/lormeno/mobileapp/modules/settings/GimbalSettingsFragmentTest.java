/*
 * Tests the location services settings screen under three variants of the bundled app config.
 * openModule rewrites the bundled app_config.json with a plain substring replacement, stores the
 * result in the "AppConfigDataPrefs" preferences, then launches and opens the "gimbal" module and
 * keeps its preference fragment. Tests tap the checkbox row as a user would, then check both the
 * box and GimbalUtils.shouldGimbalActive, so the visible state and the stored switch are verified
 * together. The opt-in variant adds a dialog that must be answered, and the disabled variant shows
 * a toast in place of any change.
 */
package com.lormeno.mobileapp.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class GimbalSettingsFragmentTest {
	private BackOfficeServer mServer;
	private SmartModuleActivity mActivity;
	private GimbalSettingsFragment mFragment;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startBackOffice();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Starts the app with the bundled config's Gimbal block changed, and opens the Gimbal module. */
	private void openModule(String gimbalFrom, String gimbalTo) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// replace("", "") leaves the text as it was, which the first test uses for the unchanged
		// config; a target with different spacing also leaves it unchanged.
		String config = CacheUtilities.readStandaloneAssetTextFile(app, "app_config.json").replace(gimbalFrom, gimbalTo);
		// commit() stores the edited config synchronously, before the activity is launched on the
		// next line.
		app.getSharedPreferences("AppConfigDataPrefs", Context.MODE_PRIVATE).edit().putString("app_config_json", config).commit();
		mActivity = AppTestSupport.launch();
		mActivity.openModule("gimbal", true);
		AppTestSupport.waitUntil(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.view_content) != null);
		// The cast fails if the content view holds another fragment type, so a wrong module shows
		// up here.
		mFragment = (GimbalSettingsFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.view_content);
	}

	private CheckBoxPreference checkbox() {
		return (CheckBoxPreference) mFragment.findPreference(mActivity.getString(R.string.gimbal_enable_preference_key));
	}

	/** Taps the checkbox row, as the user does. */
	private void pressCheckbox() throws Exception {
		ListView list = (ListView) mFragment.getView();
		// Position 0 and the list's first child assume the checkbox is the first row of the
		// preference list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppTestSupport.waitUntil(() -> true);
	}

	@Test
	public void theCheckboxTurnsTheServicesOffAndOn() throws Exception {
		openModule("", "");
		assertEquals("Location services", mActivity.getSmartToolbar().getToolbar().getTitle());
		assertTrue(checkbox().isChecked());
		Preference version = mFragment.findPreference(mActivity.getString(R.string.gimbal_version_key));
		// The version row only displays its summary and cannot be tapped.
		assertEquals("4.01", version.getSummary());
		assertFalse(version.isEnabled());

		pressCheckbox();
		assertFalse(checkbox().isChecked());
		assertFalse(GimbalUtils.shouldGimbalActive(mActivity));

		pressCheckbox();
		assertTrue(checkbox().isChecked());
		assertTrue(GimbalUtils.shouldGimbalActive(mActivity));
	}

	@Test
	public void withAnOptInUrlTheServicesWaitForTheUserToAccept() throws Exception {
		// A non-empty opt-in URL makes the box start unchecked, and a tap asks the user before
		// turning the services on.
		openModule("\"optInUrl\": \"\"", "\"optInUrl\": \"/optin/gimbal.html\"");
		assertFalse(checkbox().isChecked());

		pressCheckbox();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.waitUntil(() -> true);
		assertFalse(checkbox().isChecked());
		assertFalse(GimbalUtils.shouldGimbalActive(mActivity));

		pressCheckbox();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil(() -> true);
		assertTrue(checkbox().isChecked());
		assertTrue(GimbalUtils.shouldGimbalActive(mActivity));
	}

	@Test
	public void notEnabledInTheAppKeepsTheBoxUnchecked() throws Exception {
		openModule("\"enabled\": true, \"apiKey\"", "\"enabled\": false, \"apiKey\"");
		assertFalse(checkbox().isChecked());
		assertEquals(mActivity.getString(R.string.gimbal_not_enabled_in_app), ShadowToast.getTextOfLatestToast());

		// Clearing the first toast means the next assertion can only pass if the tap shows the
		// message again.
		ShadowToast.reset();
		pressCheckbox();
		assertFalse(checkbox().isChecked());
		assertEquals(mActivity.getString(R.string.gimbal_not_enabled_in_app), ShadowToast.getTextOfLatestToast());
	}
}
