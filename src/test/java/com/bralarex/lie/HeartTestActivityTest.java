package com.bralarex.lie;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.yyes.MyBackDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: the heart test reads the pulse from a finger on the camera, then shows a verdict. The app
 * package is instrumented so that its System.currentTimeMillis follows the looper clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bralarex.lie")
public class HeartTestActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private HeartTestActivity heart;
	private Camera camera;
	private int width;
	private int height;
	private double phase;
	private int lastY;

	/** An NV21 frame: a Y plane of brightness y, then V,U pairs; red as a lit finger, else grey. */
	private byte[] frame(int y, boolean red) {
		byte[] f = new byte[width * height * 3 / 2];
		Arrays.fill(f, 0, width * height, (byte) y);
		for (int i = width * height; i < f.length; i += 2) {
			f[i] = (byte) (red ? 200 : 128);
			f[i + 1] = (byte) (red ? 88 : 128);
		}
		return f;
	}

	/** Hands a frame to the preview callback, one every 33 ms. */
	private void feed(byte[] frame) {
		shadowOf(camera).invokePreviewCallback(frame);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
	}

	/**
	 * Red frames whose brightness pulses at bpm for the given seconds. Like a real pulse, the
	 * downstroke has a notch: halfway down one frame rises a little.
	 */
	private void pulse(double seconds, int bpm) {
		double step = 2 * Math.PI * bpm / 60 * 0.033;
		for (int n = 0; n < seconds / 0.033; n++) {
			boolean notch = phase % (2 * Math.PI) < Math.PI && (phase + step) % (2 * Math.PI) >= Math.PI;
			phase += step;
			lastY = notch ? lastY + 2 : (int) Math.round(56 + 20 * Math.sin(phase));
			feed(frame(lastY, true));
		}
	}

	/** Waits for the sampling timer, which runs in real time, to show the status. */
	private void await(int status) throws InterruptedException {
		TextView text = heart.findViewById(R.id.status_text);
		MicTestActivityTest.waitFor(() -> app.getString(status).equals(text.getText().toString()));
	}

	private int rate() {
		return Integer.parseInt(((TextView) heart.findViewById(R.id.beatRateText)).getText().toString());
	}

	@Test
	public void fingerPulseGivesItsRateThenAVerdict() throws InterruptedException {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		heart = MainActivityTest.openFromHome(app, R.id.button_heart_test, HeartTestActivity.class).get();
		// The permission is held, so the camera opens at once.
		camera = ReflectionHelpers.getStaticField(HeartTestActivity.class, "camera");
		assertNotNull(camera);
		Camera.Size size = camera.getParameters().getPreviewSize();
		width = size.width;
		height = size.height;

		for (int i = 0; i < 10; i++) {
			feed(frame(128, false));
		}
		await(R.string.cover_camera);
		pulse(1, 90);
		await(R.string.callibrating);
		pulse(3.2, 90);
		await(R.string.collecting);
		pulse(3.2, 90);
		await(R.string.remove_finger);
		pulse(2.6, 90);
		assertEquals(90, rate(), 90 * 0.15);
		// The pulse slows down: the rate shown is the mean over the last windows.
		pulse(10, 60);
		assertEquals(75, rate(), 75 * 0.1);

		// Lifting the finger runs the scan, then the verdict shows.
		for (int i = 0; i < 10; i++) {
			feed(frame(128, false));
		}
		View verdict = heart.findViewById(R.id.result_image);
		for (int i = 0; i < 100 && verdict.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.VISIBLE, verdict.getVisibility());
		assertEquals(View.VISIBLE, heart.findViewById(R.id.result_bck).getVisibility());
		String said = ((TextView) heart.findViewById(R.id.result_text)).getText().toString();
		assertTrue(said.equals(app.getString(R.string.truth)) || said.equals(app.getString(R.string.lie)));
	}

	@Test
	public void interruptedPermissionRequestCloses() {
		heart = MainActivityTest.openFromHome(app, R.id.button_heart_test, HeartTestActivity.class).get();
		((MyBackDialog) ShadowDialog.getLatestDialog()).mTvOK.performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(heart).getLastRequestedPermission();
		// An interrupted request answers with empty arrays: no grant, so no camera.
		heart.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
		assertEquals(app.getString(R.string.camera_permission_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(heart.isFinishing());
	}
}
