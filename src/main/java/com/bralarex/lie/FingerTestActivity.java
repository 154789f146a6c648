/*
 * Runs a staged fingerprint scan: a press on the left panel picks one of 23 fingerprint images,
 * starts a repeating vibration, collapses a background panel and slides a beam for three seconds,
 * while a 200 ms timer lights LEDs and fills three preview slots with filtered copies. The result
 * comes from a DetectionOutcome read from default shared preferences, not from the touch. Timer
 * ticks run off the UI thread and post view changes through runOnUiThread, sharing the index
 * fields. clearState and resetState return to idle; back on a shown result resets instead of
 * leaving.
 */
package com.bralarex.lie;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import evsania.tpg.com.evsania.utils.DetectionOutcome;
import evsania.tpg.com.evsania.utils.Helpers;

public class FingerTestActivity extends Activity {

    /**
     * Both the panel collapse and the beam slide last this long, and the filter timer's fifteenth
     * tick (15 × 200 ms) falls at about the same point.
     */
    private static final long SCAN_ANIM_DURATION = 3000;
    public ImageView resultView;
    private View resultBck;
    private View resultText;

    /**
     * Loaded in onCreate and again in each resetState; the LED colours ask it for getNextOutcome,
     * and the final result uses getOutcome.
     */
    private DetectionOutcome outcome;

    private ImageView[] fingerPreviews = null;
    private View[] fingerPreviewsCovers = null;

    private Animation leftBckPanelAnim = null;

    private Animation leftBeamAnim = null;
    private ImageView leftBeam = null;
    private ImageView leftImage = null;
    private View leftFingerPanel = null;
    private boolean leftAnimCompleted = false;
    private boolean leftScanned = false;
    private int leftFingerIndex = -1;

    private Animation blinkingAnim = null;

    private boolean calcProcess = false;

    private Timer fingerVibrationTimer = null;
    private Timer fingerFilterTimer = null;
    /**
     * With a tick every 200 ms, every fifth tick (each 1000 ms) fills one preview, so slots 0, 1
     * and 2 fill at about 1 s, 2 s and 3 s.
     */
    private static final long FINGER_TIMER_DELAY = 200;
    private static final long FINGER_TIMER_MULTIPLIER = 5;

    /**
     * fingerFilterIndex is -1 while idle, which makes filterFinger a no-op, and counts filled
     * slots from 0 to 3 during a scan; fingerFilterMultiplierIndex counts ticks.
     */
    private int fingerFilterIndex = 0;
    private int fingerFilterMultiplierIndex = 0;

    private ImageView[] fingerPads = null;
    private ImageView[] fingerLeds = null;

    /**
     * The three arrays are parallel: one index picks a colour, mode and slice together, and since
     * indexes holds only 0 to 2, picks come from the first three entries.
     */
    private int[] filterColors = new int[]{Color.BLUE, Color.CYAN, Color.MAGENTA, Color.RED, Color.YELLOW};
    private PorterDuff.Mode[] filterModes = new PorterDuff.Mode[]{PorterDuff.Mode.MULTIPLY, PorterDuff.Mode.SRC_ATOP, PorterDuff.Mode.OVERLAY, PorterDuff.Mode.DST_IN, PorterDuff.Mode.DARKEN};
    private Helpers.BitmapSliceEnum[] filterSlices = new Helpers.BitmapSliceEnum[]{Helpers.BitmapSliceEnum.Centered, Helpers.BitmapSliceEnum.TopLeft, Helpers.BitmapSliceEnum.TopRight, Helpers.BitmapSliceEnum.BottomLeft, Helpers.BitmapSliceEnum.BottomRight};

    private static int[] fp_resources = new int[]{R.drawable.fp_01, R.drawable.fp_02, R.drawable.fp_03,
            R.drawable.fp_04, R.drawable.fp_05, R.drawable.fp_06, R.drawable.fp_07, R.drawable.fp_08,
            R.drawable.fp_09, R.drawable.fp_10, R.drawable.fp_11, R.drawable.fp_12, R.drawable.fp_13,
            R.drawable.fp_14, R.drawable.fp_15, R.drawable.fp_16, R.drawable.fp_17, R.drawable.fp_18,
            R.drawable.fp_19, R.drawable.fp_20, R.drawable.fp_21, R.drawable.fp_22, R.drawable.fp_23};

    /**
     * A permutation of 0 to 2, reshuffled on each press, that decides which filter set each
     * preview slot gets.
     */
    private int[] indexes = new int[]{0, 1, 2};

    private boolean wasResult = false;

    /**
     * Sets the index to -1 before stopping the timer, so a tick that still runs afterwards does
     * nothing.
     */
    private void clearState() {
        fingerFilterIndex = -1;
        fingerFilterMultiplierIndex = 0;
        if (fingerFilterTimer != null) {
            fingerFilterTimer.cancel();
        }
        fingerFilterTimer = null;
        for (ImageView i : fingerPads) {
            i.setImageResource(R.drawable.finger_preview_pad);
        }
        for (ImageView i : fingerLeds) {
            i.setImageResource(R.drawable.led_inactive_grey);
        }
        for (ImageView i : fingerPreviews) {
            i.setImageBitmap(null);
        }
    }

    /**
     * Runs on the filter timer's thread. Tick k, counting from 1, lights LED (k-1) mod 8, green
     * when the outcome's next value is Truth and red otherwise; over 15 ticks LEDs 0 to 7 light,
     * then 0 to 6 again.
     */
    private void filterFinger() {
        if (fingerFilterIndex >= 0) {
            // toggle leds
            runOnUiThread(new Runnable() {
                // Copied when the Runnable is built, because the counter is incremented right
                // after posting and may change before run executes.
                final int ledIndex = fingerFilterMultiplierIndex;

                @Override
                public void run() {
                    fingerLeds[ledIndex % fingerLeds.length].setImageResource(outcome.getNextOutcome() == DetectionOutcome.DetectionOutcomeEnum.Truth ? R.drawable.led_active_green : R.drawable.led_active_red_2);
                }
            });
            fingerFilterMultiplierIndex++;
            // on x iteration, filter fingerprint
            if (fingerFilterMultiplierIndex % FINGER_TIMER_MULTIPLIER == 0) {
                // On ticks 5, 10 and 15 the slot's filter set comes from the shuffled indexes:
                // with indexes {2, 0, 1}, slot 0 gets colour, mode and slice 2.
                final int colorIndex = indexes[fingerFilterIndex];
                runOnUiThread(new Runnable() {
                    // This field initializer runs while the Runnable is constructed, so filtering
                    // happens on the timer thread and only the finished bitmap is applied on the
                    // UI thread; it filters the same image shown in leftImage.
                    final Bitmap filteredBitmap = Helpers.filterBitmap(FingerTestActivity.this, fp_resources[leftFingerIndex], filterColors[colorIndex], filterModes[colorIndex], filterSlices[colorIndex]);

                    @Override
                    public void run() {
                        if (fingerFilterIndex >= fingerPreviews.length) {
                            fingerFilterIndex = 2;
                        }
                        fingerPreviews[fingerFilterIndex].setImageBitmap(filteredBitmap);
                        fingerPreviewsCovers[fingerFilterIndex].setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        fingerPads[fingerFilterIndex].setImageResource(R.drawable.finger_pad_active);
                        fingerFilterIndex++;
                        // Once the third slot fills the index is 3 and the timer stops, which also
                        // ends the LED changes.
                        if (fingerFilterIndex >= fingerPreviews.length && fingerFilterTimer != null) {
                            fingerFilterTimer.cancel();
                        }
                    }
                });
            }
        }
    }

    /**
     * Listeners are removed before each result animation is cleared, so no listener runs on the
     * reset views; then timers and scan animations stop, the panel takes touches again, and a
     * fresh outcome is read for the next scan.
     */
    private void resetState() {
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

        if (fingerVibrationTimer != null) {
            fingerVibrationTimer.cancel();
        }
        fingerVibrationTimer = null;
        if (leftBckPanelAnim != null) {
            leftBckPanelAnim.cancel();
        }

        if (leftBeamAnim != null) {
            leftBeamAnim.cancel();
        }
        leftFingerPanel.setClickable(true);
        leftFingerPanel.setEnabled(true);

        leftBeam.setVisibility(View.GONE);
        leftBeam.setImageBitmap(null);
        System.out.println("leftBeam - GONE");

        clearState();

        outcome = Helpers.getNextOutcome(PreferenceManager.getDefaultSharedPreferences(this));
    }

    @Override
    public void onBackPressed() {
        // When the result background is showing, back returns to a fresh scan instead of closing
        // the activity.
        if (resultBck.getVisibility() == View.VISIBLE) {
            wasResult = true;
            resetState();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this precedes
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_test);

        resultView = (ImageView) findViewById(R.id.result_image);
        resultView.setVisibility(View.INVISIBLE);
        resultBck = findViewById(R.id.result_bck);
        resultBck.setVisibility(View.INVISIBLE);
        resultText = findViewById(R.id.result_text);
        resultText.setVisibility(View.INVISIBLE);

        Helpers.setFont(this, new int[]{R.id.firstFingerLabel, R.id.scanning_text, R.id.fingerTitle1, R.id.fingerTitle2, R.id.result_text}, getString(R.string.app_font));

        outcome = Helpers.getNextOutcome(PreferenceManager.getDefaultSharedPreferences(this));

        fingerPreviews = new ImageView[]{(ImageView) findViewById(R.id.finger_preview_1), (ImageView) findViewById(R.id.finger_preview_2), (ImageView) findViewById(R.id.finger_preview_3)};

        fingerPreviewsCovers = new View[]{findViewById(R.id.finger_preview_cover_1), findViewById(R.id.finger_preview_cover_2), findViewById(R.id.finger_preview_cover_3)};

        fingerPads = new ImageView[]{(ImageView) findViewById(R.id.finger_pad_1), (ImageView) findViewById(R.id.finger_pad_2), (ImageView) findViewById(R.id.finger_pad_3)};

        fingerLeds = new ImageView[]{(ImageView) findViewById(R.id.led_0), (ImageView) findViewById(R.id.led_1), (ImageView) findViewById(R.id.led_2), (ImageView) findViewById(R.id.led_3), (ImageView) findViewById(R.id.led_4), (ImageView) findViewById(R.id.led_5), (ImageView) findViewById(R.id.led_6), (ImageView) findViewById(R.id.led_7)};

        // Must come after the three view arrays are assigned, since clearState loops over them.
        clearState();

        blinkingAnim = AnimationUtils.loadAnimation(FingerTestActivity.this, R.anim.anim_blink);

        leftBeam = (ImageView) findViewById(R.id.left_finger_beam);
        leftImage = (ImageView) findViewById(R.id.left_finger_image);
        leftFingerPanel = findViewById(R.id.left_overlay);
        leftFingerPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_DOWN starts a scan, and only while calcProcess is false; returning
                // true claims every touch on the panel.
                if (!calcProcess && event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        // Cancelling the earlier timer keeps a second press from leaving two
                        // vibrating.
                        if (fingerVibrationTimer != null) {
                            fingerVibrationTimer.cancel();
                        }

                        fingerVibrationTimer = new Timer();
                        fingerVibrationTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Vibrator v = (Vibrator) FingerTestActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                                // From 500 ms on, every 500 ms it plays: wait 0, buzz 66 ms, pause
                                // 33 ms, buzz 66 ms; -1 means the pattern does not repeat within
                                // one call.
                                v.vibrate(new long[]{0, 66, 33, 66}, -1);
                            }
                        }, 500, 500);

                        clearState();

                        // The same index feeds leftImage and every filtered preview.
                        leftFingerIndex = new Random().nextInt(fp_resources.length);

                        leftImage.setImageResource(fp_resources[leftFingerIndex]);

                        // Setting the index to 0 after clearState is what arms filterFinger, which
                        // ignores ticks while it is -1.
                        fingerFilterIndex = 0;
                        fingerFilterMultiplierIndex = 0;

                        Helpers.shuffleArray(indexes);

                        fingerFilterTimer = new Timer();
                        fingerFilterTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                filterFinger();
                            }
                        }, FINGER_TIMER_DELAY, FINGER_TIMER_DELAY);

                        // Keeps the width and shrinks the height from full to zero around a pivot
                        // at the parent's right and bottom edge; fill-after keeps the panel
                        // collapsed once it ends.
                        leftBckPanelAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
                        leftBckPanelAnim.setDuration(SCAN_ANIM_DURATION);
                        leftBckPanelAnim.setFillAfter(true);
                        leftBckPanelAnim.setFillBefore(true);
                        leftBckPanelAnim.setRepeatMode(Animation.REVERSE);
                        leftBckPanelAnim.setRepeatCount(0);
                        leftBckPanelAnim.setInterpolator(new LinearInterpolator());
                        final View panelView = findViewById(R.id.left_bck_panel);

                        leftAnimCompleted = false;
                        leftScanned = false;

                        panelView.setAnimation(leftBckPanelAnim);
                        panelView.startAnimation(leftBckPanelAnim);

                        leftBeam.setVisibility(View.VISIBLE);
                        leftBeam.setImageResource(R.drawable.scan_beam);
                        System.out.println("leftBeam - VISIBLE");

                        // Slides the beam down by twice finger_beam_height converted from dp to
                        // pixels, e.g. 40 gives 80 dp; without fill-after it jumps back when done,
                        // where onAnimationEnd also hides it.
                        leftBeamAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, Helpers.dipToPixels(FingerTestActivity.this, getResources().getInteger(R.integer.finger_beam_height)) * 2);
                        leftBeamAnim.setDuration(SCAN_ANIM_DURATION);
                        leftBeamAnim.setInterpolator(new LinearInterpolator());
                        leftBeamAnim.setFillAfter(false);
                        leftBeamAnim.setRepeatCount(0);
                        leftBeam.startAnimation(leftBeamAnim);
                        leftBeamAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                View txt = findViewById(R.id.scanning_text);
                                txt.setVisibility(View.VISIBLE);
                                txt.startAnimation(blinkingAnim);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                leftAnimCompleted = true;
                                leftBeam.setVisibility(View.GONE);
                                blinkingAnim.cancel();
                                View txt = findViewById(R.id.scanning_text);
                                txt.clearAnimation();
                                txt.setVisibility(View.INVISIBLE);
                                if (fingerVibrationTimer != null) {
                                    fingerVibrationTimer.cancel();
                                }
                                fingerVibrationTimer = null;
                                Helpers.animateResult(FingerTestActivity.this, outcome.getOutcome());
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FingerTestActivity.this);
                                Helpers.shiftOutcomes(prefs);
                            }
                        });
                    } catch (Exception ex) {
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A scan left before its beam ends would otherwise keep vibrating.
        if (fingerVibrationTimer != null) {
            fingerVibrationTimer.cancel();
        }
        // Nulling the field lets the null checks in resetState and onTouch skip a cancelled timer.
        fingerVibrationTimer = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
