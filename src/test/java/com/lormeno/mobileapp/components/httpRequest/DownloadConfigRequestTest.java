/*
 * Exercises DownloadConfigRequest against a local BackOfficeServer that serves one module config
 * file from a temporary folder. Each test first downloads once, which stores the config with its
 * cache headers. It then changes the stored copy and downloads again. The server's counts of 200
 * and 304 answers tell whether the second request was conditional, and the returned body shows
 * which copy it got.
 */
package com.lormeno.mobileapp.components.httpRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.lormeno.mobileapp.preferences.ModuleCacheCtlPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadConfigRequestTest {
	private static final String CONFIG = "{\"moduleName\":\"News\"}";
	private static final String MBO_ID = "mbo-1";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private BackOfficeServer mServer;
	private Context mContext;
	private String mUrl;

	@Before
	public void setUp() throws Exception {
		File modules = mTemp.newFolder("modules");
		Files.write(new File(modules, "news.json").toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server pick a free port, which is read back to build the URL below.
		mServer = BackOfficeServer.start(0, mTemp.getRoot());
		mContext = RuntimeEnvironment.getApplication();
		mUrl = "http://127.0.0.1:" + mServer.getPort() + "/modules/news.json";
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private String download() {
		return new DownloadConfigRequest(mContext, mUrl, MBO_ID).makeRequest();
	}

	@Test
	public void fetchedConfigIsStoredWithItsEtag() throws Exception {
		// The body is returned unchanged and also saved, parsed as JSON, under the module id. The
		// ETag and date are saved under the URL.
		assertEquals(CONFIG, download());
		assertEquals("News", ModuleConfigJsonPrefs.getInstance(mContext).getModuleConfigJsonObject(MBO_ID).getString("moduleName"));
		assertNotNull(ModuleCacheCtlPrefs.getInstance(mContext).getEtag(mUrl));
		assertNotNull(ModuleCacheCtlPrefs.getInstance(mContext).getDate(mUrl));
	}

	@Test
	public void notModifiedReturnsTheStoredCopy() {
		download();
		// a stored copy that differs from the server's shows which one came back
		ModuleConfigJsonPrefs.getInstance(mContext).saveModuleConfigJsonString(MBO_ID, "{\"stored\":true}");
		// A 304 answer means the request carried the stored ETag, and in that case the stored copy
		// is what comes back.
		assertEquals("{\"stored\":true}", download());
		assertEquals(1, mServer.getResponseCount(304));
	}

	@Test
	public void notModifiedWithoutStoredCopyRepeatsTheRequestUnconditionally() {
		download();
		// With the stored copy cleared, the 304 answer has nothing to return, so a second, plain
		// request is expected. That makes one 304 and two 200s in all, and the fresh body is
		// stored again.
		ModuleConfigJsonPrefs.getInstance(mContext).saveModuleConfigJsonString(MBO_ID, null);
		assertEquals(CONFIG, download());
		assertEquals(1, mServer.getResponseCount(304));
		assertEquals(2, mServer.getResponseCount(200));
		assertEquals(CONFIG, ModuleConfigJsonPrefs.getInstance(mContext).getModuleConfigJsonString(MBO_ID));
	}
}
