/*
 * Drives ModuleLoader with the back-office stub running and checks the error codes it reports.
 * load registers a listener that records each completed fragment or error code in the test's
 * lists, starts the loader, and waits until at least one result has been recorded. The lists
 * collect across every load call in a test, so the assertions compare the whole sequence of
 * results.
 */
package com.lormeno.mobileapp.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class ModuleLoaderTest {
	private BackOfficeServer mServer;
	private final List<Integer> mErrors = new ArrayList<>();
	private final List<Fragment> mLoaded = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startBackOffice();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void load(SmartModuleActivity activity, String moduleId) throws Exception {
		ModuleLoader loader = new ModuleLoader(activity);
		loader.setStateChangeListener(new OnModuleLoaderStateChange() {
			public void onModuleLoaderStart() {}
			public void onModuleContentTableReady() {}
			public void onModuleContentReady() {}
			public void onModuleConfigDataReady(ConfigJsonModuleData configData) {}
			public void onModulePermissionsGranted() {}
			public void onModuleLoaderComplete(Fragment fragment) { mLoaded.add(fragment); }
			public void onModuleLoaderError(int errCode) { mErrors.add(errCode); }
		});
		loader.start(moduleId, false);
		AppTestSupport.waitUntil(() -> mErrors.size() + mLoaded.size() > 0);
	}

	@Test
	public void missingModuleOrClassEndsInAnError() throws Exception {
		// Writing app_config_json into the AppConfigDataPrefs preferences before launch gives the
		// app three modules: an applet, one with data type Bookmarks, and one of an unknown type.
		RuntimeEnvironment.getApplication().getSharedPreferences("AppConfigDataPrefs", Context.MODE_PRIVATE).edit()
				.putString("app_config_json", "{\"modules\":[{\"id\":\"home\",\"mboId\":\"1\",\"dataType\":\"Applet\","
						+ "\"contentUrl\":\"applets/demo\"},{\"id\":\"books\",\"dataType\":\"Bookmarks\"},"
						+ "{\"id\":\"odd\",\"dataType\":\"NoSuchType\"}]}").commit();
		SmartModuleActivity activity = AppTestSupport.launch();

		load(activity, "nowhere");
		load(activity, "books");
		load(activity, "odd");
		// An id the config lacks gives ERR_MODULE_NOT_FOUND, while both the Bookmarks module and
		// the unknown data type give ERR_NO_MODULE_CLASS.
		assertEquals(List.of(ModuleLoader.ERR_MODULE_NOT_FOUND, ModuleLoader.ERR_NO_MODULE_CLASS, ModuleLoader.ERR_NO_MODULE_CLASS), mErrors);
		assertEquals("The app config has no such module", ModuleLoader.getMsgString(ModuleLoader.ERR_MODULE_NOT_FOUND));
	}

	@Test
	public void callModuleWithoutPermissionReportsError14() throws Exception {
		SmartModuleActivity activity = AppTestSupport.launch();
		// The calls module is expected to need a permission not granted in the test, so the loader
		// ends in ERR_PERMISSIONS_NOT_GRANTED.
		load(activity, "calls");
		assertEquals(List.of(ModuleLoader.ERR_PERMISSIONS_NOT_GRANTED), mErrors);

		// Opening the same module through the activity shows a toast and starts no other activity.
		activity.openModule("calls", true);
		AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
		assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
	}
}
