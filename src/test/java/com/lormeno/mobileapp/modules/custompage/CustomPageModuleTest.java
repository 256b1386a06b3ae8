/*
 * Drives the notes custom page inside a launched activity, with a stub back office started for
 * each test and stopped after it. Each check reads what the module container shows, flattened into
 * one string of visible texts with '|' after each. The helpers open a module, scroll the list to
 * its end, pull to refresh, click by visible text and find form fields, and each one waits on the
 * app before the test asserts. The tests cover paging, a refresh answered 304 from the cache, the
 * detail and edit pages, adding and deleting notes, load errors, an OAuth login that a 401 over
 * https opens, and the URL helpers' filling and encoding.
 */
package com.lormeno.mobileapp.modules.custompage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.framework.DetailComponent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTHttpUtils;
import com.lormeno.mobileapp.preferences.ModuleCacheCtlPrefs;
import com.lormeno.mobileapp.ui.views.ImageButtonComponent;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backoffice.BackOfficeServer;

/**
 * The REST pages of the "notes" CustomPage module (stub module config 130.json) over the stub's
 * notes collection: 12 notes, 5 a page, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomPageModuleTest {
	/**
	 * Tests read its counts of responses per status and its http and https ports, as well as
	 * starting it before each test and stopping it after.
	 */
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

	/**
	 * Opening is asynchronous, so this blocks until the flattened content contains the text.
	 * Callers pass '|'-terminated fragments such as "Pay the rent|Before the 3rd|" so that only
	 * whole texts match.
	 */
	private void open(String moduleId, String shownText) throws Exception {
		mActivity.openModule(moduleId, true);
		AppTestSupport.waitUntil(() -> content().contains(shownText));
	}

	private ListView list() {
		// Looked up on each call, so it always gives the list of the page shown now rather than
		// one from an earlier page.
		return (ListView) mActivity.findViewById(android.R.id.list);
	}

	/** Scrolls the list, once laid out, to its last row, and lets the app settle. */
	private void scroll() throws Exception {
		// A pending layout is let through first, so getCount and the selection apply to the rows
		// the list actually holds.
		AppTestSupport.waitUntil(() -> !list().isLayoutRequested());
		// The adapter count includes the loading footer when there is a next page, so count - 1
		// selects the footer or, on the last page, the last note.
		list().setSelection(list().getCount() - 1);
		// The condition never holds, so the wait serves only to let the work that the selection
		// queued run.
		AppTestSupport.waitUntil(() -> false);
	}

	/** Pulls the list down and waits until it is loaded again. */
	private void refresh() throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) mActivity.findViewById(R.id.swipeRefreshLayout);
		swipe.setRefreshing(true);
		// setRefreshing(true) only shows the spinner and does not notify the listener, so the
		// private mListener is read by reflection and called, as a real pull would do.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// This relies on the module clearing the spinner after a failed load as well as a loaded
		// one; the load-error test refreshes against an address where nothing answers.
		AppTestSupport.waitUntil(() -> !swipe.isRefreshing());
	}

	/** Clicks the view with the text, or its nearest clickable parent, and lets the app settle. */
	private void press(String text) throws Exception {
		View view = find(mActivity.findViewById(R.id.module_container), text);
		// Climbs from the matching TextView to its first clickable ancestor, so a label inside a
		// button or row clicks its container.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		AppTestSupport.waitUntil(() -> false);
	}

	/** True once a detail component of the page shown has bound the item it loaded. */
	private boolean itemLoaded() {
		// The page is the fragment in module_container, and its components are that page's child
		// fragments.
		Fragment page = mActivity.getSupportFragmentManager().findFragmentById(R.id.module_container);
		for (Fragment component : page.getChildFragmentManager().getFragments()) {
			if (component instanceof DetailComponent && ((DetailComponent) component).getContentValues() != null) {
				return true;
			}
		}
		return false;
	}

	/** The list row that shows the text. */
	private View row(String text) {
		View view = find(list(), text);
		// Climbs until the parent is the list itself, giving the direct child row that
		// performItemClick and the long-click listener are handed.
		while (view.getParent() != list()) {
			view = (View) view.getParent();
		}
		return view;
	}

	private EditText field(String label) {
		ViewGroup row = (ViewGroup) find(mActivity.findViewById(R.id.module_container), label).getParent();
		// This depends on the form's layout: the label's parent row holds, as its second child, a
		// group whose second child is the EditText. For example, field("Title") finds the "Title"
		// label and returns the input beside it.
		return (EditText) ((ViewGroup) row.getChildAt(1)).getChildAt(1);
	}

	private static View find(View view, String text) {
		// An invisible view hides its whole subtree, so neither hidden rows nor the texts inside
		// them can match.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares the whole text, so press("Add") does not match the "Add note"
		// button.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// The search is depth-first in child order, and the first match wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts shown in the module, '|' after each. */
	private String content() {
		StringBuilder text = new StringBuilder();
		// For example, a note row gives "Pay the rent|Before the 3rd|". The trailing '|' lets
		// tests use contains and startsWith on whole texts.
		describe(mActivity.findViewById(R.id.module_container), text);
		return text.toString();
	}

	private static void describe(View view, StringBuilder text) {
		// This follows the same visibility rule as find, so "Nothing to show" is counted only
		// while the empty view is actually shown.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			text.append(((TextView) view).getText()).append('|');
		}
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			describe(((ViewGroup) view).getChildAt(i), text);
		}
	}

	@Test
	public void listLoadsPageByPageAndRefreshesFromTheCache() throws Exception {
		open("notes", "Pay the rent|Before the 3rd|");
		// The footer, when present, is the loading row; subtracting it leaves only the notes, here
		// 5 of the 12.
		assertEquals(5, list().getAdapter().getCount() - list().getFooterViewsCount());
		// Responses answered 200 while opening; the request counts below are taken relative to it.
		int answered = mServer.getResponseCount(200);

		// With pages of 5, the first scroll loads notes 6 to 10 and the second loads notes 11 and
		// 12, which make up the last page.
		scroll();
		assertTrue(content(), content().contains("Call the plumber|"));
		scroll();
		assertTrue(content(), content().contains("Birthday card|For Ana|"));
		assertEquals("no next page: no loading footer", 0, list().getFooterViewsCount());
		scroll();
		assertTrue(content(), content().contains("Back up the laptop|Photos folder|"));
		// Two more pages were fetched, and the third scroll, with no next page, sent nothing.
		assertEquals("one request a page, none past the last", answered + 2, mServer.getResponseCount(200));
		assertEquals(12, list().getAdapter().getCount());

		// pull to refresh: the first page again, unchanged, so answered 304 and read from the cache
		refresh();
		assertEquals(1, mServer.getResponseCount(304));
		assertEquals(answered + 2, mServer.getResponseCount(200));
		// The refresh drops the later pages, leaving 5 notes plus the loading footer for the next
		// page.
		assertEquals(6, list().getAdapter().getCount());
		assertTrue(content(), content().startsWith("Pay the rent|Before the 3rd|Water the plants|"));
	}

	@Test
	public void rowOpensTheDetailPageWhoseEditPutsTheItemAndWhoseImageButtonCloses() throws Exception {
		open("notes", "Water the plants|");
		// Position 1 is the second row, the note that follows "Pay the rent".
		list().performItemClick(row("Water the plants"), 1, 1);
		AppTestSupport.waitUntil(this::itemLoaded);
		// Equality is exact: the close ImageButtonComponent is not a TextView, so it adds no text.
		assertEquals("Title|Water the plants|Note|Balcony and kitchen|Edit|", content());
		ImageButtonComponent close = AppTestSupport.findView(mActivity.findViewById(R.id.module_container), ImageButtonComponent.class);
		// The picture arrives asynchronously, so it is awaited before its width is read.
		AppTestSupport.waitUntil(() -> close.getDrawable() != null);
		assertEquals("the theme's picture, served by the stub", 120, close.getDrawable().getIntrinsicWidth());

		press("Edit");
		field("Title").setText("Water all plants");
		press("Save");
		// The edit page shows Save rather than Edit, so waiting for "Edit|" waits for the detail
		// page to come back.
		AppTestSupport.waitUntil(() -> content().contains("Edit|"));
		assertEquals("the detail page reads the item again", "Title|Water all plants|Note|Balcony and kitchen|Edit|", content());

		// its own trigger closes the page, where the page's buttons open the edit page
		AppTestSupport.findView(mActivity.findViewById(R.id.module_container), ImageButtonComponent.class).performClick();
		// The edited note keeps its place, third, under its new title.
		AppTestSupport.waitUntil(() -> content().startsWith("Pay the rent|Before the 3rd|Water all plants|"));
		assertTrue(content(), content().startsWith("Pay the rent|Before the 3rd|Water all plants|"));
	}

	@Test
	public void inputPagePostsOnlyWhenFilledAndLongPressDeletes() throws Exception {
		open("notes", "Pay the rent|");
		press("Add note");
		// Pressing Add with every field empty.
		press("Add");
		assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
		// With no 201, no POST reached the stub; the toast is the only effect.
		assertEquals(0, mServer.getResponseCount(201));

		field("Title").setText("Call mum");
		press("Add");
		// Once added, the new note is the newest, so it heads the list.
		AppTestSupport.waitUntil(() -> content().startsWith("Call mum|Pay the rent|"));
		assertEquals(1, mServer.getResponseCount(201));
		// The add button's text comes last, below the rows.
		assertTrue(content(), content().endsWith("Add note|"));

		// The long-click listener is called directly with the new note's row at position 0, which
		// opens the confirmation dialog.
		list().getOnItemLongClickListener().onItemLongClick(list(), row("Call mum"), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil(() -> content().startsWith("Pay the rent|"));
		assertFalse(content(), content().contains("Call mum"));
	}

	@Test
	public void loadErrorsShowTheMessageAndNoRows() throws Exception {
		// answered 500: the status's message, no rows
		mServer.failRestRequests(1);
		// The text waited for is "Add note|", since no rows will appear after the failure.
		open("notes", "Add note|");
		AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("The data could not be loaded.", ShadowToast.getTextOfLatestToast());
		// After a 500 there is no "Nothing to show", whereas the unreachable case below does show
		// it.
		assertEquals("Add note|", content());

		// the stub down, no answer at all: the load error and the empty view
		ShadowToast.reset();
		// Nothing listens on loopback port 1, so requests fail to connect and get no status.
		// commit writes the preference before the refresh reads it.
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString(AppConfigUtility.PREF_BACK_OFFICE_URL, "http://127.0.0.1:1").commit();
		refresh();
		assertEquals("The data could not be loaded.", ShadowToast.getTextOfLatestToast());
		assertEquals("Nothing to show|Add note|", content());
	}

	@Test
	public void aNextPageThatFailsAddsNoRows() throws Exception {
		open("notes", "Pay the rent|");
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString(AppConfigUtility.PREF_BACK_OFFICE_URL, "http://127.0.0.1:1").commit();
		scroll();
		assertEquals("The data could not be loaded.", ShadowToast.getTextOfLatestToast());
		// The footer is subtracted here too, since it may still be shown after the failure.
		assertEquals("the first page's rows, once", 5, list().getAdapter().getCount() - list().getFooterViewsCount());
	}

	@Test
	public void anEmptyNextPageLeavesTheRowsShown() throws Exception {
		open("notes", "Pay the rent|");
		// the notes of the later pages are deleted elsewhere
		for (int id = 1; id <= 7; id++) {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + mServer.getPort() + "/rest/notes/" + id).openConnection();
			conn.setRequestMethod("DELETE");
			// The stub must accept each deletion.
			assertEquals(200, conn.getResponseCode());
		}
		scroll();
		// The empty next page leaves the rows already shown in place.
		assertTrue(content(), content().startsWith("Pay the rent|"));
	}

	/** Opens the private notes over https without a token: the 401 opens the OAuth login page. */
	private WebView openPrivateNotesLogin(String https) throws Exception {
		// The back office URL is pointed at the https base the caller gives, so the module's
		// request goes over https.
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString(AppConfigUtility.PREF_BACK_OFFICE_URL, https).commit();
		mActivity.openModule("private_notes", true);
		// The toolbar title is the sign that the login page replaced the module.
		AppTestSupport.waitUntil(() -> "OAuth login".contentEquals(mActivity.getSmartToolbar().getToolbar().getTitle()));
		assertEquals("no token: 401, and the OAuth login opens", "OAuth login", mActivity.getSmartToolbar().getToolbar().getTitle());
		// Returns the login page's WebView for followOAuthRedirect to drive.
		return (WebView) mActivity.findViewById(R.id.generic_webpage);
	}

	@Test
	public void httpsRequestsCarryTheTokenOfTheLoginThatA401Opened() throws Exception {
		String https = "https://127.0.0.1:" + mServer.getHttpsPort();
		// the login page and its token exchange over https too; back on the page, it loads again
		assertNotNull(AppTestSupport.followOAuthRedirect(openPrivateNotesLogin(https), null));
		AppTestSupport.waitUntil(() -> content().contains("Door code|"));
		assertEquals("Wi-Fi password|On the router|Door code|Ask the concierge|", content());
		ModuleCacheCtlPrefs cache = ModuleCacheCtlPrefs.getInstance(mActivity);
		// Cache entries are keyed by the full request URL, so an ETag stored under the URL without
		// a query shows that the token did not travel in it.
		assertNotNull("sent in the header: the plain URL answered", cache.getEtag(https + "/rest/private_notes"));

		// the implicit OAuth module puts it in the URL
		AuthenticationManager.commitOAuthProperties(mActivity, AppConfigUtility.getModuleConfigByModuleId(mActivity, "oauth_implicit"));
		refresh();
		assertTrue(content(), content().contains("Door code|"));
		// The key now ends with ?access_token= and the stored token, so the refreshed request
		// carried the token in its query.
		assertNotNull(cache.getEtag(https + "/rest/private_notes?access_token=" + AuthenticationManager.getOAuthTokenValue(mActivity)));
	}

	@Test
	public void aRefusedLoginStoresNoTokenAndLeavesThePageWithoutRows() throws Exception {
		AppTestSupport.followOAuthRedirect(openPrivateNotesLogin("https://127.0.0.1:" + mServer.getHttpsPort()),
				"comlormenodemo://oauth-callback?error=access_denied");
		assertEquals("The login failed.", ShadowToast.getTextOfLatestToast());
		// The empty string read back means that no token was stored.
		assertEquals("", AuthenticationManager.getOAuthTokenValue(mActivity));
		// Going back from the login page returns to the module, which has nothing to list.
		mActivity.onBackPressed();
		AppTestSupport.waitUntil(() -> content().contains("Nothing to show|"));
		assertEquals("Nothing to show|", content());
	}

	@Test
	public void requestUrlsAreFilledAndEncoded() {
		// For example, {id} = "a b/c" becomes a%20b%2Fc, with the space and the slash escaped
		// inside the path segment, while {x} = "1" stays as it is.
		assertEquals("/rest/notes/a%20b%2Fc?x=1", RESTHttpUtils.generateRequestURL("/rest/notes/{id}?x={x}", AppTestSupport.row("id", "a b/c", "x", "1")));
		// The row lacks the id the template needs, so no URL is produced.
		assertNull("a value missing: no URL", RESTHttpUtils.generateRequestURL("/rest/notes/{id}", AppTestSupport.row("x", "1")));
		// Across a whole URL, the space becomes %20, é becomes its UTF-8 bytes %C3%A9 and the
		// quotes become %22, while the %25 already there is left as it is rather than encoded
		// again.
		assertEquals("http://h/a%20b%C3%A9?q=%22x%22&r=%25", HttpUtils.encodeHttpRequestURL("http://h/a b\u00e9?q=\"x\"&r=%25"));
	}
}
