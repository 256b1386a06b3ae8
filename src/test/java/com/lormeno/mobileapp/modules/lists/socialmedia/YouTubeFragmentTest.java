/*
 * Tests the videos list module against a local back office that serves a feed file the test can
 * replace or delete. Each test copies the stub feed into a temporary "modules" folder, serves that
 * folder's root, and points the back-office URL preference at the server, so the app loads its
 * feed from there. openVideos launches the app, takes a response count as the baseline, opens the
 * "videos" module and waits for the expected row count. requests() and pass() then let a test
 * advance looper time and count how many reloads reached the server.
 */
package com.lormeno.mobileapp.modules.lists.socialmedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.AppConfigUtility;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;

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
public class YouTubeFragmentTest {
	/**
	 * A fresh folder per test means a feed one test replaces or deletes is gone before the next
	 * test copies the stub again.
	 */
	@Rule
	public TemporaryFolder mData = new TemporaryFolder();

	private BackOfficeServer mServer;
	private Path mFeed;
	private SmartModuleActivity mActivity;
	/**
	 * Subtracted by requests(), so responses to the app's own launch traffic are not counted as
	 * reloads of the feed.
	 */
	private int mStartRequests;

	@Before
	public void setUp() throws Exception {
		mFeed = mData.newFolder("modules").toPath().resolve("youtube_feed.xml");
		Files.copy(new File("stubs/backoffice/data/modules/youtube_feed.xml").toPath(), mFeed);
		// The port is read back with getPort instead of being fixed, so the URL set next matches
		// wherever the server listens.
		mServer = BackOfficeServer.start(0, mData.getRoot());
		setting(AppConfigUtility.PREF_BACK_OFFICE_URL, "http://127.0.0.1:" + mServer.getPort());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static void setting(String name, String value) {
		// commit() writes synchronously, so the value is stored before the activity is launched
		// and reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(name, value).commit();
	}

	private void openVideos(int rows) throws Exception {
		mActivity = AppTestSupport.launch();
		mStartRequests = requests();
		mActivity.openModule("videos", true);
		// Both parts are needed: with rows 0, an empty adapter would match before the feed had
		// been requested.
		AppTestSupport.waitUntil(() -> requests() > 0 && list() != null && list().getCount() == rows);
		assertEquals(rows, list().getCount());
	}

	private YouTubeFragment fragment() {
		Object shown = mActivity.getSupportFragmentManager().findFragmentById(R.id.view_content);
		// Null once another module replaces the content view, which the auto-refresh test waits
		// for.
		return (shown instanceof YouTubeFragment) ? (YouTubeFragment) shown : null;
	}

	private ListAdapter list() {
		return (fragment() != null) ? fragment().getListAdapter() : null;
	}

	private String title(int row) {
		return ((Map<?, ?>) list().getItem(row)).get("title").toString();
	}

	/** The requests the server has answered since the app started. */
	private int requests() {
		// On the baseline call in openVideos the field is still 0, so the baseline is the raw
		// count; later calls count only responses since then.
		return mServer.getResponseCount(200) + mServer.getResponseCount(304) + mServer.getResponseCount(404) - mStartRequests;
	}

	/** Lets time pass on the main looper, then gives a reload it started time to reach the server. */
	private static void pass(Duration time) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		Thread.sleep(300);
	}

	@Test
	public void showsARowPerEntryAndPressingOneOpensItsLink() throws Exception {
		openVideos(3);
		assertEquals("Videos", mActivity.getSmartToolbar().getToolbar().getTitle());
		assertEquals("Finding us", title(0));
		assertEquals("Welcome to the app", title(2));

		// Row 1 is the second entry, whose link the intent assertion below checks.
		fragment().getListView().performItemClick(null, 1, 1);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.youtube.com/watch?v=lormeno0002", intent.getDataString());
	}

	@Test
	public void autoRefreshShowsAChangedFeedAndStopsOnPause() throws Exception {
		setting("auto_refresh_interval", "30");
		openVideos(3);
		// With a 30 second interval, 29 seconds leave only the first load counted; the extra
		// second at the next pass reaches the interval.
		pass(Duration.ofSeconds(29));
		assertEquals(1, requests());

		Files.copy(new File("src/test/resources/feeds/youtube_feed_new.xml").toPath(), mFeed, StandardCopyOption.REPLACE_EXISTING);
		pass(Duration.ofSeconds(1));
		AppTestSupport.waitUntil(() -> list().getCount() == 4);
		assertEquals("Summer opening hours", title(0));
		// A further interval with the file unchanged brings a reload answered as not modified,
		// counted once.
		pass(Duration.ofSeconds(30));
		assertEquals(1, mServer.getResponseCount(304));

		// Switching module removes the videos fragment, so five minutes later no reload has been
		// counted.
		mActivity.openModule("gimbal", true);
		AppTestSupport.waitUntil(() -> fragment() == null);
		int before = requests();
		pass(Duration.ofMinutes(5));
		assertEquals(before, requests());
	}

	@Test
	public void aMissingFeedLeavesTheListEmptyAndWithTheSettingOffNothingReloads() throws Exception {
		// Without the file, the single counted response is the server's answer to the missing
		// feed, and the list stays at zero rows.
		Files.delete(mFeed);
		openVideos(0);
		assertEquals(1, requests());
		assertEquals("Videos", mActivity.getSmartToolbar().getToolbar().getTitle());

		// auto_refresh_interval is not set in this test, so no reload follows however much time
		// passes.
		pass(Duration.ofMinutes(5));
		assertEquals(1, requests());
	}
}
