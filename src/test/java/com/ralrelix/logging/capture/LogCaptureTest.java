/*
 * Tests log capture end to end under Robolectric. In debug compile mode, app lines land in
 * per-package files on external storage, and a roll keeps them. In release mode, or while a
 * destination is disabled, nothing is written. A flush writes buffered lines, and an Upload
 * destination later sends them over https to the stub back office with its token. tearDown shuts
 * capture down and stops any server after every test.
 */
package com.ralrelix.logging.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.ralrelix.logging.capture.dests.SDCardFiles;
import com.ralrelix.logging.capture.dests.Upload;
import com.ralrelix.logging.capture.rest.RestException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class LogCaptureTest {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private BackOfficeServer mServer;

	@After
	public void tearDown() {
		LogCapture.shutdown();
		// mServer stays null in tests that start no back office, and the upload-failure test nulls
		// it after stopping it itself, so the server is never stopped twice.
		if (mServer != null) {
			mServer.stop();
		}
	}

	@Test
	public void inDebugModeTheAppsLinesLandInTheCurrentFileAndRollKeepsThem() throws Exception {
		// The bundled compileMode is release, so debug is set before capture starts and the app
		// launches.
		AppTestSupport.setAppConfig("compileMode", "debug");
		SmartApplication.startLogCapture(mApp);
		AppTestSupport.launch();
		DebugLog.d("before roll");
		assertEquals(1, sdCardFiles().length);
		assertTrue(read(sdCardFiles()[0]).contains(" D LogCaptureTest: before roll"));
		// the app's own lines, under the class that logged them
		assertTrue(read(sdCardFiles()[0]).contains(" D SmartAppCredentials$HomeModuleIds: mHomeModuleId=applet"));

		LogCapture.roll();
		DebugLog.d("after roll");
		File[] files = sdCardFiles();
		// sdCardFiles sorts by name, so the last entry is the newest file; endsWith shows the line
		// is the file's last one.
		assertTrue(read(files[files.length - 1]).endsWith("LogCaptureTest: after roll\n"));
		// a roll in the same minute reopens the same file, which must keep what it held
		assertTrue(read(files[0]).contains("before roll"));
	}

	@Test
	public void nothingIsWrittenWhenDisabled() throws Exception {
		// the bundled app config's compileMode is release
		AppTestSupport.launch();
		DebugLog.d("release line");
		assertFalse(DebugLog.isInDebugMode());
		assertEquals(0, sdCardFiles().length);

		SDCardFiles files = new SDCardFiles(mApp);
		LogCapture.register(files);
		files.enable(false);
		LogCapture.log("Test", "D", "while disabled");
		files.enable(true);
		// The file exists yet stays empty: the line logged while the destination was disabled was
		// dropped, not kept for later.
		assertEquals("", read(sdCardFiles()[0]));
	}

	@Test
	public void flushUploadsTheFileWithTheTokenAndRemovesIt() throws Exception {
		mServer = AppTestSupport.startBackOffice();
		AppTestSupport.setAppConfig("compileMode", "debug");
		AppTestSupport.setAppConfig("logHost", "127.0.0.1:" + mServer.getHttpsPort());
		AppTestSupport.setAppConfig("logAuthToken", "log-secret");
		SmartApplication.startLogCapture(mApp);
		AppTestSupport.launch();
		DebugLog.d("to upload");
		File file = new File(mApp.getApplicationInfo().dataDir, "debug-logs").listFiles()[0];
		// Before the flush the line is still buffered, so the file lacks it.
		assertFalse(read(file).contains("to upload"));

		LogCapture.flush();
		assertTrue(read(file).contains(" D LogCaptureTest: to upload"));
		// the upload starts ten seconds after the flush
		for (int i = 0; i < 100 && file.exists(); i++) {
			// At most 100 waits of 200 ms, 20 s in all, twice the upload delay.
			Thread.sleep(200);
		}
		assertFalse(file.exists());
		assertEquals(1, mServer.getLogUploads().size());
		BackOfficeServer.LogUpload upload = mServer.getLogUploads().get(0);
		assertEquals("log-secret", upload.token);
		assertEquals("com.lormeno.demo", upload.appId);
		assertEquals(SmartAppCredentials.getInstance(mApp).getMDG(), upload.instance);
		assertTrue(upload.text.contains("to upload"));
	}

	@Test
	public void onlyUploadableLoggersAreKeptAndFailedUploadsStay() throws Exception {
		mServer = AppTestSupport.startBackOffice();
		// Only lines from the loggers Kept and Also reach the uploadable file.
		Upload upload = new Upload(mApp, "127.0.0.1:" + mServer.getHttpsPort(), "log-secret", "app", "one")
				.setUploadableLoggers("Kept,Also");
		LogCapture.register(upload);
		LogCapture.log("Kept", "D", "kept line");
		LogCapture.log("Other", "D", "other line");
		LogCapture.log("Also", "E", "also line");
		// Shutdown comes before reading, so the file holds every line logged.
		LogCapture.shutdown();
		File file = upload.getUploadable();
		// (?s) lets .* span line breaks; the pattern also checks that Kept's line comes before
		// Also's.
		assertTrue(read(file).matches("(?s).* D Kept: kept line\n.* E Also: also line\n"));
		assertFalse(read(file).contains("other line"));

		// Exactly one upload answers 500, which the client raises as a RestException.
		mServer.failLogUploads(1);
		try {
			upload.upload();
			fail();
		} catch (RestException expected) {
			// answered 500
		}
		// With the server stopped, the connection fails, giving an IOException; nulling mServer
		// keeps tearDown from stopping it again.
		mServer.stop();
		mServer = null;
		try {
			upload.upload();
			fail();
		} catch (IOException expected) {
			// nothing listens
		}
		// After both failed uploads, the same file is still there and still the one to upload.
		assertTrue(file.exists());
		assertEquals(file, upload.getUploadable());
	}

	private File[] sdCardFiles() {
		File[] files = new File(Environment.getExternalStorageDirectory(), mApp.getPackageName()).listFiles();
		// listFiles gives null when the directory does not exist yet, as in release mode.
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		return files;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
