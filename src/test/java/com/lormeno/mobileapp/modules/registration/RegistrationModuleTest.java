/*
 * Drives the registration form and its detail view end to end against the stub back office,
 * checking what is sent, stored and shown. Helpers locate views by their visible text: find()
 * searches depth first, view() climbs to a clickable parent, and field() steps through a label
 * row's fixed layout to its EditText. open() swaps the module in and waits for its views, and
 * press() runs an options menu item the way a tap would. content() flattens all shown text so one
 * substring can assert order. register() fills every required input, picks both pictures, submits,
 * and returns the guid saved in "RegistrationPrefs".
 */
package com.lormeno.mobileapp.modules.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.BookmarksDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.modules.webapplet.WebAppletModule;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;
import com.lormeno.mobileapp.ui.views.FolderImageComponent;
import com.lormeno.mobileapp.ui.views.ImagePickerButtonComponent;
import com.lormeno.mobileapp.ui.views.MaterialImagePickerButtonComponent;
import com.lormeno.mobileapp.ui.views.MaterialPickerButtonComponent;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

/**
 * The Registration module opened from the flyout, with its input and detail views from the stub's
 * module config 201.json.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationModuleTest {
	/**
	 * Answered to the "Add your photo" picker; the picture test expects a 40 pixel wide drawable
	 * from it.
	 */
	private static final String LIGHTHOUSE = "src/test/resources/photogallery/lighthouse.png";
	/**
	 * Answered to the avatar picker; the picture test expects a 240 pixel wide background from it.
	 */
	private static final String PHOTO = "src/test/resources/pictures/photo.png";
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

	private <T> T shown(Class<T> type) {
		// type.cast throws if the fragment is of another class, so tests pass Object.class when
		// they only need to inspect it.
		return type.cast(mActivity.getSupportFragmentManager().findFragmentById(R.id.view_content));
	}

	private void open() throws Exception {
		// Taking the current fragment first lets the wait notice a replacement even when the
		// registration module is opened a second time.
		Object before = mActivity.getSupportFragmentManager().findFragmentById(R.id.module_container);
		mActivity.openModule("registration", true);
		// The "Plan" label is required as well, since a new fragment can be present before its
		// views are built.
		AppTestSupport.waitUntil(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.module_container) != before
				&& find(mActivity.findViewById(R.id.module_container), "Plan") != null);
	}

	/** The shown view with the text, or its nearest clickable parent. */
	private View view(String text) {
		View found = find(mActivity.findViewById(R.id.module_container), text);
		// A clickable TextView is returned as is; if no ancestor is clickable the climb stops at
		// the last View parent; unfound text gives null.
		while (found != null && !found.isClickable() && found.getParent() instanceof View) {
			found = (View) found.getParent();
		}
		return found;
	}

	private static View find(View view, String text) {
		// contentEquals compares characters only, so a styled CharSequence still matches plain
		// text.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// The instanceof check in the condition skips leaf views, and the first match in
		// depth-first order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The edit text in the row of the label. */
	private EditText field(String label) {
		// Expects the label's parent row to hold, as its second child, a group whose second child
		// is the EditText; another layout throws.
		ViewGroup row = (ViewGroup) find(mActivity.findViewById(R.id.module_container), label).getParent();
		return (EditText) ((ViewGroup) row.getChildAt(1)).getChildAt(1);
	}

	private MenuItem menuItem(int id) throws Exception {
		// Invalidating first makes the menu reflect the current view, edit or form; findItem gives
		// null for an absent item, which the last test relies on.
		mActivity.invalidateOptionsMenu();
		AppTestSupport.waitUntil(() -> true);
		return shadowOf(mActivity).getOptionsMenu().findItem(id);
	}

	private void press(int id) throws Exception {
		// Calls onMenuItemSelected directly with the options panel feature, as a tap on the menu
		// item would.
		mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(id));
		AppTestSupport.waitUntil(() -> false);
	}

	private String content() {
		StringBuilder text = new StringBuilder();
		describe(mActivity.findViewById(R.id.module_container), text);
		return text.toString();
	}

	private static void describe(View view, StringBuilder text) {
		if (view instanceof TextView) {
			// Every TextView, buttons and EditTexts included, adds its text and a '|', so a "Plan"
			// label followed by its value reads "Plan|Gold plan|".
			text.append(((TextView) view).getText()).append('|');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			describe(((ViewGroup) view).getChildAt(i), text);
		}
	}

	private ArrayList<ContentValues> rows() {
		// All rows of the module's list table for id "201", with no selection, arguments or order.
		return new ListDataTable(mActivity, "201").getContentValues(null, null, null, null);
	}

	/** The first field component of that class shown. */
	private <T> T component(Class<T> type) {
		return AppTestSupport.findView(mActivity.findViewById(R.id.module_container), type);
	}

	/** Clicks the picker and answers the picture chooser with the picture from the gallery. */
	private void choose(String picker, String picture) throws Exception {
		view(picker).performClick();
		AppTestSupport.answerPicture(mActivity, "gallery", picture);
		AppTestSupport.waitUntil(() -> true);
	}

	private void fillIn() {
		field("First name").setText("Ann");
		field("Email").setText("ann@example.com");
		view("Newsletter: off").performClick();
		view("Choose a plan").performClick();
		// Item 1 of the plan dialog is the choice stored as "gold" in the first test.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		view("Choose a place").performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
	}

	private String register() throws Exception {
		fillIn();
		choose("Add your photo", LIGHTHOUSE);
		choose("Choose an avatar", PHOTO);
		press(R.id.options_menu_item_reg_submit);
		// Null here means the submit stored no registration.
		return mActivity.getSharedPreferences("RegistrationPrefs", Context.MODE_PRIVATE).getString("MUG", null);
	}

	@Test
	public void newRegistrationIsSentStoredAndLeadsBackToTheLanding() throws Exception {
		open();
		assertTrue(shown(Object.class) instanceof RegistrationFragment);
		// While the form is shown the bottom navigation is hidden and the drawer locked closed.
		assertEquals(View.GONE, mActivity.getSmartBottomNav().getVisibility());
		DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

		String guid = register();

		assertEquals("Thank you for registering.", ShadowToast.getTextOfLatestToast());
		assertTrue(mServer.getRegistration(guid).contains("\"first_name\":\"Ann\""));
		ContentValues row = rows().get(0);
		assertEquals(guid, row.getAsString("guid"));
		assertEquals("Ann", row.getAsString("first_name"));
		assertEquals("gold", row.getAsString("plan"));
		// The newsletter toggle, switched on by fillIn, is stored as "1".
		assertEquals("1", row.getAsString("newsletter"));
		assertTrue(row.getAsString("photo").startsWith("content://media/"));
		assertTrue(mServer.getRegistration(guid).contains("\"avatar\":\"content:"));
		// A WebAppletModule in the container is the landing reached after a successful submit.
		assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.module_container) instanceof WebAppletModule);
	}

	@Test
	public void storedRegistrationShowsItsDetailAndAnEditUpdatesIt() throws Exception {
		open();
		String guid = register();
		// With a stored registration, reopening shows the detail view instead of an empty form.
		open();
		assertTrue(content().contains("First name|Ann|Email|ann@example.com|Newsletter: on|"));
		assertTrue(content().contains("Plan|Gold plan|"));
		// register() sets no intro video URL, so its play button is invisible rather than removed.
		assertEquals("no intro video: hidden", View.INVISIBLE, view("Play intro video").getVisibility());
		FolderImageComponent place = component(FolderImageComponent.class);
		AppTestSupport.waitUntil(() -> ((ImageView) place.getChildAt(0)).getDrawable() != null);
		assertEquals("the image of class option c2", "/modules/folder_museums.png", place.getImageUri());

		// Editing reopens the form filled with the stored values; the wait checks for "Intro video
		// URL", a field only the form has.
		press(R.id.options_menu_item_reg_edit);
		AppTestSupport.waitUntil(() -> find(mActivity.findViewById(R.id.module_container), "Intro video URL") != null);
		assertEquals("Ann", field("First name").getText().toString());
		field("First name").setText("Anna");
		press(R.id.options_menu_item_reg_submit);

		assertEquals("Your registration was updated.", ShadowToast.getTextOfLatestToast());
		// An update keeps the original guid and still a single row, rather than adding a second
		// registration.
		assertEquals(guid, mActivity.getSharedPreferences("RegistrationPrefs", Context.MODE_PRIVATE).getString("MUG", null));
		assertEquals(1, rows().size());
		assertEquals("Anna", rows().get(0).getAsString("first_name"));
		assertTrue(content().contains("First name|Anna|"));

		press(R.id.options_menu_item_reg_edit);
		// Cancelling an edit returns to the detail view with the activity still running, unlike
		// cancel on a new form below.
		press(R.id.options_menu_item_reg_cancel);
		assertFalse(mActivity.isFinishing());
		assertTrue(content().contains("Play intro video"));
	}

	@Test
	public void anEmptyRequiredFieldSendsNothing() throws Exception {
		open();
		field("First name").setText("Ann");
		// Baseline of successful responses, so any request sent by the rejected submit would raise
		// it.
		int answered = mServer.getResponseCount(200);
		MenuItem submit = menuItem(R.id.options_menu_item_reg_submit);
		mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, submit);
		AppTestSupport.waitUntil(() -> false);

		assertEquals(mActivity.getString(R.string.missing_required_fields), ShadowToast.getTextOfLatestToast());
		// A rejected submit leaves the menu item enabled for another try.
		assertTrue(submit.isEnabled());
		assertEquals(answered, mServer.getResponseCount(200));
		assertTrue(new ListDataTable(mActivity, "201").isEmptyOrNotExists());

		press(R.id.options_menu_item_reg_cancel);
		// Cancelling a new, unsent form finishes the activity.
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void picturePickersShowThePictureChosenAndAreRequired() throws Exception {
		open();
		fillIn();
		MaterialImagePickerButtonComponent avatar = component(MaterialImagePickerButtonComponent.class);
		choose("Choose an avatar", PHOTO);
		AppTestSupport.waitUntil(() -> avatar.getBackground() instanceof BitmapDrawable);
		assertEquals(240, avatar.getBackground().getIntrinsicWidth());
		press(R.id.options_menu_item_reg_submit);
		// Only the avatar is chosen so far, so the still empty photo picker blocks the submit.
		assertEquals("no photo yet", mActivity.getString(R.string.missing_required_fields), ShadowToast.getTextOfLatestToast());
		assertTrue(new ListDataTable(mActivity, "201").isEmptyOrNotExists());

		ImagePickerButtonComponent photo = component(ImagePickerButtonComponent.class);
		choose("Add your photo", LIGHTHOUSE);
		AppTestSupport.waitUntil(() -> ((ImageView) photo.getChildAt(0)).getDrawable() != null);
		assertEquals(40, ((ImageView) photo.getChildAt(0)).getDrawable().getIntrinsicWidth());
		press(R.id.options_menu_item_reg_submit);
		assertEquals("Thank you for registering.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickersTogglesAndMediaButtonsOfTheDetailView() throws Exception {
		open();
		view("Choose a date").performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at zero, so 4 is May: shown as "May 01 1990" and stored as
		// "1990-05-01".
		dialog.updateDate(1990, 4, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil(() -> view("May 01 1990") != null);
		assertNotNull(view("May 01 1990"));
		field("Intro video URL").setText("https://example.com/intro.mp4");
		String guid = register();
		assertEquals("1990-05-01", rows().get(0).getAsString("birth_date"));

		ArrayList<ContentValues> bookmark = new ArrayList<>();
		// A bookmark row matching module "201" and the registration's guid makes the detail view
		// show "Bookmarked".
		bookmark.add(AppTestSupport.row("module_mboid", "201", "item_guid", guid));
		BookmarksDataTable.getInstance(mActivity).insertRows(bookmark);
		open();
		AppTestSupport.waitUntil(() -> view("Bookmarked") != null);
		// The combined string also checks order: the bookmark marker sits between the newsletter
		// state and the birth date.
		assertTrue(content().contains("Newsletter: on|Bookmarked|Birth date|May 01 1990|Plan|Gold plan|"));

		view("Play welcome message").performClick();
		AppTestSupport.waitUntil(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
		Intent audio = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, audio.getAction());
		assertEquals("https://example.com/media/welcome.mp3", audio.getDataString());
		assertEquals("audio/*", audio.getType());
		view("Play intro video").performClick();
		AppTestSupport.waitUntil(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
		Intent video = shadowOf(mActivity).getNextStartedActivity();
		assertEquals("https://example.com/intro.mp4", video.getDataString());
		assertEquals("video/*", video.getType());
	}

	@Test
	public void datesOfOtherLayoutsKeepTheirDateTimeAndZone() {
		// Built directly with the "text_datetime" layout, outside the module, to check date
		// parsing on its own.
		MaterialPickerButtonComponent date = new MaterialPickerButtonComponent(mActivity, "text_datetime");
		date.setData("2024-05-01 14:07");
		// 24-hour input comes back in the 12-hour form, so 14:07 shows as 02:07 PM.
		assertEquals("no mask: the short form", "05/01/2024 02:07 PM", date.getComponentText());
		date.setData("05/01/1990");
		// A date without a time is read as midnight.
		assertEquals("month first", "05/01/1990 12:00 AM", date.getComponentText());
		date.setData("2024/05/01 02:30:00 PM");
		assertEquals("year first, 12-hour", "05/01/2024 02:30 PM", date.getComponentText());
		// The same wall time at -0600 falls one hour later than at -0500, so the difference is
		// exactly one hour.
		assertEquals("negative offsets", DateFormatter.HOUR_IN_MS,
				DateFormatter.getCalendarFromString("2024-05-01 10:00:00 -0600", true).getTimeInMillis()
						- DateFormatter.getCalendarFromString("2024-05-01 10:00:00 -0500", true).getTimeInMillis());

		// With dates and no times, begin and end fall at local midnight of those days.
		Intent days = DateFormatter.getCalendarIntent("2024-05-01", null, "2024-05-03", null, "Trip", new GregorianCalendar());
		assertEquals(new GregorianCalendar(2024, 4, 1).getTimeInMillis(), days.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(new GregorianCalendar(2024, 4, 3).getTimeInMillis(), days.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		// With times and no dates, the day comes from the calendar argument: 10:00 to 12:00 on May
		// 1 2024, month index 4.
		Intent hours = DateFormatter.getCalendarIntent(null, "10:00", null, "12:00", "Talk", new GregorianCalendar(2024, 4, 1));
		assertEquals(new GregorianCalendar(2024, 4, 1, 10, 0).getTimeInMillis(), hours.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(new GregorianCalendar(2024, 4, 1, 12, 0).getTimeInMillis(), hours.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
	}

	@Test
	public void withoutAShownTypeTheDetailViewOffersEditNotSubmit() throws Exception {
		open();
		Bundle args = new Bundle();
		args.putString("key_mboId", "201");
		// Arguments carry only the module id and no shown type, so a detail view appears in place
		// of the RegistrationFragment form.
		RegistrationModule module = new RegistrationModule();
		module.setArguments(args);
		mActivity.launchModuleContainer(module, true);
		AppTestSupport.waitUntil(() -> shown(Object.class) != null && !(shown(Object.class) instanceof RegistrationFragment));

		assertNotNull(menuItem(R.id.options_menu_item_reg_edit));
		assertNull(menuItem(R.id.options_menu_item_reg_submit));
	}
}
