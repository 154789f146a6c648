/*
 * Drives the camera face test under Robolectric with one fake back camera, which is registered
 * before each test and cleared after it. `open` reaches the screen through the home button and
 * then fires the preview surface callback so the activity can start its preview. `camera` and
 * `faces` use reflection to reach the camera the activity holds and the face listener it set on
 * that camera. `CropRecordingYuvImage` records each snapshot's crop instead of encoding it. The
 * tests cover the full four-snapshot scan, a refused permission, pause and resume, and switching
 * to a front camera.
 */
package com.bralarex.lie;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;

import evsania.tpg.com.evsania.utils.DetectionOutcome;
import evsania.tpg.com.evsania.view.FaceOverlayView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the face test over Robolectric's fake camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraTestActivityTest {

	/**
	 * The default preferences are the store the scan test presets before opening the screen and
	 * reads afterwards to check that the outcome index moved on.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Each test starts with exactly one camera, id 0 facing back; the switch test adds a front
	 * camera as id 1 on top of this.
	 */
	@Before
	public void backCamera() {
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/**
	 * `ShadowCamera` keeps registered cameras in static state, so clearing them here stops one
	 * test's cameras from reaching the next.
	 */
	@After
	public void noCameras() {
		ShadowCamera.clearCameraInfo();
	}

	/**
	 * Only `facing` is set on the info; the switch test relies on the ids and facings registered
	 * this way.
	 */
	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** Opens the face test from the home camera button and makes its preview surface available. */
	private ActivityController<CameraTestActivity> open() {
		// Goes through the home button so the activity gets the same intent a real tap would send.
		ActivityController<CameraTestActivity> screen = MainActivityTest.openFromHome(app,
				R.id.button_camera_test, CameraTestActivity.class);
		TextureView texture = screen.get().findViewById(R.string.random);
		// The view gets a real `SurfaceTexture` through its `mSurface` field, so the view and the
		// listener call below both refer to the same surface.
		SurfaceTexture surface = new SurfaceTexture(0);
		ReflectionHelpers.setField(texture, "mSurface", surface);
		// Calls the listener directly with a 480 x 640 surface, which is the call Android makes
		// once the view has a surface; the screen opens its preview from this call.
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 640);
		return screen;
	}

	/** The camera the screen holds (ShadowCamera keeps no instances, so read from the activity). */
	private static Camera camera(CameraTestActivity activity) {
		// Reads the private field `mCamera` by name, so this helper depends on that field existing
		// in the activity.
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	/** Keeps the rectangle each snapshot is cropped to, in place of encoding the JPEG. */
	@Implements(YuvImage.class)
	public static class CropRecordingYuvImage {
		/**
		 * Static so the test can read it after the preview callback returns; each compress
		 * overwrites it, so it holds only the latest snapshot's crop.
		 */
		static Rect crop;

		@Implementation
		protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
			// Stores a copy, so later changes to the rectangle the caller passed do not alter what
			// the test checks.
			crop = new Rect(rectangle);
			// Writes nothing to the stream; the test checks only this crop and that the preview
			// image view received a bitmap.
			return false;
		}
	}

	/** Reports faces to the listener the screen set on its camera, as the driver does. */
	private static void faces(Camera camera, int count) {
		// A `count` of 0 gives an empty array, which the screen treats as no face in view.
		Camera.Face[] faces = new Camera.Face[count];
		for (int i = 0; i < count; i++) {
			faces[i] = new Camera.Face();
			// Face rectangles use the camera's -1000 to 1000 coordinate range, so this is a
			// centred face 400 units wide (20% of the range) and 600 tall (30%).
			faces[i].rect = new Rect(-200, -300, 200, 300);
		}
		// The listener the activity passed to the camera is kept in `Camera`'s private
		// `mFaceListener` field; calling it here has the same effect as the driver reporting
		// faces.
		Camera.FaceDetectionListener listener = ReflectionHelpers.getField(camera, "mFaceListener");
		listener.onFaceDetection(faces, camera);
	}

	@Test
	@Config(shadows = CropRecordingYuvImage.class)
	public void scanFillsFourSnapshotsThenShowsTheVerdict() throws InterruptedException {
		// Granting the permission up front lets the screen open the camera without asking.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// Turns on the preset mode with slot 0 holding Truth, so the verdict at the end must read
		// Truth; `commit` writes the values synchronously before the screen opens.
		prefs.edit().putBoolean(SettingsActivity.PREF_MODE, true)
				.putInt(SettingsActivity.PREF_KEY_OUTCOME + 0, DetectionOutcome.DetectionOutcomeEnum.Truth.toInt())
				.commit();
		CameraTestActivity activity = open().get();
		Camera camera = camera(activity);
		// Previewing shows that the surface callback in `open` started the camera.
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(View.GONE, activity.findViewById(R.string.remove_finger).getVisibility());
		View start = activity.findViewById(R.string.sdk);
		TextView status = activity.findViewById(R.string.saved);

		// With no face the start button stays disabled and the status shows the no-face text.
		faces(camera, 0);
		assertFalse(start.isEnabled());
		assertEquals(app.getString(R.id.btnCeshuan), status.getText().toString());
		// One face enables start and changes the status text.
		faces(camera, 1);
		assertTrue(start.isEnabled());
		assertEquals(app.getString(R.id.btnStart5), status.getText().toString());

		start.performClick();
		// Preview views and cover views paired by index, in the order the scan fills them.
		int[] previews = {R.string.sdk_url, R.string.secondcolor, R.string.select_answers_mode, R.string.settings};
		int[] covers = {R.string.search_menu_title, R.string.select, R.string.select_next_answers, R.string.single_sample};
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 size is width × height × 3 / 2, for example 640 × 480 gives 307200 + 153600 =
		// 460800 bytes; all zeros is enough to be cropped.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// No capture before a full FACE_SCAN_TIMEOUT has passed.
		faces(camera, 1);
		// This frame arrives right after the click, so no snapshot may be taken yet.
		shadowOf(camera).invokePreviewCallback(frame);
		assertNull(((ImageView) activity.findViewById(previews[0])).getDrawable());

		// The device is turned a quarter: the snapshots still crop inside the frame.
		((OrientationEventListener) ReflectionHelpers.getField(activity, "mOrientationEventListener"))
				.onOrientationChanged(90);
		// The test takes the face overlay to be the container's last child.
		ViewGroup container = activity.findViewById(R.string.police);
		FaceOverlayView overlay = (FaceOverlayView) container.getChildAt(container.getChildCount() - 1);
		// Each pass waits 1340 ms of real time, runs pending main-looper work, reports one face
		// and sends one frame; snapshot `i` must then be filled.
		for (int i = 0; i < 4; i++) {
			// Real time: the throttle reads System.currentTimeMillis, which Robolectric does not
			// fake in app classes.
			Thread.sleep(1340);
			// Runs posts queued on the main looper during the sleep before the next frame arrives.
			shadowOf(Looper.getMainLooper()).idle();
			faces(camera, 1);
			shadowOf(camera).invokePreviewCallback(frame);
			ImageView preview = activity.findViewById(previews[i]);
			assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
			Rect crop = CropRecordingYuvImage.crop;
			// The crop must be non-empty and lie fully inside the frame even after the quarter
			// turn; on failure the message shows the crop and the frame size.
			assertTrue(crop + " in " + size.width + "x" + size.height, crop.width() > 0 && crop.height() > 0
					&& new Rect(0, 0, size.width, size.height).contains(crop));
			View cover = activity.findViewById(covers[i]);
			// Each cover takes the overlay outcome's latest colour at alpha 0.5.
			assertEquals(overlay.getOutcome().getLastColor(), ((ColorDrawable) cover.getBackground()).getColor());
			assertEquals(0.5f, cover.getAlpha(), 0f);
		}

		// The verdict view is found by its tag, starting from the window's decor view.
		TextView verdict = activity.getWindow().getDecorView().findViewWithTag("result_text");
		assertEquals(View.VISIBLE, verdict.getVisibility());
		assertEquals(app.getString(evsania.tpg.com.evsania.R.string.truth), verdict.getText().toString());
		assertFalse(start.isEnabled());
		// One finished scan moves the outcome index from 0 to 1.
		assertEquals(1, prefs.getInt(SettingsActivity.PREF_KEY_OUTCOME_INDEX, 0));
	}

	@Test
	public void refusedPermissionToastsAndCloses() {
		CameraTestActivity activity = open().get();
		// Permission is not granted in this test, so the screen asks for it; the answer must carry
		// the code of that same request.
		int request = shadowOf(activity).getLastRequestedPermission().requestCode;
		// Answers the request as a denial, which should show a toast and close the screen.
		activity.onRequestPermissionsResult(request, new String[]{Manifest.permission.CAMERA},
				new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(app.getString(R.id.button_cam_switch), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseReleasesTheCameraAndResumeOpensItAgain() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<CameraTestActivity> screen = open();
		Camera held = camera(screen.get());
		// Pausing must release the held camera.
		screen.pause();
		assertTrue(shadowOf(held).isReleased());
		// Resume opens a new camera, so the field is read again rather than reusing `held`.
		screen.resume();
		assertTrue(shadowOf(camera(screen.get())).isPreviewing());
	}

	@Test
	public void switchOpensTheOtherCamera() {
		// Registers a front camera as id 1 next to the back camera from `backCamera`.
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		CameraTestActivity activity = open().get();
		Camera back = camera(activity);
		// The back camera, id 0, is the one opened first.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		// Clicking this view switches cameras: the back camera is released, id 1 is opened and
		// previewing, and the choice is saved.
		activity.findViewById(R.string.remove_finger).performClick();
		assertTrue(shadowOf(back).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera(activity)).isPreviewing());
		// The read defaults to true, so the test fails unless the switch actually stored false.
		assertFalse(prefs.getBoolean("useBackCamera", true));
	}
}
