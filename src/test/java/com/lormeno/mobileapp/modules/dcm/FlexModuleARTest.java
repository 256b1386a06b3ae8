/*
 * Drives the AR module end to end. With camera and storage permissions granted, it answers the
 * camera request with a test photo, then steps through the crop view and the edit view with
 * toolbar Next selections and synthetic touches. What a view draws is read from the
 * legacy-graphics canvas description, so tests compare the pictures and matrices drawn rather than
 * pixels. A stub back office started for each test serves the module's overlays, and each test
 * launches its own activity only after granting the permissions it needs.
 */
package com.lormeno.mobileapp.modules.dcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class FlexModuleARTest {
	// the cache file names of the module config's two overlays
	private static final String OVERLAY_1 = "images/" + "/modules/ar_overlay_1.png".hashCode();
	private static final String OVERLAY_2 = "images/" + "/modules/ar_overlay_2.png".hashCode();

	private BackOfficeServer mServer;
	private SmartModuleActivity mActivity;

	@Before
	public void setUp() throws Exception {
		// Only the stub starts here; the activity launches in openModule, after the permissions
		// are granted.
		mServer = AppTestSupport.startBackOffice();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void openModule(String... permissions) throws Exception {
		// The permissions are granted before the launch, so the module's permission check sees
		// them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		mActivity = AppTestSupport.launch();
		mActivity.openModule("ar", true);
		// The wait ends on either outcome: a camera request started, or a toast such as the
		// missing-permission one.
		AppTestSupport.waitUntil(() -> shadowOf(mActivity).peekNextStartedActivityForResult() != null
				|| ShadowToast.getLatestToast() != null);
	}

	/** Opens the module and answers the camera with the test photo, as the user's camera would. */
	private void openCropView() throws Exception {
		openModule(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Taking the request consumes it from the queue.
		ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No real camera runs, so the photo is copied to the file the camera was asked to write,
		// in the app's external Pictures folder and under the requested name.
		Files.copy(new File("src/test/resources/pictures/photo.png").toPath(),
				new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath());
		// The result carries an empty Intent, so the photo shown can only come from the output
		// file.
		shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		// The wait covers both the crop view being laid out and the second overlay's file existing
		// in the cache.
		AppTestSupport.waitUntil(() -> view(R.id.crop_image) != null && view(R.id.crop_image).getWidth() > 0
				&& new File(mActivity.getCacheDir(), OVERLAY_2).exists());
	}

	private void openEditView() throws Exception {
		openCropView();
		next();
		AppTestSupport.waitUntil(() -> view(R.id.editViewOverlayFrame) != null && view(R.id.editViewOverlayFrame).getWidth() > 0);
	}

	private void next() throws Exception {
		// as a tap on the toolbar's Next does
		mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(mActivity).getOptionsMenu().findItem(R.id.action_next));
		AppTestSupport.waitUntil(() -> false);
	}

	private View view(int id) {
		View view = mActivity.findViewById(id);
		// Returns null unless the view is shown, so the waits treat a hidden or detached view as
		// absent.
		return (view != null && view.isShown()) ? view : null;
	}

	/** What the view draws: with the legacy graphics, each picture and the matrix it is drawn with. */
	private String drawn(View view) {
		// A 1×1 bitmap is enough, since only the recorded description of the draw calls is read.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return shadowOf(canvas).getDescription();
	}

	/** Fingers down at from, moved to to and lifted there; a second finger goes down after the first and lifts before it. */
	private void touch(View view, float[][] from, float[][] to) throws Exception {
		int n = from.length;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		// Each finger gets an id equal to its index. at[0] holds the down positions and at[1] the
		// moved positions.
		MotionEvent.PointerCoords[][] at = new MotionEvent.PointerCoords[2][n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			for (int k = 0; k < 2; k++) {
				at[k][i] = new MotionEvent.PointerCoords();
				at[k][i].x = (k == 0 ? from : to)[i][0];
				at[k][i].y = (k == 0 ? from : to)[i][1];
			}
		}
		// Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
		// to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Each entry is {action, pointer count, position set}. With one finger the two entries
		// that need 2 pointers are skipped, which leaves down, move and up.
		int[][] events = {{MotionEvent.ACTION_DOWN, 1, 0}, {MotionEvent.ACTION_POINTER_DOWN | second, 2, 0},
				{MotionEvent.ACTION_MOVE, n, 1}, {MotionEvent.ACTION_POINTER_UP | second, 2, 1}, {MotionEvent.ACTION_UP, 1, 1}};
		for (int[] e : events) {
			if (e[1] <= n) {
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], ids, at[e[2]], 0, 0, 1, 1, 0, 0, 0, 0));
			}
		}
		AppTestSupport.waitUntil(() -> false);
	}

	private void swipe(float dx) throws Exception {
		View strip = view(R.id.ar_edit_swipe_view);
		float y = strip.getHeight() / 2f;
		float x = strip.getWidth() / 2f;
		// The drag is horizontal and centred on the strip. For example, dx = -200 goes from x +
		// 100 to x - 100, that is, leftwards.
		touch(strip, new float[][] {{x - dx / 2, y}}, new float[][] {{x + dx / 2, y}});
	}

	@Test
	public void withoutTheCameraPermissionTheLoaderReportsError14() throws Exception {
		// Storage is granted but the camera is withheld.
		openModule(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		assertEquals(mActivity.getString(R.string.Permission_not_granted), ShadowToast.getTextOfLatestToast());
		// Neither a module fragment nor a camera request follows.
		assertNull(mActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout));
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
	}

	@Test
	public void thePickedPhotoShowsInTheCropView() throws Exception {
		openCropView();

		assertEquals(mActivity.getString(R.string.Cropping), mActivity.getSmartToolbar().getToolbar().getTitle().toString());
		// The crop image draws the copied photo, whose path contains /Pictures/photo_.
		assertTrue(drawn(view(R.id.crop_image)).contains("/Pictures/photo_"));
		// it took the place of the module shown
		assertNull(mActivity.findViewById(R.id.generic_webpage));
	}

	@Test
	public void nextOpensTheEditViewWithTheCroppedPhotoAndTheFirstOverlayAndItsHelpOnce() throws Exception {
		openEditView();

		String photo = drawn(view(R.id.editViewImageFrame));
		// The photo is drawn 320 by 320 here, where the square box matches the screen's width.
		assertTrue(photo, photo.contains("/Pictures/photo_") && photo.contains("width 320 and height 320"));
		assertTrue(drawn(view(R.id.editViewOverlayFrame)).contains(OVERLAY_1));
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		// button1 dismisses the help dialog.
		help.findViewById(android.R.id.button1).performClick();

		// back to the crop view and on again: the help was seen
		mActivity.onBackPressed();
		AppTestSupport.waitUntil(() -> view(R.id.crop_image) != null);
		next();
		// Only one dialog was ever shown, so the help did not open a second time.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(drawn(view(R.id.editViewOverlayFrame)).contains(OVERLAY_1));
	}

	@Test
	public void swipesChangeTheOverlayAndPinchingScalesAndTurnsIt() throws Exception {
		openEditView();
		View overlay = view(R.id.editViewOverlayFrame);

		// A negative dx swipes left, to the next overlay.
		swipe(-200);
		assertTrue(drawn(overlay).contains(OVERLAY_2));
		// from the last overlay a left swipe wraps to the first, from the first a right one to the last
		swipe(-200);
		assertTrue(drawn(overlay).contains(OVERLAY_1));
		swipe(200);
		assertTrue(drawn(overlay).contains(OVERLAY_2));
		// too short for a swipe
		swipe(20);
		assertTrue(drawn(overlay).contains(OVERLAY_2));

		// two fingers 100 apart spread to 200 and turn a quarter clockwise
		touch(overlay, new float[][] {{110, 160}, {210, 160}}, new float[][] {{160, 60}, {160, 260}});
		// The pattern captures the first scale's x factor and the rotation from the drawn matrix.
		Matcher m = Pattern.compile("scale ([-.0-9]+) [-.0-9]+, rotate ([-.0-9]+)").matcher(drawn(overlay));
		assertTrue(m.find());
		assertEquals(2f, Float.parseFloat(m.group(1)), 0.001f);
		assertEquals(90f, Float.parseFloat(m.group(2)), 0.001f);
	}

	@Test
	public void nextInTheEditViewKeepsTheCompositeAndShowsIt() throws Exception {
		openEditView();
		ShadowDialog.getLatestDialog().dismiss();
		// A one-finger drag from (160, 160) to (200, 100).
		touch(view(R.id.editViewOverlayFrame), new float[][] {{160, 160}}, new float[][] {{200, 100}});

		next();

		// Only names starting with composite_ are counted, so the photo stored in the same folder
		// is left out.
		File[] kept = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((dir, name) -> name.startsWith("composite_"));
		assertEquals(1, kept.length);
		assertEquals(mActivity.getString(R.string.ar_composite_saved, kept[0].getName()), ShadowToast.getTextOfLatestToast());
		assertEquals(320, BitmapFactory.decodeFile(kept[0].getPath()).getWidth());
		// the screens are closed and the module shows the photo with the overlay moved to its place
		assertNull(view(R.id.editViewOverlayFrame));
		ViewGroup module = (ViewGroup) mActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout).getView();
		ImageView shown = (ImageView) module.getChildAt(0);
		String composite = drawn(shown);
		assertTrue(composite, composite.contains("/Pictures/photo_")
				&& composite.contains(OVERLAY_1 + " transformed by Matrix[pre=[], set={}, post=[translate -48.0 -48.0, scale 1.0 1.0, rotate 0.0, translate 200.0 100.0]]"));
	}

	@Test
	public void nextCropsTheScreenShownWhenTheBoxIsLarger() throws Exception {
		// the display grew after the app started, as an unfolded phone's does: the box is 414 square, the screen 320 wide
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class).getDefaultDisplay()).setWidth(500);
		openEditView();

		String photo = drawn(view(R.id.editViewImageFrame));
		// The box is drawn 414 high but only 320 wide, the width of the screen.
		assertTrue(photo, photo.contains("/Pictures/photo_") && photo.contains("height=414 and width=320"));
	}
}
