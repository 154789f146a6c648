/*
 * Tests the voice screen against a fake recorder installed through `ShadowAudioRecord`, which the
 * test controls with two semaphores. Each read on the recorder's thread blocks until `allowed`
 * gives it a permit, then fills the buffer from `signal` using the current `kind`. Every read
 * after the first releases `used`, so the test thread knows earlier buffers were handed back.
 * `feed` sets the kind, releases permits, waits, and then runs the main looper to read the status.
 * The tests cover a full record-and-verdict run, a quick second tap followed by leaving, and a
 * refused permission.
 */
package com.bralarex.lie;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.yyes.MyBackDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import evsania.tpg.com.evsania.utils.SpeechSignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the voice test, fed from a stand-in microphone. */
@RunWith(RobolectricTestRunner.class)
public class MicTestActivityTest {

	/**
	 * The same application the activities run in, used to read strings and grant permissions.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/** The microphone hands out one buffer per permit; each read after the first tells one was used. */
	private final Semaphore allowed = new Semaphore(0), used = new Semaphore(0);
	/**
	 * Volatile because `feed` writes it on the test thread while `readInShortArray` reads it on
	 * the recorder thread; 'n' is the value before any feed.
	 */
	private volatile char kind = 'n';
	/**
	 * Only the recorder thread reads and writes this, in `readInShortArray`.
	 */
	private boolean first = true;
	/**
	 * One generator serves every read, and `next` is called once per sample.
	 */
	private final SpeechSignal signal = new SpeechSignal(16000);

	@After
	public void tearDown() {
		// Releases a large number of permits so any recorder thread still blocked in a read can
		// return once the test ends; clearing the source keeps it out of the next test.
		allowed.release(100000);
		ShadowAudioRecord.clearSource();
	}

	private MicTestActivity open() {
		MicTestActivity mic = MainActivityTest.openFromHome(app, R.id.button_mic_test, MicTestActivity.class).get();
		// Runs work posted after setup, such as the permission dialog that
		// `refusedPermissionToastsAndCloses` expects.
		shadowOf(Looper.getMainLooper()).idle();
		return mic;
	}

	@Test
	public void recordsShowsSpeechAndGivesTheVerdict() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Preset mode with slot 0 holding 0, which the verdict check below expects to show as the
		// lie text.
		prefs.edit().putBoolean(SettingsActivity.PREF_MODE, true).putInt(SettingsActivity.PREF_KEY_OUTCOME + 0, 0).commit();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Read 1 releases nothing. After `feed(k, 2)`, read 1 and read 2 each take a
				// permit and return, and read 3 releases `used` once more before blocking, so
				// `used` reaches 2 only after both buffers were handed back.
				if (!first) used.release();
				first = false;
				// Blocks the recorder's thread until the test grants this buffer.
				allowed.acquireUninterruptibly();
				for (int i = offset; i < offset + size; i++) {
					// The kind is read per sample, but `feed` changes it only while this thread is
					// blocked, so each buffer gets a single kind.
					data[i] = signal.next(kind);
				}
				return size;
			}
		});
		MicTestActivity mic = open();
		TextView status = mic.findViewById(R.id.mic_speech_status);
		View button = mic.findViewById(R.id.button_start_recording);
		button.performClick();

		// Reads are half a second (the minimum buffer): 1 s of low noise, 1 s of speech, 1.5 s of silence.
		assertEquals(app.getString(R.string.listening), feed('n', 2, status));
		// Two buffers of speech must change the status to speech detected and move the amplitude
		// bar above 0.
		assertEquals(app.getString(R.string.speech_detected), feed('s', 2, status));
		assertTrue(((ProgressBar) mic.findViewById(R.id.progress_amplitude)).getProgress() > 0);
		// Three buffers of silence bring the status back to listening.
		assertEquals(app.getString(R.string.listening), feed('z', 3, status));
		XYPlot plot = mic.findViewById(R.id.mic_data_plot);
		ImageView led = mic.findViewById(R.id.led_0);
		// The plot and the LED update later than the status, so the test polls until the plot has
		// 3 series and the first LED has left its grey image.
		waitFor(() -> plot.getSeriesSet().size() == 3
				&& shadowOf(led.getDrawable()).getCreatedFromResId() != R.drawable.led_inactive_grey);

		// Stop: the scan beam crosses, then the preset verdict shows and the next answer is due.
		allowed.release(100000);
		// The second tap stops the recording; permits were released just before so the recorder
		// thread is not left blocked.
		button.performClick();
		assertEquals(View.VISIBLE, mic.findViewById(R.id.mic_plot_scanning_beam).getVisibility());
		// Three seconds of looper time let the beam finish and the verdict show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		for (int id : new int[]{R.id.result_image, R.id.result_bck, R.id.result_text}) {
			assertEquals(View.VISIBLE, mic.findViewById(id).getVisibility());
		}
		assertEquals(app.getString(R.string.lie), ((TextView) mic.findViewById(R.id.result_text)).getText().toString());
		// Showing one verdict moves the preset index from 0 to 1.
		assertEquals(1, prefs.getInt(SettingsActivity.PREF_KEY_OUTCOME_INDEX, 0));

		// Back on a verdict resets; Back again leaves.
		mic.onBackPressed();
		// The first Back on a verdict hides it and restores the start text.
		assertEquals(View.INVISIBLE, mic.findViewById(R.id.result_bck).getVisibility());
		assertEquals(app.getString(R.string.click_to_start), status.getText().toString());
		assertTrue(button.isEnabled() && !mic.isFinishing());
		// With no verdict showing, Back finishes the screen.
		mic.onBackPressed();
		assertTrue(mic.isFinishing());
	}

	@Test
	public void quickSecondTapStopsAndLeavingEndsTheScan() throws InterruptedException {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ActivityController<MicTestActivity> screen = MainActivityTest.openFromHome(app, R.id.button_mic_test,
				MicTestActivity.class);
		View button = screen.get().findViewById(R.id.button_start_recording);
		button.performClick();
		// Tapped again before the recorder's thread is under way: the one recording stops.
		button.performClick();
		// After the stop the button stays disabled while the beam scan runs.
		assertFalse(button.isEnabled());
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.mic_plot_scanning_beam).getVisibility());

		// Back during the scan leaves, and the scan's vibration stops with the screen.
		screen.get().onBackPressed();
		// After the screen is destroyed the vibrator shadow is reset; 600 ms is longer than the
		// scan's 500 ms vibration interval, so any ongoing vibration loop would turn it back on.
		screen.pause().stop().destroy();
		ShadowVibrator.reset();
		Thread.sleep(600);
		assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
	}

	@Test
	public void refusedPermissionToastsAndCloses() {
		MicTestActivity mic = open();
		// Without the permission the screen first shows a dialog; its OK button makes the actual
		// request.
		MyBackDialog dialog = (MyBackDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.mTvOK.performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(mic).getLastRequestedPermission();
		assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
		// The denial answers the request the screen made, using its code and permissions.
		mic.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(app.getString(R.string.audio_permission_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(mic.isFinishing());
	}

	/** Hands the recorder n buffers of one kind, waits until it has handled them, and reads the status. */
	private String feed(char k, int n, TextView status) throws InterruptedException {
		// Set before any permit is released, so the granted reads use the new kind.
		kind = k;
		allowed.release(n);
		// Returns only once the recorder has handed back all `n` buffers, as explained at the
		// `used` release.
		used.acquire(n);
		// Runs UI updates the recorder posted to the main looper before the status is read.
		shadowOf(Looper.getMainLooper()).idle();
		return status.getText().toString();
	}

	/**
	 * Polls up to 100 times, sleeping 20 ms and idling the main looper each time, which is about 2
	 * s of real time, then asserts the condition; `HeartTestActivityTest` uses it too.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
