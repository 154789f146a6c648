package com.bralarex.lie;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;

import evsania.tpg.com.evsania.utils.DetectionOutcome.DetectionOutcomeEnum;
import evsania.tpg.com.evsania.utils.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: a touch on the pad starts a 3 s scan that fills the three previews, then the verdict shows. */
@RunWith(RobolectricTestRunner.class)
public class FingerTestActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the main looper frame by frame for the given time (frames wait for it when paused). */
	private static void frames(long ms) {
		Duration frame = ShadowChoreographer.getFrameDelay();
		for (long t = 0; t < ms; t += frame.toMillis()) {
			shadowOf(Looper.getMainLooper()).idleFor(frame);
		}
	}

	private static Bitmap preview(Activity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void touchScansThenShowsThePresetVerdict() throws Exception {
		SettingsActivityTest.preset(app, false, true);
		FingerTestActivity finger = MainActivityTest.openFromHome(app, R.id.button_finger_test,
				FingerTestActivity.class).get();

		// Paused frames, so the scan can be watched before its end.
		ShadowChoreographer.setPaused(true);
		finger.findViewById(R.id.left_overlay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		frames(500);
		assertEquals(View.VISIBLE, finger.findViewById(R.id.scanning_text).getVisibility());
		assertNull(preview(finger, R.id.finger_preview_1));

		// The previews fill on a real-time timer, about one a second; the scan is under 2 s here.
		for (int n = 0; n < 100 && preview(finger, R.id.finger_preview_3) == null; n++) {
			Thread.sleep(50);
			frames(1);
		}
		assertNotNull(preview(finger, R.id.finger_preview_1));
		assertNotNull(preview(finger, R.id.finger_preview_2));
		assertNotNull(preview(finger, R.id.finger_preview_3));
		assertEquals(View.INVISIBLE, finger.findViewById(R.id.result_bck).getVisibility());

		frames(3000);
		ImageView image = finger.findViewById(R.id.result_image);
		TextView text = finger.findViewById(R.id.result_text);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.VISIBLE, finger.findViewById(R.id.result_bck).getVisibility());
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(View.INVISIBLE, finger.findViewById(R.id.scanning_text).getVisibility());
		// The first preset answer, and the index moved on to the second.
		assertEquals(app.getString(R.string.lie), text.getText().toString());
		assertEquals(R.drawable.result_lie, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(DetectionOutcomeEnum.Truth,
				Helpers.getNextOutcome(PreferenceManager.getDefaultSharedPreferences(app)).getOutcome());

		// Back on a verdict resets the screen for another scan.
		finger.onBackPressed();
		assertEquals(View.INVISIBLE, finger.findViewById(R.id.result_bck).getVisibility());
		assertFalse(finger.isFinishing());
	}

	@Test
	public void leavingMidScanStopsTheVibration() throws InterruptedException {
		ActivityController<FingerTestActivity> screen = MainActivityTest.openFromHome(app,
				R.id.button_finger_test, FingerTestActivity.class);
		screen.get().findViewById(R.id.left_overlay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		screen.pause().stop().destroy();
		ShadowVibrator.reset();
		// The scan vibrates every 500 ms until its beam ends.
		Thread.sleep(600);
		assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
	}
}
