/*
 * Runs a lie-detector style test screen. The camera, with the torch on where a flash exists, feeds
 * preview frames to a static callback. From each frame's color averages the callback decides
 * whether the lens is covered and estimates a beat rate shown in beatRateText. A timer thread
 * plays back prerecorded heart samples from a raw resource into three plot series, colored by the
 * outcome that Helpers supplies, and shows status prompts from the covered or uncovered state.
 * Lifting the finger after enough covered time calls calcResults, which runs a scanning-beam
 * animation and then shows the stored outcome. The order is onCreate, then onResume with its
 * permission check, then init, which opens the camera and starts sampling; onPause releases the
 * camera, and back on a result calls resetState for another run.
 */
package com.bralarex.lie;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import evsania.tpg.com.evsania.utils.ColorStats;
import evsania.tpg.com.evsania.utils.DetectionOutcome;
import evsania.tpg.com.evsania.utils.Helpers;
import evsania.tpg.com.evsania.utils.ImageProcessing;

/**
 * Static fields hold the camera and beat-detection state that the static preview callback reads
 * and writes on the camera's callback thread. Instance fields hold views, the plot series and the
 * sampling timer.
 */
public class HeartTestActivity extends Activity {
    /**
     * Red, green and blue averages of the last processed frame, replaced on each frame; the
     * every-tenth-frame check reads its green and blue values.
     */
    static ColorStats colorStats;

    @Override
    public void onBackPressed() {
        // A visible result background means a result is on screen, so back starts a new run
        // through resetState instead of leaving the activity.
        if (this.resultBck.getVisibility() == View.VISIBLE) {
            this.wasResult = true;
            resetState();
        } else {
            super.onBackPressed();
        }
    }

    private XYPlot heartDataPlot1 = null;
    /**
     * All three series stay the same length and share the x axis. Each sample is written to
     * exactly one of them with null in the other two, so the line is green for Truth, red for Lie
     * and blue for anything else.
     */
    private SimpleXYSeries heartDataSeries = null;
    private SimpleXYSeries heartDataSeriesLie = null;
    private SimpleXYSeries heartDataSeriesNeutral = null;

    private TextView statusText = null;
    private View heartScanningBeam1;
    private ImageView resultView;
    private View resultBck, resultText;
    /**
     * Eight indicator images that init's sampling timer lights one at a time; onCreate and
     * resetState turn them all grey.
     */
    private ImageView[] heartLeds;
    private boolean wasResult = false;
    private int ledsIdx = 0;
    /**
     * Counts sampling cycles down to the next vibration. It gets a new random value in onCreate,
     * onResume and resetState and after each buzz.
     */
    private int samplingVibrateRate = -1;

    private Timer samplingTimer = null;
    /**
     * True while a run is sampling; calcResults clears it, so each run gets only one scan and one
     * result.
     */
    private boolean active = false;

    /**
     * Prerecorded waveform that processSample reads in a loop through lastSampleIndex.
     */
    private List<Double> heartData = new ArrayList<>();
    /**
     * Multiplier on SAMPLE_PER_CYCLE, jittered once in loadSampleData.
     */
    private double rate = 1;

    private int lastSampleIndex = 0;
    /**
     * Set by processSample once the finger has stayed on long enough; the next failed measurement,
     * meaning the finger was lifted, then calls calcResults.
     */
    private boolean readyForDetection = false;

    private DetectionOutcome outcome;

    private static final int HEART_DATA_RANGE_MAX = 1000;
    private static final int HEART_DATA_RANGE_MIN = -100;

    private static final int SAMPLE_PER_CYCLE = 15;

    /**
     * Timer period in ms. At rate 1 this adds 15 samples every 75 ms, about 200 per second, so the
     * 1024-point window shows about 5 s of data.
     */
    private static final long SAMPLING_RATE = 75;
    /**
     * After the last failed check, the first 3200 ms show "callibrating" and the next 3200 ms show
     * "collecting". A result can be triggered only after 6400 ms of good frames.
     */
    private static final long MIN_DETECTION_TIME = 3200; //ms
    private static final long MIN_CALLIBRATION_TIME = 3200; //ms
    private static final long SCAN_ANIM_DURATION = 2000; // ms
    private static final long FAIL_RECOVER_TIME = 1500; // ms
    private static final int averageArraySize = 4;
    private static final int beatsArraySize = 3;
    private static final int SAMPLES_SIZE = 1024;

    enum STATE {ACTIVE, NOT_ACTIVE}

    private static int averageIndex = 0;
    /**
     * Ring buffer of the last four frame red averages. Zero entries count as empty, so the running
     * average uses only filled slots.
     */
    private static final int averageArray[] = new int[averageArraySize];
    private static TextView beatRateText;
    private static STATE currentState = STATE.NOT_ACTIVE;
    private static int beatsIndex = 0;
    /**
     * Ring buffer of the last three beat rates, averaged the same way before display.
     */
    private static final int beatsArray[] = new int[beatsArraySize];
    /**
     * Beats counted since startTime; both are reset at each rate update and whenever the callback
     * is idle.
     */
    private static double beats = 0;
    private static long startTime = 0;
    /**
     * Frame counter; the color check runs on frames 0, 10, 20 and so on.
     */
    static int fpsCnt = 0;

    /**
     * Only one frame is processed at a time: a frame that arrives while another is in progress is
     * dropped, not queued.
     */
    private static final AtomicBoolean processing = new AtomicBoolean(false);


    static Activity context = null;

    /**
     * Result of the last color check: 0 for a covered lens, otherwise the frame's green average.
     * It is 100 while the callback is idle.
     */
    private static int failGreenCnt = 100;

    public static STATE getCurrent() {
        return currentState;
    }

    private final int CAMERA_PERMISSION_REQUEST = 38533;
    /**
     * Makes initCamera open the camera only once; disableHeartMeasurement clears it so the camera
     * can be reopened after a pause.
     */
    private boolean cameraInited = false;
    /**
     * Set by init; before that the preview callback only resets the counters.
     */
    private static boolean started = false;
    private static Object cameraSyncObject = new Object();
    /**
     * Set when the camera is released, so a frame callback already running skips its work.
     */
    private static boolean released = false;


    /**
     * {@link android.hardware.Camera} object
     */
    private static Camera camera = null;

    /**
     * {@link android.view.SurfaceHolder} object
     */
    private SurfaceHolder surface_holder = null;

    /**
     * {@link android.view.SurfaceHolder.Callback} object
     */
    private SurfaceHolder.Callback sh_callback = null;


    /**
     * Method for finding smallest camera preview size
     */
    private static Camera.Size getSmallestPreviewSize(int width, int height, Camera.Parameters parameters) {
        // Keeps the smallest-area supported size that fits within width by height in both
        // dimensions; on a tie the first one listed wins. Example: with bounds 640x480 and
        // supported sizes 640x480, 320x240 and 176x144, the areas 307200, 76800 and 25344 leave
        // 176x144. Returns null when no size fits.
        Camera.Size result = null;

        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;

                    if (newArea < resultArea) result = size;
                }
            }
        }

        return result;
    }

    /**
     * Times of the last frame whose red average fell below or rose above the running average.
     */
    private static long lastBeatActiveTS = 0;
    private static long lastBeatInactiveTS = System.currentTimeMillis();
    private static boolean beatDetected;


    /**
     * Time of the last failed color check; processSample measures the calibrating and collecting
     * phases from it.
     */
    private static long lastFailTS = 0;
    /**
     * {@link android.hardware.Camera.PreviewCallback} object
     */
    private static Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // Frames are analysed only after init has set started and while a camera is open;
            // otherwise the else branch keeps the counters cleared.
            if (started && !pause && camera != null) {
                // Transform NV21 bytes to red, green, blue
                if (processing.compareAndSet(false, true)) {
                    synchronized (cam){
                        if (!released) {
                            Camera.Size previewSize = cam.getParameters().getPreviewSize();
                            // Red average used for beat detection. The frame is decoded a second
                            // time to fill colorStats with all three averages.
                            final int avgVal = ImageProcessing.decodeYUV420SPtoRedAvg(data.clone(), previewSize.width, previewSize.height).getAvgRed();
                            colorStats = ImageProcessing.decodeYUV420SPtoRedAvg(data.clone(), previewSize.width, previewSize.height);
                            double time = (System.currentTimeMillis() - startTime) / 1000D;
                            // Since && binds before ||, a frame counts when its red average is
                            // neither 0 nor 255, or once 3 s have passed since startTime.
                            // Saturated frames are therefore skipped only during the first three
                            // seconds.
                            if ((avgVal != 0 && avgVal != 255 || time >= 3)) {
                                // Average of the nonzero ring-buffer entries. It is taken before
                                // the current frame is stored, so each frame is compared with the
                                // previous four.
                                int avg = 0;
                                int cnt = 0;
                                for (int i = 0; i < averageArray.length; i++) {
                                    if (averageArray[i] > 0) {
                                        avg += averageArray[i];
                                        cnt++;
                                    }
                                }
                                if (fpsCnt++ % 10 == 0) {

                                    // A covered lens under the torch gives low green and blue with
                                    // some red. Example: red 180, green 20 and blue 15 pass and
                                    // set 0, while green 60 fails and sets 60.
                                    if (colorStats.getAvgGreen() <= 40 && colorStats.getAvgBlue() <= 40 && colorStats.getAvgRed() >= 8) {
                                        //good
                                        failGreenCnt = 0;
                                    } else {
                                        //check if correct data:
                                        failGreenCnt = colorStats.getAvgGreen();
                                    }

                                    // A failing frame fails only when its green is above 1. So
                                    // green 0 with blue 60 leaves failGreenCnt at 0 and counts as
                                    // a success. The flag is only updated on every tenth frame.
                                    measurmentFailed = failGreenCnt > 1;
                                    if (measurmentFailed) {
                                        lastFailTS = System.currentTimeMillis();
                                    }

                                    Log.d(
                                            "HeartTestActivity",
                                            "Stats: " + colorStats.toString()
                                    );


                                }

                                // Integer average, or 0 while the buffer is empty, so the first
                                // usable frame is classified NOT_ACTIVE.
                                final int average = (cnt > 0 ? (avg / cnt) : 0);

                                // A frame exactly equal to the average keeps the previous state.
                                STATE status = currentState;
                                if (avgVal < average) {
                                    status = STATE.ACTIVE;
                                    beatDetected = true;
                                    lastBeatActiveTS = System.currentTimeMillis();
                                } else if (avgVal > average) {
                                    status = STATE.NOT_ACTIVE;
                                    lastBeatInactiveTS = System.currentTimeMillis();
                                    beatDetected = false;
                                }


                                // The index wraps before the write, so it always stays in 0..3.
                                if (averageIndex == averageArraySize)
                                    averageIndex = 0;
                                averageArray[averageIndex++] = avgVal;

                                // Transitioned from one state to another; each change into ACTIVE
                                // is one beat.
                                if (status != currentState) {
                                    currentState = status;
                                    if (status == STATE.ACTIVE) beats++;
                                }

                                // every 10 second update beat rate

                                if (time >= 10) {
                                    // Example: 12 beats over 10.0 s gives (12 / 10.0) * 60 = 72
                                    // bpm.
                                    int beatRate = (int) ((beats / time) * 60);
                                    if (beatsIndex == beatsArraySize)
                                        beatsIndex = 0;
                                    beatsArray[beatsIndex++] = beatRate;
                                    avg = 0;
                                    cnt = 0;
                                    for (int i = 0; i < beatsArray.length; i++) {
                                        if (beatsArray[i] > 0) {
                                            avg += beatsArray[i];
                                            cnt++;
                                        }
                                    }
                                    // Averages with up to two earlier nonzero rates in integer
                                    // arithmetic; for example 72, 80 and 76 give 76.
                                    beatRate = (cnt > 0 ? (avg / cnt) : 0);
                                    beatRateText.setText(String.valueOf(beatRate));
                                    // Restarting the window makes each rate cover only about the
                                    // last 10 s.
                                    startTime = System.currentTimeMillis();
                                    beats = 0;
                                }
                            }
                            processing.set(false);
                        }
                    }
                }
            } else {
                // While idle, the counters stay at zero and failure is forced, so processSample
                // keeps asking the user to cover the camera.
                startTime = System.currentTimeMillis();
                beats = 0;
                processing.set(false);

                measurmentFailed = true;
                failGreenCnt = 100;
            }
        }
    };

    private static boolean waitForNext = true;
    private static Object waitForNextObject = new Object();
    private static boolean createCalled = true;
    /**
     * Written by the preview callback and read by the sampling timer thread. It starts true, so
     * the first cycles plot zeros and show the cover prompt.
     */
    private static boolean measurmentFailed = true;
    private static Object waitObject = new Object();
    private static boolean pause = false;


    /**
     * Fetches the surface holder only once but registers a new callback on every call. On the
     * first run it opens the camera now and starts the preview 250 ms later from a Timer thread.
     * When surfaceCreated fires afterwards, cameraInited is already set and initCamera returns at
     * once.
     */
    private void initHeartBeatMeter(boolean firstRun) {
        // The 'surface' which will be used for drawing camera preview frames
        SurfaceView cameraSurfaceView = (SurfaceView) findViewById(R.id.cameraSurfaceView);
        cameraSurfaceView.setVisibility(View.VISIBLE);

        if (surface_holder == null) {
            surface_holder = cameraSurfaceView.getHolder();
            // Push buffers are the surface type the old camera preview needs; newer Android
            // versions set this by itself and ignore the call.
            surface_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        sh_callback = my_callback();
        surface_holder.addCallback(sh_callback);

        if(firstRun) {
            initCamera(surface_holder);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (HeartTestActivity.camera != null) {
                        HeartTestActivity.camera.startPreview();
                    }
                }
            }, 250);

        }


    }

    /**
     * Restarts the preview on each surface change and opens the camera on surface creation. On
     * destruction it unregisters itself and releases the camera, so the next created surface needs
     * a new callback.
     */
    SurfaceHolder.Callback my_callback() {
        return new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (HeartTestActivity.camera != null)
                    HeartTestActivity.camera.startPreview();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                initCamera(holder);

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                holder.removeCallback(this);

                if (HeartTestActivity.camera != null) {
                    HeartTestActivity.camera.stopPreview();
                    HeartTestActivity.camera.setPreviewCallback(null);
                    // Release and null together, so later callbacks and initCamera see that no
                    // camera is open.
                    HeartTestActivity.camera.release();
                    HeartTestActivity.camera = null;
                }
                createCalled = false;
            }

        };
    }



    /**
     * Clearing cameraInited first lets the next initCamera reopen the camera. The released flag is
     * set before camera is nulled, so a frame callback that is still running skips its work.
     */
    private void disableHeartMeasurement() {


        cameraInited = false;

        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            released = true;
            camera = null;
        }
        // Lets the screen turn off again; onResume adds the flag back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Called once from onCreate, so heartData holds one copy of the recording.
     */
    private void loadSampleData() {

        // Adds a uniform draw from -0.5 to 0.5, giving a rate from 0.5 to 1.5. Example: 1 + 0.3 =
        // 1.3, so i < 19.5 runs 20 samples per cycle.
        rate += new Random().nextDouble() - 0.5;

        BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.heart_25s_clear)));
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                // Lines starting with '#' are comments; any other line that does not parse as a
                // double is dropped.
                if (!line.startsWith("#")) {
                    try {
                        heartData.add(Double.parseDouble(line));
                    } catch (NumberFormatException e) { /* ignore */ }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_test);

        heartLeds = new ImageView[8];
        heartLeds[0] = (ImageView) findViewById(R.id.led_0);
        heartLeds[1] = (ImageView) findViewById(R.id.led_1);
        heartLeds[2] = (ImageView) findViewById(R.id.led_2);
        heartLeds[3] = (ImageView) findViewById(R.id.led_3);
        heartLeds[4] = (ImageView) findViewById(R.id.led_4);
        heartLeds[5] = (ImageView) findViewById(R.id.led_5);
        heartLeds[6] = (ImageView) findViewById(R.id.led_6);
        heartLeds[7] = (ImageView) findViewById(R.id.led_7);

        for (ImageView ledInactivePart : heartLeds) {
            ledInactivePart.setImageResource(R.drawable.led_inactive_grey);
        }

        Helpers.setFont(this, new int[]{R.id.status_text, R.id.heartTitle1, R.id.heartTitle2, R.id.result_text}, getString(R.string.app_font));

        resultView = (ImageView) findViewById(R.id.result_image);
        resultView.setVisibility(View.INVISIBLE);

        resultBck = findViewById(R.id.result_bck);
        resultBck.setVisibility(View.INVISIBLE);

        resultText = findViewById(R.id.result_text);
        resultText.setVisibility(View.INVISIBLE);


        // The outcome shown at the end of this run comes from default shared preferences;
        // resetState fetches a new one for each later run.
        outcome = Helpers.getNextOutcome(PreferenceManager.getDefaultSharedPreferences(this));

        heartScanningBeam1 = findViewById(R.id.heart_plot_scanning_beam_1);

        beatRateText = (TextView) findViewById(R.id.beatRateText);

        heartDataPlot1 = (XYPlot) findViewById(R.id.heart_data_plot_1);

        removeFreeSpaceFromPlot(heartDataPlot1);
        // Fixed y bounds, so the plot does not rescale as samples scroll through.
        heartDataPlot1.setRangeBoundaries(HEART_DATA_RANGE_MIN, HEART_DATA_RANGE_MAX, BoundaryMode.FIXED);

        loadSampleData();

        heartDataSeries = new SimpleXYSeries("Heart data");
        // With implicit x values the x coordinate is the point index, so dropping the first point
        // moves the whole line one step left.
        heartDataSeries.useImplicitXVals();
        heartDataSeriesLie = new SimpleXYSeries("Heart data");
        heartDataSeriesLie.useImplicitXVals();
        heartDataSeriesNeutral = new SimpleXYSeries("Heart data");
        heartDataSeriesNeutral.useImplicitXVals();

        statusText = (TextView) findViewById(R.id.status_text);
        statusText.setText(R.string.cover_camera);


        // init plot series
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                heartDataPlot1.addSeries(heartDataSeries, new LineAndPointFormatter(Color.rgb(0, 200, 0), 0, 0, null));
                heartDataPlot1.addSeries(heartDataSeriesLie, new LineAndPointFormatter(Color.rgb(200, 0, 0), 0, 0, null));
                heartDataPlot1.addSeries(heartDataSeriesNeutral, new LineAndPointFormatter(Color.rgb(0, 0, 200), 0, 0, null));
                cleanPlot();
            }
        }, 50);

        // The first buzz comes after 3 to 7 sampling cycles.
        samplingVibrateRate = new Random().nextInt(5) + 3;

    }

    @Override
    protected void onDestroy() {
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        Helpers.unbindDrawables(rootView);

        if (samplingTimer != null) {
            samplingTimer.cancel();
        }
        // The static field would otherwise keep this screen's views alive.
        beatRateText = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera on every pause; onResume goes through init again to reopen it.
        disableHeartMeasurement();
    }

    /**
     * Puts a message in the result view at 32 sp.
     */
    private void showInstruction(String message) {
        TextView resultText = (TextView) findViewById(R.id.result_text);
        resultText.setText(message);
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32L);
    }

    /**
     * Puts the "calculating" text back at 42 sp.
     */
    private void resetResult() {
        TextView resultText = (TextView) findViewById(R.id.result_text);
        resultText.setText(R.string.calculating);
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42L);
    }

    /**
     * Removes labels, legend, title, margins, padding, backgrounds and grid colors, so the graph
     * area fills the whole view and only the series lines are drawn.
     */
    private void removeFreeSpaceFromPlot(XYPlot plot) {
        plot.setRangeLabel(null);
        plot.getRangeLabelWidget().setHeight(0);
        plot.getRangeLabelWidget().setPadding(0, 0, 0, 0);
        plot.getRangeLabelWidget().setMargins(0, 0, 0, 0);
        plot.getGraphWidget().setMarginLeft(0);
        plot.getGraphWidget().setPaddingLeft(0);
        plot.getLegendWidget().setSize(new SizeMetrics(0, SizeLayoutType.ABSOLUTE, 0, SizeLayoutType.ABSOLUTE));
        plot.getRangeLabelWidget().setSize(new SizeMetrics(0, SizeLayoutType.ABSOLUTE, 0, SizeLayoutType.ABSOLUTE));
        plot.getDomainLabelWidget().setSize(new SizeMetrics(0, SizeLayoutType.ABSOLUTE, 0, SizeLayoutType.ABSOLUTE));

        XYGraphWidget graphWidget = plot.getGraphWidget();
        graphWidget.setSize(new SizeMetrics(0, SizeLayoutType.FILL, 0, SizeLayoutType.FILL));
        graphWidget.position(0, XLayoutStyle.ABSOLUTE_FROM_LEFT, 0, YLayoutStyle.ABSOLUTE_FROM_TOP);

        plot.setPlotMargins(0, 0, 0, 0);
        plot.setPlotPadding(0, 0, 0, 0);
        plot.setDomainLabelWidget(null);
        plot.setRangeLabelWidget(null);

        plot.setBackgroundPaint(null);
        plot.getGraphWidget().setBackgroundPaint(null);
        plot.getGraphWidget().setGridBackgroundPaint(null);
        plot.setBorderPaint(null);

        plot.getGraphWidget().setDomainLabelWidth(0);
        plot.getGraphWidget().setRangeLabelWidth(0);
        plot.getGraphWidget().setDomainLabelPaint(null);
        plot.getGraphWidget().setDomainOriginLabelPaint(null);
        plot.getGraphWidget().setRangeLabelPaint(null);
        plot.getGraphWidget().setRangeOriginLabelPaint(null);
        plot.getGraphWidget().setDomainOriginLinePaint(null);
        plot.getGraphWidget().setRangeOriginLinePaint(null);

        plot.getLayoutManager().remove(plot.getTitleWidget());

        plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getRangeSubGridLinePaint().setColor(Color.TRANSPARENT);

        plot.getLayoutManager().remove(plot.getLegendWidget());
        plot.getLayoutManager().remove(plot.getDomainLabelWidget());
        plot.getLayoutManager().remove(plot.getRangeLabelWidget());

        plot.getGraphWidget().setCursorPosition(-1, -1);
    }


    /**
     * Moves the beam across the plot, centered on a 12 dp inset at each end. Example: with a 40 px
     * beam, a 1000 px plot and 36 px for 12 dp, it goes from x = 16 to x = 944 over 2 s. Both
     * widths are 0 before layout.
     */
    private void startScanning1() {
        heartScanningBeam1.setVisibility(View.VISIBLE);

        System.out.println("leftBeam - VISIBLE");


        TranslateAnimation animation = new TranslateAnimation(-heartScanningBeam1.getWidth() / 2 + Helpers.dipToPixels(this, 12), heartDataPlot1.getWidth() - heartScanningBeam1.getWidth() / 2 - Helpers.dipToPixels(this, 12), 0.0f, 0.0f);
        animation.setDuration(SCAN_ANIM_DURATION);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(false);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                heartScanningBeam1.setVisibility(View.GONE);

                // Shows the outcome chosen for this run. The stored outcome list is then shifted,
                // so the next run gets the next one.
                Helpers.animateResult(HeartTestActivity.this, outcome.getOutcome());
                Helpers.shiftOutcomes(PreferenceManager.getDefaultSharedPreferences(HeartTestActivity.this));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        heartScanningBeam1.startAnimation(animation);
    }



    /**
     * Empties the series and refills them with Gaussian noise near 0, a flat, slightly jittered
     * line.
     */
    private void cleanPlot() {
        // clear plots
        while (heartDataSeries.size() > 0) heartDataSeries.removeFirst();
        while (heartDataSeriesLie.size() > 0) heartDataSeriesLie.removeFirst();
        while (heartDataSeriesNeutral.size() > 0) heartDataSeriesNeutral.removeFirst();

        // init with random data
        for (int i = 0; i <= SAMPLES_SIZE; i++) {
            heartDataSeries.addLast(null, new Random().nextGaussian());
            heartDataSeriesLie.addLast(null, new Random().nextGaussian());
            heartDataSeriesNeutral.addLast(null, new Random().nextGaussian());
        }

        heartDataSeries.removeFirst();
        heartDataSeriesLie.removeFirst();
        heartDataSeriesNeutral.removeFirst();
        heartDataPlot1.postInvalidate();
    }

    /**
     * Runs on the sampling timer thread. It appends about rate * 15 samples, sets the status text
     * for the covered or lifted finger, and, once detection is ready, schedules calcResults when
     * the finger is lifted.
     */
    private void processSample() {
        // generate sample data
        DetectionOutcome.DetectionOutcomeEnum sampleGroup = outcome.getNextOutcome();

        final Random rand = new Random();

        for (int i = 0; i < rate * SAMPLE_PER_CYCLE; i++) {
            // The modulo wraps the read around the recording while lastSampleIndex keeps growing.
            double c = heartData.get((lastSampleIndex++) % heartData.size());
            // Scales the recorded value by about 1 ± 0.07 and adds noise with a standard deviation
            // of 25. Example: c = 400 with draws 0.5 and -1 gives 400 * 1.035 - 25 = 389.
            double sample = c * (rand.nextGaussian() * 0.07 + 1) + rand.nextGaussian() * 25;

            if (measurmentFailed) {
                // The finger was lifted after detection was ready. calcResults may be posted once
                // per remaining sample, but its active check lets only the first one start a
                // result.
                if (readyForDetection) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            calcResults();
                        }
                    });
                } else {
                    // Without a covered lens the line drops to a flat blue zero.
                    sample = 0;
                    sampleGroup = DetectionOutcome.DetectionOutcomeEnum.NonConclusive;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusText.setText(R.string.cover_camera);
                        }
                    });
                }
            } else {
                // Example: if the last failure was at time t, the text reads "callibrating" until
                // t + 3.2 s and "collecting" until t + 6.4 s; after that it says to remove the
                // finger and detection is ready.
                if (lastFailTS + MIN_CALLIBRATION_TIME > System.currentTimeMillis()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusText.setText(R.string.callibrating);
                        }
                    });
                } else if (lastFailTS + MIN_CALLIBRATION_TIME + MIN_DETECTION_TIME > System.currentTimeMillis()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusText.setText(R.string.collecting);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusText.setText(R.string.remove_finger);
                        }
                    });
                    readyForDetection = true;
                }
            }

            // plot as truth
            if (sampleGroup == DetectionOutcome.DetectionOutcomeEnum.Truth) {
                heartDataSeries.addLast(null, sample);
                heartDataSeriesLie.addLast(null, null);
                heartDataSeriesNeutral.addLast(null, null);
            }
            // plot as lie
            else if (sampleGroup == DetectionOutcome.DetectionOutcomeEnum.Lie) {
                heartDataSeries.addLast(null, null);
                heartDataSeriesLie.addLast(null, sample);
                heartDataSeriesNeutral.addLast(null, null);
            }
            // non-conclusive
            else {
                heartDataSeries.addLast(null, null);
                heartDataSeriesLie.addLast(null, null);
                heartDataSeriesNeutral.addLast(null, sample);
            }

            // Dropping the oldest point keeps 1024 points and scrolls the line.
            heartDataSeries.removeFirst();
            heartDataSeriesLie.removeFirst();
            heartDataSeriesNeutral.removeFirst();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                heartDataPlot1.invalidate();
            }
        });
    }

    /**
     * Brings the screen back to its pre-run state and starts a new sampling run with a new
     * outcome. Unlike init, this timer does not light the LEDs. Detection stays off until the
     * finger has been held through both phases again.
     */
    private void resetState() {
        samplingVibrateRate = new Random().nextInt(5) + 3;

        for (ImageView ledInactivePart : heartLeds) {
            ledInactivePart.setImageResource(R.drawable.led_inactive_grey);
        }

        // The listener is removed before clearing, so the cleared result animations make no more
        // callbacks.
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

        cleanPlot();

        if (samplingTimer != null) samplingTimer.cancel();
        samplingTimer = new Timer(true);
        // Daemon timer: the first cycle runs after 225 ms, then one runs every 75 ms.
        samplingTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                processSample();

                if (!measurmentFailed) {
                    samplingVibrateRate--;
                    if (samplingVibrateRate == 0) {
                        // After each buzz the next one comes 3 to 52 cycles later.
                        samplingVibrateRate = new Random().nextInt(50) + 3;
                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
                    }
                }
            }
        }, 3 * SAMPLING_RATE, SAMPLING_RATE);

        readyForDetection = false;

        active = true;
        outcome = Helpers.getNextOutcome(PreferenceManager.getDefaultSharedPreferences(this));

    }


    /**
     * Stops sampling and starts the scan animation, whose end shows the result. The active flag
     * makes repeated calls do nothing until resetState sets it again.
     */
    private void calcResults() {
        readyForDetection = false;

        if (active) {
            active = false;
            if (samplingTimer != null) {
                samplingTimer.cancel();
                samplingTimer = null;
            }

            startScanning1();
        }

    }


    /**
     * Runs on the UI thread, so the surface and camera setup happen there. Setting started turns
     * on frame analysis, the plot restarts from noise, and a new sampling timer replaces any
     * earlier one.
     */
    private void init() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                active = true;
                HeartTestActivity.started = true;
                cleanPlot();

                initHeartBeatMeter(true);

                if (samplingTimer != null) {
                    samplingTimer.cancel();
                }
                samplingTimer = new Timer(true);
                samplingTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        processSample();

                        if (!measurmentFailed) {
                            samplingVibrateRate--;
                            if (samplingVibrateRate == 0) {
                                // The next buzz comes 5 to 16 cycles later, and each buzz lights
                                // the next LED.
                                samplingVibrateRate = new Random().nextInt(12) + 5;
                                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        heartLeds[ledsIdx].setImageResource(
                                                new Random().nextBoolean() ?
                                                        R.drawable.led_active_green : R.drawable.led_active_red_2);
                                        // After led_7 the index wraps to led_0 and repaints the
                                        // LEDs in turn.
                                        ledsIdx = (ledsIdx + 1) % heartLeds.length;
                                    }
                                });
                            }
                        }
                    }
                }, 3 * SAMPLING_RATE, SAMPLING_RATE);

            }
        });
    }

    @Override
    protected void onResume() {
        // The first buzz of this run comes after 3 to 5 cycles.
        samplingVibrateRate = new Random().nextInt(3) + 3;

        super.onResume();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The explanation dialog is shown only while the camera permission is missing. Sampling
        // then starts from its button or from the permission result, and at once when the
        // permission is already held.
        if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            init();
        } else {
            final MyBackDialog myBackDialog = SevenUtils.showPre(HeartTestActivity.this,
                    "该功能需要相机权限, 进入会调用相机的前置摄像头，从而把图像显示在屏幕上。", "申请权限");
            // On Android 6.0 and later the button requests the permission unless it is already
            // held; on older versions install-time permissions apply and init runs at once. The
            // dialog closes in either case.
            myBackDialog.mTvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    CAMERA_PERMISSION_REQUEST);

                        } else
                            init();
                    } else
                        init();

                    myBackDialog.cancel();
                }
            });
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty result array, which Android delivers when the request is interrupted, is
            // no grant either.
            if (grantResults.length == 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Without the camera the screen cannot work, so the user is told and the activity
                // closes.
                Toast.makeText(HeartTestActivity.this, R.string.camera_permission_fail, Toast.LENGTH_LONG).show();
                finish();
            } else {
                init();
            }
        }


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    //Camera

    /**
     * Method for initializing camera
     */
    private void initCamera(SurfaceHolder surface_holder) {
        // Opens and configures the camera only while cameraInited is false. Preview frames start
        // going to the static previewCallback as soon as the preview starts.
        if (!cameraInited) {
            released = false;
            cameraInited = true;

            // Open default camera
            camera = Camera.open();


            if (camera != null) {

                // Portrait orientation
                camera.setDisplayOrientation(90);

                // Set camera parameters
                Camera.Parameters camera_params = camera.getParameters();

                // Torch mode keeps the flash lit for the whole preview.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
                    camera_params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                // Read preview fps range
                int[] range = new int[2];

                camera_params.getPreviewFpsRange(range);

                // Configure minimal preview size for better performance
                Camera.Size previewSize = camera_params.getPreviewSize();

                // Bounded by the current preview size, so the smallest supported size no larger
                // than it is used, which keeps frame decoding cheap.
                Camera.Size smallestPreviewSize = getSmallestPreviewSize(previewSize.width, previewSize.height, camera_params);

                camera_params.setPreviewSize(smallestPreviewSize.width, smallestPreviewSize.height);

                try {
                    camera.setParameters(camera_params);

                    // Beat timing counts from the moment the camera is configured.
                    startTime = System.currentTimeMillis();

                    camera.setPreviewDisplay(surface_holder);
                    camera.setPreviewCallback(previewCallback);
                } catch (Exception e) {
                    // On failure the camera is released and nulled. cameraInited stays true, so
                    // initCamera does not retry until disableHeartMeasurement clears it.
                    camera.setPreviewCallback(null);
                    camera.release();
                    released = true;
                    camera = null;
                }
            } else {
                // No camera was opened, so no frames arrive and the measurement state is never
                // updated from the camera.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HeartTestActivity.this, getString(R.string.missing_camera), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }


}
