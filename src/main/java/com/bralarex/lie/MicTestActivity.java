/*
 * Runs a microphone screen that records audio, draws a scrolling waveform and, after a timed scan
 * animation, shows a verdict taken from a DetectionOutcome loaded from the default shared
 * preferences rather than computed from the sound. MicRecorder feeds recorderListener, which
 * appends downsampled points to three parallel plot series chosen by the voice-detection flag and
 * by the outcome's per-point value, and also updates the amplitude bar and status text. The record
 * button toggles between recording, while a timer blinks eight LEDs, and stopping, which disables
 * the button and starts the scan. Pressing back while the result is visible calls resetState,
 * which restores the idle screen and loads the next outcome.
 */
package com.bralarex.lie;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.yyes.MyBackDialog;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import evsania.tpg.com.evsania.utils.DetectionOutcome;
import evsania.tpg.com.evsania.utils.Helpers;
import evsania.tpg.com.evsania.utils.MicRecorder;

public class MicTestActivity extends Activity {
    /**
     * Half-height of the fixed y range (-4096 to 4096); points are plotted at three times the raw
     * sample, so a raw value of 1365 reaches 4095, just inside the edge.
     */
    private static final int MIC_DATA_RANGE = 4096;
    /**
     * Milliseconds the scan beam takes to sweep the plot; the verdict appears only when this
     * animation ends.
     */
    private static final long SCAN_ANIM_DURATION = 2500;
    /**
     * Number of points each series holds: cleanPlot fills to exactly this many, and onNewSample
     * trims back to it after each added point.
     */
    private static final int SAMPELS_SIZE = 192;
    private ProgressBar amplitudeBar = null;
    private ImageButton startRecordingButton = null;
    private XYPlot micDataPlot = null;
    private TextView speechStatusText = null;
    /**
     * Green line: samples taken while speech is detected and the outcome's value for that point is
     * not Lie.
     */
    private SimpleXYSeries micDataSeries = null;
    /**
     * Red line: samples taken while speech is detected and the outcome's value for that point is
     * Lie.
     */
    private SimpleXYSeries micDataSeriesLie = null;
    /**
     * Blue line: samples taken while no speech is detected.
     */
    private SimpleXYSeries micDataSeriesNeutral = null;
    private View scanningBeam = null;
    private MicRecorder micRecorder = null;
    private ImageView resultView;
    private View resultBck;
    private View resultText;
    /**
     * Chosen in onCreate and again in resetState; onNewSample draws one value from it per plotted
     * point, and the end of the scan shows its getOutcome().
     */
    private DetectionOutcome outcome;
    private MicRecorder.MicRecorderListener recorderListener = new MicRecorder.MicRecorderListener() {
        @Override
        public void onNewSample(final short[] dataMax, int dataSize) {
            // Plots four evenly spaced samples per callback, e.g. dataSize 1024 gives step 256 and
            // indices 0, 256, 512, 768, so 48 callbacks replace the whole 192-point window.
            final int step=dataSize/4;
            for (int i=0; i<dataSize; i+=step) {
                DetectionOutcome.DetectionOutcomeEnum next = outcome.getNextOutcome();
                // Each point is non-null in exactly one of the three series and null in the other
                // two, so every index keeps all three series the same length while only one colour
                // is drawn there.
                if (speechDetected) {
                    micDataSeries.addLast(null, (next != DetectionOutcome.DetectionOutcomeEnum.Lie)?dataMax[i] * 3:null);
                    micDataSeriesLie.addLast(null, (next == DetectionOutcome.DetectionOutcomeEnum.Lie)?dataMax[i]*3:null);
                    micDataSeriesNeutral.addLast(null,null);
                } else {
                    micDataSeries.addLast(null, null);
                    micDataSeriesLie.addLast(null,null);
                    micDataSeriesNeutral.addLast(null,dataMax[i]*3);
                }
                // get rid the oldest sample in history:
                if (micDataSeries.size() > SAMPELS_SIZE) {
                    micDataSeries.removeFirst();
                    micDataSeriesLie.removeFirst();
                    micDataSeriesNeutral.removeFirst();
                }
            }
            // redraw the Plot:
            micDataPlot.postInvalidate();
        }

        @Override
        public void onNewSampleAmplitude(final double amplitude) {
            // Views may only be changed on the UI thread, so the bar update is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (amplitudeBar.getMax() < amplitude) {
                        // When the amplitude exceeds the current maximum, the maximum becomes
                        // amplitude divided by √2, capped at 16777216; for example, 20000 gives
                        // 14142.
                        amplitudeBar.setMax(Math.min(16777216,(int) (amplitude / Math.sqrt(2)))); // overflow prevention
                    }
                    amplitudeBar.setProgress((int) amplitude);
                }
            });
        }

        @Override
        public void onVoiceDetectionState(final boolean voiceDetected) {
            // The flag is written before the post so onNewSample sees the new state at once; the
            // runnable reads the field when it runs, so it shows the latest state rather than the
            // captured argument.
            speechDetected = voiceDetected;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (speechDetected) {
                        speechStatusText.setText(R.string.speech_detected);
                    } else {
                        speechStatusText.setText(R.string.listening);
                    }
                }
            });
        }
    };

    /**
     * Written by onVoiceDetectionState and read by onNewSample and by the status-text runnable.
     */
    private boolean speechDetected = false;
    private boolean wasResult = false;
    /**
     * Index of the next LED the blink timer repaints; it wraps at micLeds.length.
     */
    private int ledsIdx = 0;
    private ImageView[] micLeds;
    /**
     * Non-null only while recording; every path that stops recording cancels it and clears it.
     */
    private Timer ledsTimer = null;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the microphone permission
     * answer.
     */
    private final int RECORD_AUDIO_PERMISSION_REQUEST = 38531;
    public DetectionOutcome getOutcome() {
        return outcome;
    }

    public void setOutcome(DetectionOutcome outcome) {
        this.outcome = outcome;
    }

    public MicTestActivity() {
        System.out.println("MicTestActivity - constructor");
    }

    /**
     * Empties all three series together, refills each with SAMPELS_SIZE + 1 zeros and then drops
     * one, leaving exactly 192 zero points so the plot starts as a flat, full-width line.
     */
    private void cleanPlot() {
        while (micDataSeries.size() > 0) {
            micDataSeries.removeFirst();
            micDataSeriesLie.removeFirst();
            micDataSeriesNeutral.removeFirst();
        }
        for (int i = 0; i <= SAMPELS_SIZE; i++) {
            micDataSeries.addLast(null, 0.0);
            micDataSeriesLie.addLast(null, 0.0);
            micDataSeriesNeutral.addLast(null, 0.0);
        }
        micDataSeries.removeFirst();
        micDataSeriesLie.removeFirst();
        micDataSeriesNeutral.removeFirst();

        micDataPlot.postInvalidate();
    }

    @Override
    public void onBackPressed() {
        // Stops the LED blinking and the recorder before deciding whether to leave the screen.
        if (ledsTimer != null) {
            ledsTimer.cancel();
            ledsTimer = null;
        }
        this.micRecorder.stopRecording();
        // When the result is on screen, back returns to the idle state instead of closing the
        // activity.
        if (resultBck.getVisibility() == View.VISIBLE) {
            wasResult = true;
            resetState();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mic_test);

        //setting font
        Helpers.setFont(this, new int[]{R.id.micTitle1, R.id.micTitle2, R.id.mic_speech_status, R.id.result_text}, getString(R.string.app_font));

        // The three result views start hidden; resetState hides them again.
        resultView = (ImageView) findViewById(R.id.result_image);
        resultView.setVisibility(View.INVISIBLE);
        resultBck = findViewById(R.id.result_bck);
        resultBck.setVisibility(View.INVISIBLE);
        resultText = findViewById(R.id.result_text);
        resultText.setVisibility(View.INVISIBLE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MicTestActivity.this);
        // The outcome for the first test is fixed now, before any recording starts.
        outcome = Helpers.getNextOutcome(prefs);

        micLeds = new ImageView[]{
                (ImageView) findViewById(R.id.led_0),
                (ImageView) findViewById(R.id.led_1),
                (ImageView) findViewById(R.id.led_2),
                (ImageView) findViewById(R.id.led_3),
                (ImageView) findViewById(R.id.led_4),
                (ImageView) findViewById(R.id.led_5),
                (ImageView) findViewById(R.id.led_6),
                (ImageView) findViewById(R.id.led_7)};
        for(ImageView led : micLeds) {
            led.setImageResource(R.drawable.led_inactive_grey);
        }

        // Constructing the recorder does not start it; recording begins only from the button's
        // click handler.
        micRecorder = new MicRecorder(this, recorderListener);

        micDataPlot = (XYPlot) findViewById(R.id.mic_data_plot);
        amplitudeBar = (ProgressBar) findViewById(R.id.progress_amplitude);
        startRecordingButton = (ImageButton) findViewById(R.id.button_start_recording);
        speechStatusText = (TextView) findViewById(R.id.mic_speech_status);
        scanningBeam = findViewById(R.id.mic_plot_scanning_beam);

        scanningBeam.setVisibility(View.GONE);

        startRecordingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button toggles on the recorder's state, so one click starts recording and
                // the next stops it.
                if (!micRecorder.isRecording()) {
                    micRecorder.startRecording();
                    startRecordingButton.setImageResource(R.drawable.mic_stop_button_selector);
                    // Clearing after starting gives every new recording a fresh flat window.
                    cleanPlot();
                    // A daemon timer, so it does not keep the process alive; it ticks every 180 ms
                    // after a 180 ms delay.
                    ledsTimer = new Timer(true);
                    ledsTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each tick repaints one LED at random green or red and moves
                                    // on, so all eight LEDs cycle once every 1440 ms (8 × 180).
                                    micLeds[ledsIdx].setImageResource(new Random().nextBoolean() ? R.drawable.led_active_green : R.drawable.led_active_red_2);
                                    ledsIdx = (ledsIdx + 1) % micLeds.length;
                                }
                            });

                        }
                    }, 180L, 180L);
                } else {
                    micRecorder.stopRecording();
                    startRecordingButton.setImageResource(R.drawable.mic_button_selector);
                    // The button stays disabled through the scan and result; resetState is the
                    // only code here that re-enables it.
                    startRecordingButton.setEnabled(false);
                    startRecordingButton.setClickable(false);
                    startScanning();
                    if (ledsTimer != null) {
                        ledsTimer.cancel();
                        ledsTimer = null;
                    }
                }
            }
        });

        // With implicit x values the x coordinate is the list index, so removing the first point
        // makes the whole line shift left by one.
        micDataSeries = new SimpleXYSeries("Mic data");
        micDataSeries.useImplicitXVals();

        micDataSeriesLie = new SimpleXYSeries("Mic data");
        micDataSeriesLie.useImplicitXVals();

        micDataSeriesNeutral = new SimpleXYSeries("Mic data");
        micDataSeriesNeutral.useImplicitXVals();

        // Strips the range, domain and legend widgets to zero size so the graph can use all of the
        // plot's area.
        micDataPlot.setRangeLabel(null);
        micDataPlot.getRangeLabelWidget().setHeight(0f);
        micDataPlot.getRangeLabelWidget().setPadding(0, 0, 0, 0);
        micDataPlot.getRangeLabelWidget().setMargins(0f, 0f, 0f, 0f);
        micDataPlot.getGraphWidget().setMarginLeft(0f);
        micDataPlot.getGraphWidget().setPaddingLeft(0f);

        micDataPlot.getLegendWidget().setSize(new SizeMetrics(0, SizeLayoutType.ABSOLUTE, 0, SizeLayoutType.ABSOLUTE));
        micDataPlot.getRangeLabelWidget().setSize(new SizeMetrics(0, SizeLayoutType.ABSOLUTE, 0, SizeLayoutType.ABSOLUTE));
        micDataPlot.getDomainLabelWidget().setSize(new SizeMetrics(0, SizeLayoutType.ABSOLUTE, 0, SizeLayoutType.ABSOLUTE));

        removeFreeSpaceFromPlot();

        // adjust range boundaries
        micDataPlot.setRangeBoundaries(-MIC_DATA_RANGE, MIC_DATA_RANGE, BoundaryMode.FIXED);

        // Checks the microphone permission once at creation; the dialog below appears only when it
        // is missing.
        boolean permissionGranted = checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        if (!permissionGranted) {
            MyBackDialog myBackDialog= SevenUtils.showPre(MicTestActivity.this, "该功能需要麦克风权限, 进入该功能后会调用麦克风，从而把手机周边的声音都录制进手机。","申请权限");

            // The dialog's OK button triggers the system request on API 23 and later and then
            // closes the dialog.
            myBackDialog.mTvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_PERMISSION_REQUEST);
                        }
                    }
                    myBackDialog.cancel();
                }
            });
        }

        // After 150 ms, attaches the three series with their green, red and blue line colours and
        // fills them with the initial zero points.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                micDataPlot.addSeries(micDataSeries, new LineAndPointFormatter(Color.rgb(0,200,0), 0, 0, null));
                micDataPlot.addSeries(micDataSeriesLie, new LineAndPointFormatter(Color.rgb(200,0,0), 0, 0, null));
                micDataPlot.addSeries(micDataSeriesNeutral, new LineAndPointFormatter(Color.rgb(0,0,200), 0, 0, null));
                cleanPlot();
            }
        }, 150);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial shows a toast and closes the screen; an empty result array, as when the request
        // is cancelled, is ignored.
        if (requestCode == RECORD_AUDIO_PERMISSION_REQUEST && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.audio_permission_fail, Toast.LENGTH_LONG).show();
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.micRecorder.stopRecording();
        // Leaving while recording or scanning would otherwise keep these timers running.
        if (ledsTimer != null) {
            ledsTimer.cancel();
            ledsTimer = null;
        }
        if (scanVibrate != null) {
            scanVibrate.cancel();
            scanVibrate = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Makes the graph widget fill the whole XYPlot and removes margins, padding, backgrounds,
     * borders, labels, grid lines, and the title, legend and axis-label widgets, so only the
     * series lines remain visible.
     */
    private void removeFreeSpaceFromPlot() {
        XYGraphWidget graphWidget = micDataPlot.getGraphWidget();
        graphWidget.setSize(
                new SizeMetrics(0, SizeLayoutType.FILL, 0, SizeLayoutType.FILL));

        // position the graph so that it always occupies the entirety of
        // the XYPlot:
        graphWidget.position(0, XLayoutStyle.ABSOLUTE_FROM_LEFT, 0, YLayoutStyle.ABSOLUTE_FROM_TOP);
        micDataPlot.setPlotMargins(0, 0, 0, 0);
        micDataPlot.setPlotPadding(0, 0, 0, 0);
        micDataPlot.setDomainLabelWidget(null);
        micDataPlot.setRangeLabelWidget(null);
        micDataPlot.setBackgroundPaint(null);
        micDataPlot.getGraphWidget().setBackgroundPaint(null);
        micDataPlot.getGraphWidget().setGridBackgroundPaint(null);
        micDataPlot.setBorderPaint(null);
        micDataPlot.getGraphWidget().setDomainLabelWidth(0f);
        micDataPlot.getGraphWidget().setRangeLabelWidth(0f);
        micDataPlot.getGraphWidget().setDomainLabelPaint(null);
        micDataPlot.getGraphWidget().setDomainOriginLabelPaint(null);
        micDataPlot.getGraphWidget().setRangeLabelPaint(null);
        micDataPlot.getGraphWidget().setRangeOriginLabelPaint(null);
        micDataPlot.getGraphWidget().setDomainOriginLinePaint(null);
        micDataPlot.getGraphWidget().setRangeOriginLinePaint(null);
        micDataPlot.getLayoutManager().remove(micDataPlot.getTitleWidget());
        micDataPlot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
        micDataPlot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
        micDataPlot.getGraphWidget().getRangeSubGridLinePaint().setColor(Color.TRANSPARENT);
        micDataPlot.getLayoutManager().remove(micDataPlot.getLegendWidget());
        micDataPlot.getLayoutManager().remove(micDataPlot.getDomainLabelWidget());
        micDataPlot.getLayoutManager().remove(micDataPlot.getRangeLabelWidget());
        // Places the cursor at (-1, -1), outside the drawable area.
        micDataPlot.getGraphWidget().setCursorPosition(-1, -1);
    }

    /**
     * Returns the screen to the state before recording: grey LEDs, hidden result views, an enabled
     * record button, a flat plot, an empty amplitude bar, the start prompt and a freshly loaded
     * outcome.
     */
    private void resetState() {
        for(ImageView led : micLeds) {
            led.setImageResource(R.drawable.led_inactive_grey);
        }
        // Each animation's listener is detached before it is cleared, so no end callbacks from the
        // result animation run after the reset.
        if (resultView.getAnimation() != null) {
            resultView.getAnimation().setAnimationListener(null);
            resultView.clearAnimation();
        }
        if (resultBck.getAnimation() != null) {
            resultBck.getAnimation().setAnimationListener(null);
            resultBck.clearAnimation();
        }
        if (resultText.getAnimation() != null) {
            resultText.getAnimation().setAnimationListener(null);
            resultText.clearAnimation();
        }
        resultView.setVisibility(View.INVISIBLE);
        resultBck.setVisibility(View.INVISIBLE);
        resultText.setVisibility(View.INVISIBLE);
        startRecordingButton.setEnabled(true);
        startRecordingButton.setClickable(true);
        startRecordingButton.setImageResource(R.drawable.mic_button_selector);
        cleanPlot();
        amplitudeBar.setProgress(0);
        speechStatusText.setText(R.string.click_to_start);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MicTestActivity.this);
        // Reads the outcome again after the scan's shiftOutcomes call, so the next test uses the
        // updated stored value.
        outcome = Helpers.getNextOutcome(prefs);
    }

    /**
     * Sweeps the beam across the plot for SCAN_ANIM_DURATION while the phone pulses, then shows
     * the verdict and advances the stored outcomes.
     */
    private void startScanning() {
        scanningBeam.setVisibility(View.VISIBLE);
        System.out.println("leftBeam - VISIBLE");
        // Moves horizontally from 0 to the plot's current width in pixels, so the plot must
        // already be laid out for the beam to travel.
        Animation scanningBeamAnimation = new TranslateAnimation(0, micDataPlot.getWidth(), 0, 0);
        scanningBeamAnimation.setDuration(SCAN_ANIM_DURATION);
        scanningBeamAnimation.setInterpolator(new LinearInterpolator());
        scanningBeamAnimation.setFillAfter(false);
        scanningBeamAnimation.setRepeatCount(0);
        scanningBeamAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanningBeam.setVisibility(View.GONE);
                // The button stays disabled after the scan; only a back press, through resetState,
                // makes it usable again.
                startRecordingButton.setEnabled(false);

                // The verdict shown is the outcome's own value, not anything derived from the
                // recorded audio.
                Helpers.animateResult(MicTestActivity.this, outcome.getOutcome());
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MicTestActivity.this);
                // Runs after the result is shown, so this test displays its outcome before the
                // stored outcomes are advanced.
                Helpers.shiftOutcomes(prefs);
                if (scanVibrate != null) {
                    scanVibrate.cancel();
                    scanVibrate = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        scanningBeam.startAnimation(scanningBeamAnimation);

        // Pulses every 490 ms from 490 ms onward, which gives about five pulses (490 to 2450 ms)
        // before the 2500 ms sweep ends and cancels the timer.
        scanVibrate = new Timer(true);
        scanVibrate.schedule(new TimerTask() {
            @Override
            public void run() {
                final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // Pattern {0, 50} with repeat -1 vibrates once for 50 ms without delay and does
                // not repeat.
                vibrator.vibrate(new long[]{0, 50}, -1);
            }
        }, 490L, 490L);
    }

    /**
     * Non-null only between startScanning and the end of the scan animation or onDestroy, both of
     * which cancel it.
     */
    private Timer scanVibrate = null;
}
