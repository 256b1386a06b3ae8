/*
 * Drives the photos gallery module against a stub back office started for each test. It grants or
 * withholds the location permissions, opens the module, and follows the fragment in view_content
 * as the list, category, comment and detail fragments replace one another. Taps go through the
 * options menu and performItemClick, and pictures are answered through AppTestSupport. An upload
 * is checked in the JSON the stub stored, and in the toast and the list that follow it.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryModuleTest {
	private static final String PICTURE = "src/test/resources/photogallery/lighthouse.png";

	private BackOfficeServer mServer;
	private SmartModuleActivity mActivity;

	@Before
	public void setUp() throws Exception {
		// The activity launches in openGallery, after the permissions for that test are granted.
		mServer = AppTestSupport.startBackOffice();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void openGallery(boolean granted) throws Exception {
		if (granted) {
			// Only location is granted here; the upload test grants CAMERA itself before calling.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION);
		}
		mActivity = AppTestSupport.launch();
		mActivity.openModule("photos", true);
		// When granted, the wait is for at least one row; when refused, it is for the permission
		// toast.
		AppTestSupport.waitUntil(() -> granted ? list() != null && list().getCount() > 0 : ShadowToast.getLatestToast() != null);
	}

	private Fragment shown() {
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.view_content);
	}

	private AbsListView list() {
		// Returns null until the list fragment is shown with its view, so waits can poll before
		// the gallery loads.
		return (shown() instanceof PGListFragment && shown().getView() != null) ? ((PGListFragment) shown()).getListView() : null;
	}

	private String text(int id) {
		return ((TextView) shown().getView().findViewById(id)).getText().toString();
	}

	private static void click(AbsListView list, int position) {
		// The position is used as the child index, which holds while the list starts at its first
		// row.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** Add photo, then the category at that row, as a user taps them. */
	private void addPhoto(int category) throws Exception {
		// Menu.FIRST is the id of the Add photo item.
		mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(mActivity).getOptionsMenu().findItem(Menu.FIRST));
		AppTestSupport.waitUntil(() -> shown() instanceof PGCategoryFragment);
		// The category fragment's root view is the list itself, and its rows are the categories.
		click((AbsListView) shown().getView(), category);
	}

	private Button submit() {
		return (Button) shown().getView().findViewById(R.id.pg_caption_submit);
	}

	@Test
	public void galleryNeedsLocationPermissionsThenShowsTheStubsPhotos() throws Exception {
		openGallery(false);
		assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
		assertNull(list());

		// A second launch, this time with the permissions granted.
		openGallery(true);
		assertEquals(2, list().getCount());
		// The wait lets the rows bind before their comments are read.
		AppTestSupport.waitUntil(() -> false);
		assertEquals("Market day", ((TextView) list().getChildAt(0).findViewById(R.id.pg_row_comment)).getText().toString());
		assertEquals("Sunset over the harbour", ((TextView) list().getChildAt(1).findViewById(R.id.pg_row_comment)).getText().toString());
	}

	@Test
	public void rowOpensThePhotosDetail() throws Exception {
		openGallery(true);
		// Both rows are awaited as laid-out children before the second one is clicked by child
		// index.
		AppTestSupport.waitUntil(() -> list().getChildCount() == 2);
		click(list(), 1);
		AppTestSupport.waitUntil(() -> shown() instanceof PGDetailFragment && !text(R.id.pg_detail_comment).isEmpty());
		assertEquals("Sunset over the harbour", text(R.id.pg_detail_comment));
		assertEquals("Category: Landscapes", text(R.id.pg_detail_category));
		assertEquals("Place: 1 Broad Street, Portsmouth, United Kingdom", text(R.id.pg_detail_place));
	}

	@Test
	public void addedPhotoIsUploadedWithCommentCategoryAndPlaceAndListed() throws Exception {
		Address address = new Address(Locale.UK);
		address.setThoroughfare("Pier Road");
		address.setFeatureName("7");
		address.setLocality("Whitby");
		address.setCountryName("United Kingdom");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		openGallery(true);
		// Set after the launch and before the picture is taken. It supplies the latitude, the
		// longitude and the address fields checked in the JSON sent.
		AppTestSupport.setLocation(mActivity, 54.4858, -0.6206, address);
		addPhoto(0);
		// After the camera answer, sOutputFileUri names the file the camera wrote, which is kept
		// so its deletion can be checked later.
		AppTestSupport.answerPicture(mActivity, "camera", PICTURE);
		File camera = new File(ImageManager.sOutputFileUri.getPath());
		AppTestSupport.waitUntil(() -> shown() instanceof PGCommentFragment);
		assertNotNull(((ImageView) shown().getView().findViewById(R.id.pg_caption_image)).getDrawable());

		((EditText) shown().getView().findViewById(R.id.pg_caption_comments)).setText("Harbour lights");
		submit().performClick();
		AppTestSupport.waitUntil(() -> list() != null && list().getCount() == 3);
		assertEquals("Submit: Success", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list().getCount());
		// A successful upload deletes the camera's file.
		assertFalse(camera.exists());

		// The stub returns what it stored as item 3 of gallery 112, the third photo that was just
		// added.
		JSONObject sent = new JSONObject(new String(new URL("http://127.0.0.1:" + mServer.getPort() + "/gallery/112/3")
				.openStream().readAllBytes(), StandardCharsets.UTF_8));
		assertEquals("Harbour lights", sent.getString("Annotation"));
		// Category row 0 is sent by its id.
		assertEquals("landscapes", sent.getString("categoryId"));
		assertEquals("Whitby", sent.getJSONObject("address").getString("city"));
		assertEquals("Pier Road", sent.getJSONObject("address").getString("street"));
		assertEquals(54.4858, sent.getDouble("latitude"), 1e-9);
		assertEquals(-0.6206, sent.getDouble("longitude"), 1e-9);
		assertEquals("com.lormeno.demo", sent.getString("packageId"));
		assertEquals("112", sent.getString("mboId"));
	}

	@Test
	public void noPictureSendsNothingAndAFailedUploadKeepsThePicture() throws Exception {
		openGallery(true);
		addPhoto(1);
		// "none" answers the picker with no picture.
		AppTestSupport.answerPicture(mActivity, "none", null);
		AppTestSupport.waitUntil(() -> shown() instanceof PGCommentFragment);
		assertEquals("Select a local image", ShadowToast.getTextOfLatestToast());
		// Without a picture, Submit stays disabled.
		assertFalse(submit().isEnabled());

		// a gallery picture sent for a module without an mboId
		File picture = new File(mActivity.getCacheDir(), "kept.png");
		Files.copy(new File(PICTURE).toPath(), picture.toPath());
		// The comment fragment is placed straight into view_content with an empty JSON config, the
		// stub's upload URL and the copied picture.
		ModuleUtilities.replaceFragment(mActivity, R.id.view_content, PGCommentFragment.newInstance(null, "{}",
				"http://127.0.0.1:" + mServer.getPort() + "/gallery/upload", picture.getPath(), "city"), null, true, false);
		AppTestSupport.waitUntil(() -> shown() instanceof PGCommentFragment && submit().isEnabled());
		submit().performClick();
		// Waiting for any toast that starts with "Submit" covers both the success and the failure
		// text.
		AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Submit"));
		assertEquals("Submit: Failure", ShadowToast.getTextOfLatestToast());
		// After a failure the picture is kept, Submit is enabled again for another try, and the
		// comment page stays shown.
		assertTrue(picture.exists());
		assertTrue(submit().isEnabled());
		assertTrue(shown() instanceof PGCommentFragment);
	}
}
