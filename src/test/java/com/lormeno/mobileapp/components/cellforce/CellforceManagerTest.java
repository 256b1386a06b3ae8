/*
 * Checks the Cellforce posts the app sends the stub back office when it starts. A first start
 * registers and fetches targets; a restart with the same push token posts nothing; a new token
 * posts an update. Failed posts are retried after 30 seconds of main looper time, up to a limit,
 * and an unreadable saved app config starts with no posts and no device registration.
 * startWithToken saves the token and resets singletons before each mApp.onCreate, and mServer
 * records the name of every post in order.
 */
package com.lormeno.mobileapp.components.cellforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class CellforceManagerTest {
	private BackOfficeServer mServer;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startBackOffice();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void startRegistersFetchesTargetsAndUpdatesOnlyOnChange() throws Exception {
		startWithToken("tok-1");
		// Targets are cached as fences JSON in CellforcePrefs; once that is non-empty, both posts
		// are done.
		AppTestSupport.waitUntil(() -> !new CellforcePrefs(mApp).getFencesJsonString().isEmpty());
		assertEquals(Arrays.asList("register add", "targets"), mServer.getCellforcePosts());
		// The cache answers by kind: "F-2001" is a fence but not a beacon, and an empty id is no
		// fence.
		CellforceReqTargets targets = new CellforceReqTargets(mApp, "cf-demo-3b9f2c", "/cellforce/targets", 3, 30);
		assertTrue(targets.isValidBeacon("B-1002"));
		assertTrue(targets.isValidFence("F-2001"));
		assertFalse(targets.isValidBeacon("F-2001"));
		assertFalse(targets.isValidFence(""));

		startWithToken("tok-1");
		// The condition never holds if the app posts nothing more, so waitUntil returns after its
		// wait and the count must still be 2.
		AppTestSupport.waitUntil(() -> mServer.getCellforcePosts().size() > 2);
		assertEquals(2, mServer.getCellforcePosts().size());

		startWithToken("tok-2");
		AppTestSupport.waitUntil(() -> mServer.getCellforcePosts().size() == 4);
		assertEquals(Arrays.asList("register update", "targets"), mServer.getCellforcePosts().subList(2, 4));
	}

	@Test
	public void failedPostsAreRetriedAfterTheIntervalUpToTheLimit() throws Exception {
		// The first two register posts fail, so the third attempt succeeds and is followed by
		// targets: 4 posts in all.
		mServer.failNextCellforcePosts(2);
		startWithToken("tok-1");
		awaitRetry(1);
		// After 29 seconds the retry is not due yet; one more second makes 30 and brings the
		// second attempt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(1, mServer.getCellforcePosts().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitRetry(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		AppTestSupport.waitUntil(() -> mServer.getCellforcePosts().size() == 4);
		assertEquals(Arrays.asList("register add", "register add", "register add", "targets"), mServer.getCellforcePosts());

		// Posts 5, 6 and 7 all fail, and no 8th follows even though two failures remain, so three
		// attempts are the limit.
		mServer.failNextCellforcePosts(5);
		startWithToken("tok-2");
		for (int posts = 5; posts <= 7; posts++) {
			awaitRetry(posts);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		}
		AppTestSupport.waitUntil(() -> mServer.getCellforcePosts().size() > 7);
		assertEquals(7, mServer.getCellforcePosts().size());
	}

	@Test
	public void anUnreadableAppConfigStartsWithoutCellforceOrDeviceRegistration() throws Exception {
		SharedPreferences prefs = mApp.getSharedPreferences("AppConfigDataPrefs", Context.MODE_PRIVATE);
		// "{" is not valid JSON, so the saved app config cannot be read on start.
		prefs.edit().putString("app_config_json", "{").commit();
		try {
			startWithToken("tok-1");
			// Registration is requested explicitly, and waitUntil(() -> false) then gives any post
			// the full wait to arrive.
			SmartApplication.sAppCredentials.registerDeviceToMCDBackOffice(false);
			AppTestSupport.waitUntil(() -> false);
		} finally {
			// the later tests' app reads the bundled config again
			prefs.edit().remove("app_config_json").commit();
			AppTestSupport.resetSingletons();
		}
		assertTrue(mServer.getCellforcePosts().isEmpty());
		assertTrue(mServer.getDevices().isEmpty());
	}

	/**
	 * The app starts with this push token saved.
	 */
	private void startWithToken(String token) throws Exception {
		// The token must be saved before the reset and onCreate so that the new start reads it.
		AppConfigDataPrefs.getInstance(mApp).saveGcmToken(token);
		AppTestSupport.resetSingletons();
		mApp.onCreate();
	}

	/**
	 * Waits until the stub got the posts and the app has handled the answer of the last one.
	 */
	private void awaitRetry(int posts) throws InterruptedException {
		// A nonzero next scheduled task time means the app has handled the last answer and
		// scheduled its next step on the main looper.
		AppTestSupport.waitUntil(() -> mServer.getCellforcePosts().size() == posts
				&& !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
		assertEquals(posts, mServer.getCellforcePosts().size());
	}
}
