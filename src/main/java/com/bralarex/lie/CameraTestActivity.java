/*
 * Runs a face-scan screen on the old android.hardware.Camera API: a camera preview is drawn into a
 * TextureView, hardware face detection reports faces, and a FaceOverlayView on top draws them.
 * onCreate wires the views and listeners, and the camera is opened by initCamera once the texture
 * is available, after a runtime permission grant, or again in onResume after onPause released it.
 * Pressing start activates the overlay and blinks the LEDs. Each later detection of exactly one
 * face, at least FACE_SCAN_TIMEOUT apart, crops that face from a preview frame into the next
 * preview slot through processImageData. Filling the last slot shows the result, and resetState
 * puts the screen back for another scan. The orientation listener keeps mOrientation current, and
 * the crop mapping reads it.
 */
package com.bralarex.lie;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import evsania.tpg.com.evsania.CameraPreview;
import evsania.tpg.com.evsania.utils.Helpers;
import evsania.tpg.com.evsania.utils.Util;
import evsania.tpg.com.evsania.view.FaceOverlayView;

/**
 * The whole activity uses the old android.hardware.Camera API, whose classes are deprecated, so
 * those warnings are suppressed for the class.
 */
@SuppressWarnings("deprecation")
public class CameraTestActivity extends Activity implements SurfaceHolder.Callback {

  public static final String TAG = CameraTestActivity.class.getSimpleName();

  /**
   * Fraction of the face rectangle's width and height added on each side before cropping. For
   * example, a 200-pixel-wide face gains 20 pixels left and right, clamped to the frame.
   */
  private static final float SNAPSHOT_MARGIN = 0.1f;
  private static final long PREVIEW_INTERVAL = 200;
  /**
   * Minimum milliseconds between two captures while a scan is active, measured against lastFaceTS.
   */
  private static final long FACE_SCAN_TIMEOUT = 1333;
  private CameraPreview mView;
  private ImageButton cameraStartButton = null;
  private ImageButton cameraSwitchButton = null;
  private ImageView[] previewImages = null;
  private View[] previewImagesCovers = null;
  private TextView faceStatus = null;
  private TextView detectionStatus = null;
  private Camera mCamera;
  private TextureView mTextureView;
  private int mDisplayRotation;
  private int mDisplayOrientation;
  private OrientationEventListener mOrientationEventListener;
  // View to draw a face box in
  private FaceOverlayView mFaceView;
  // Last detected faces
  private Camera.Face[] mFaces;
  // Last captured orientation
  private int mOrientation;
  private int mOrientationCompensation;
  private final Camera.ErrorCallback mErrorCallback = new Camera.ErrorCallback() {
    @Override
    public void onError(int error, Camera camera) {
    }
  };
  private ImageButton buttonSettings;
  private ImageButton buttonAppList;
  /**
   * Time of the last capture, or of pressing start, so the first capture of a scan comes at least
   * FACE_SCAN_TIMEOUT after the press.
   */
  private long lastFaceTS = 0;
  /**
   * Preview size chosen in initCamera; processImageData reads raw NV21 frames with these
   * dimensions, so they must match the size actually set on the camera.
   */
  private int orgPreviewWidth;
  private int orgPreviewHeight;

  /**
   * Called for each face-detection result. It updates the overlay, drives the start button and
   * status text, and triggers a capture when a scan is active and enough time has passed.
   */
  private Camera.FaceDetectionListener faceDetectionListener = new Camera.FaceDetectionListener() {
    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
      Log.d("onFaceDetection", "Number of Faces:" + faces.length);
      // Update the view now!
      mFaceView.setFaces(faces);

      // Only a single face counts. With zero or several faces, a status is shown and the start
      // button stays enabled only while a scan runs, so the user can still stop it.
      if (faces.length == 1) {
        cameraStartButton.setEnabled(true);
        if (mFaceView.isActive()) {
          faceStatus.setVisibility(View.GONE);
        } else {
          // While a result is on screen, resultActive keeps status messages from covering it.
          if (!resultActive) {
            faceStatus.setVisibility(View.VISIBLE);
            faceStatus.setText(R.id.btnStart5);
          }
        }

        // Example: start pressed at t=10000 sets lastFaceTS to 10000. A face at 11000 is skipped,
        // and one at 11400 (past 11333) is captured, moving lastFaceTS to 11400, so the next
        // capture waits until after 12733.
        if (mFaceView.isActive() && System.currentTimeMillis() > lastFaceTS + FACE_SCAN_TIMEOUT) {
          lastFaceTS = System.currentTimeMillis();
          // processImageData reads selectedFace, so it is set before either capture path runs.
          selectedFace = faces[0].rect;
          // A buffered frame is used once and cleared. Otherwise a one-shot callback handles the
          // next preview frame, which arrives after this listener has returned.
          if (frameData != null) {
            processImageData(frameData);
            frameData = null;
          } else {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
              @Override
              public void onPreviewFrame(byte[] data, Camera camera) {
                processImageData(data);
              }
            });
          }

          // A 50 ms vibration marks each capture.
          Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
          v.vibrate(50);
        }
      } else {
        cameraStartButton.setEnabled(mFaceView.isActive());
        if (!resultActive) {
          faceStatus.setVisibility(View.VISIBLE);
          faceStatus.setText(faces.length == 0 ? R.id.btnCeshuan : R.id.btnChenggu);
        }
      }
    }
  };
  /**
   * Face rectangle from the last triggering detection, in the camera driver's -1000..1000
   * coordinate space; processImageData maps it to pixels.
   */
  private Rect selectedFace = null;
  /**
   * Index of the next preview slot to fill. Start and resetState reset it to 0, and
   * processImageData wraps it by the slot count.
   */
  private int activePreviewIndex = 0;
  private View resultBck = null;
  private View resultText = null;
  private boolean wasResult = false;
  private Timer ledsTimer = null;
  private ImageView[] cameraLeds = null;
  private int ledsIdx = 0;
  private byte[] frameData = null;
  /**
   * True from the final capture of a scan until resetState; the face listener then leaves
   * faceStatus alone.
   */
  private boolean resultActive = false;
  private RelativeLayout cameraViewContainer = null;
  private ImageView resultView = null;

  /**
   * Set by getActiveCameraId. It decides the mirroring in processImageData, rotateBitmap and the
   * overlay.
   */
  private boolean isFrontFacing = false;

  private SharedPreferences prefs = null;
  /**
   * Request code for the camera permission; onRequestPermissionsResult answers only results
   * carrying this code.
   */
  private final int CAMERA_PERMISSION_REQUEST;
  private long previewTS = System.currentTimeMillis();
  private Camera.Size previewSize = null;
  private boolean faceDetectionFailedMsgShown = false;

  public CameraTestActivity() {
    CAMERA_PERMISSION_REQUEST = 38532;
  }

  /*
   * Method to properly configure the camera.
   */
  private void configureCamera(int width, int height) {
    Camera.Parameters parameters = mCamera.getParameters();

    // set the preview size
    setOptimalPreviewSize(parameters, width, height);
    // set autofocus
    setAutoFocus(parameters);
    // set parameters
    mCamera.setParameters(parameters);
  }

  /**
   * Returns the index of the first camera whose facing matches the stored preference (back by
   * default), setting isFrontFacing as a side effect. With fewer than two cameras, or no match, it
   * returns 0 and leaves isFrontFacing unchanged.
   */
  private int getActiveCameraId() {
    boolean useBackCamera = prefs.getBoolean("useBackCamera", true);
    Camera.CameraInfo info;
    if (Camera.getNumberOfCameras() >= 2) {
      for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
        info = new Camera.CameraInfo();
        Camera.getCameraInfo(i, info);

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && useBackCamera) {
          isFrontFacing = false;
          return i;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && !useBackCamera) {
          isFrontFacing = true;
          return i;
        }
      }
    }
    return 0;
  }

  /**
   * Picks the size whose width-to-height ratio is closest to 1.25, with the first entry as the
   * seed and ties keeping the earlier size. Example: 1920x1080 (1.78, off by 0.53) loses to
   * 640x480 (1.33, off by 0.08), and a 1280x1024 entry (exactly 1.25) would beat both. An empty
   * list gives 0x0.
   */
  private static Pair<Integer, Integer> getMaxSize(List<Camera.Size> sizes) {
    int maxWidth = 0;
    int maxHeight = 0;
    for (Camera.Size s : sizes) {
      if (maxWidth == 0) {
        maxWidth = s.width;
        maxHeight = s.height;
      } else {
        float ar = 1.25f;
        if (Math.abs(ar - (maxWidth / (float) maxHeight)) > Math.abs(ar - (s.width / (float) s.height))) {
          maxWidth = s.width;
          maxHeight = s.height;
        }
      }
    }
    return new Pair<>(maxWidth, maxHeight);
  }

  /**
   * Opens the camera, sets the preview size, focus and orientation, binds the texture, and starts
   * the preview. Face detection is started only after that, because the camera accepts it only
   * while a preview is running.
   */
  private void initCamera(SurfaceTexture surface, int cameraId) {
    mCamera = Camera.open(cameraId);
    try {
      Camera.Parameters params = mCamera.getParameters();
      Pair<Integer, Integer> maxSize = getMaxSize(params.getSupportedPreviewSizes());
      params.setPreviewSize(maxSize.first, maxSize.second);
      // The chosen size is remembered because processImageData needs the exact frame dimensions to
      // read the raw NV21 data.
      orgPreviewWidth = maxSize.first;
      orgPreviewHeight = maxSize.second;
      if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
      }

      mCamera.setParameters(params);
      setCameraDisplayOrientation(this, cameraId, mCamera);
      mCamera.setPreviewTexture(surface);
      mCamera.startPreview();

      mFaceView.setFrontFacing(isFrontFacing);

      mCamera.setFaceDetectionListener(faceDetectionListener);

      try {
        // If detection cannot start, the preview keeps running without it. A dialog is shown once
        // per activity instance, scheduled one second later on a timer thread and posted back to
        // the UI thread, since dialogs must be built there.
        mCamera.startFaceDetection();
      } catch (RuntimeException ex) {
        if (!faceDetectionFailedMsgShown) {
          faceDetectionFailedMsgShown = true;
          new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  new AlertDialog.Builder(CameraTestActivity.this)
                      .setIcon(android.R.drawable.ic_dialog_alert)
                      .setTitle(R.id.base_setting_text)
                      .setMessage(R.id.base_setting_indication)
                      .setPositiveButton(android.R.string.ok, null)
                      .show();
                }
              });
            }
          }, 1000);
        }
      }
    } catch (IOException e) {
      // Do nothing.
    }
  }

  /**
   * Counts cameras that face front or back; any two such cameras make switching possible, and the
   * switch button is hidden otherwise.
   */
  private boolean isCamSwitchActive() {
    if (Camera.getNumberOfCameras() >= 2) {
      int found = 0;
      for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(i, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
          found++;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
          found++;
        }
      }
      return found > 1;
    }
    return false;
  }

  /**
   * Turns one NV21 preview frame into a cropped, upright face image. It maps selectedFace into
   * frame pixels, widens it by the margin, compresses that region to JPEG at quality 80, then
   * decodes and rotates it by 90 degrees. The UI update fills the next preview slot and ends the
   * scan after the last slot.
   */
  private void processImageData(byte[] data) {
    YuvImage yuv = new YuvImage(data, ImageFormat.NV21, orgPreviewWidth, orgPreviewHeight, null);
    Matrix matrix = new Matrix();
    // Camera.Face rects use the driver's -1000..1000 space, so they have to be mapped into preview
    // pixels before the frame can be cropped.
    // The device orientation is applied in that centred space, so the rect stays inside the frame.
    Util.prepareMatrix(matrix, false, mOrientation, yuv.getWidth(), yuv.getHeight());
    if (isFrontFacing) {
      // preScale applies the horizontal flip before the prepared mapping, mirroring the driver
      // rectangle to match the front camera's mirrored coordinates.
      matrix.preScale(-1, 1);
    }
    RectF dstR = new RectF();
    dstR.set(selectedFace);
    matrix.mapRect(dstR);
    Rect faceRect = new Rect();
    // roundOut widens the float rectangle to the smallest integer rectangle that contains it.
    dstR.roundOut(faceRect);
    // Example: a 200x160 face gives mw=20 and mh=16, so left 100 becomes 80 and top 50 becomes 34,
    // unless clamping stops them at the frame edge.
    int mw = (int) (faceRect.width() * SNAPSHOT_MARGIN);
    int mh = (int) (faceRect.height() * SNAPSHOT_MARGIN);
    // Clamping keeps the crop inside the frame, which compressToJpeg requires of its rectangle.
    faceRect.set(Math.max(faceRect.left - mw, 0),
        Math.max(faceRect.top - mh, 0),
        Math.min(faceRect.right + mw, yuv.getWidth()),
        Math.min(faceRect.bottom + mh, yuv.getHeight()));
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    yuv.compressToJpeg(faceRect, 80, out);
    try {
      final byte[] jpegBytes = out.toByteArray();
      runOnUiThread(new Runnable() {

        // This field initializer runs when the Runnable is constructed, on the calling thread and
        // inside the try below. So decoding and rotating happen before posting, and only the view
        // updates run on the UI thread.
        final Bitmap faceRotated = rotateBitmap(BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length),
            90, isFrontFacing);

        @Override
        public void run() {

          // Computed before the index advances. With 4 slots, filling index 0 leaves 3 frames to
          // go, and filling index 3 leaves 0, which ends the scan.
          int remainingFrames = previewImages.length - activePreviewIndex - 1;
          previewImages[activePreviewIndex].setImageBitmap(faceRotated);
          // Each filled slot gets a half-transparent cover tinted with the overlay outcome's last
          // colour.
          previewImagesCovers[activePreviewIndex].setBackgroundColor(mFaceView.getOutcome().getLastColor());
          previewImagesCovers[activePreviewIndex].setAlpha(0.5f);
          activePreviewIndex = (activePreviewIndex + 1) % previewImages.length;
          if (remainingFrames > 0) {
            // The message is chosen by count, one format for more than one remaining frame and
            // another for exactly one, and both get the count and an extra string.
            detectionStatus.setText(
                String.format(
                    remainingFrames > 1 ? getString(R.id.btnLike) : getString(R.id.btnStart3),
                    remainingFrames,
                    getString(R.id.btnMagic)
                )
            );
          } else {
            // Last slot filled: the scan stops, the start button is locked, status texts are
            // hidden, the LED timer is stopped, and Helpers is handed the outcome for the result
            // and the default preferences for shiftOutcomes.
            mFaceView.setActive(false);
            cameraStartButton.setEnabled(false);
            cameraStartButton.setClickable(false);
            detectionStatus.setVisibility(View.GONE);
            faceStatus.setVisibility(View.GONE);
            resultActive = true;
            if (ledsTimer != null) {
              ledsTimer.cancel();
              ledsTimer = null;
            }

            Helpers.animateResult(CameraTestActivity.this, mFaceView.getOutcome().getOutcome());
            Helpers.shiftOutcomes(PreferenceManager.getDefaultSharedPreferences(CameraTestActivity.this));
          }
        }
      });
    } catch (Exception ex) {
      // Do nothing.
    }
  }

  /**
   * Returns the screen to its pre-scan state: grey LEDs, hidden result views, an enabled start
   * button, and empty, clear preview slots. It is called when back is pressed on a result and when
   * a running scan is stopped.
   */
  private void resetState() {
    for (ImageView cameraLed : cameraLeds) {
      cameraLed.setImageResource(evsania.tpg.com.evsania.R.drawable.led_inactive_grey);
    }
    if (resultView.getAnimation() != null) {
      // Listeners are detached before clearing, so nothing reacts to the cancelled result
      // animations.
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

    cameraStartButton.setEnabled(true);
    cameraStartButton.setClickable(true);
    cameraStartButton.setImageResource(com.funxl.policesiren.R.drawable.common_plus_signin_btn_icon_light_pressed);
    activePreviewIndex = 0;
    for (int i = 0; i < previewImages.length; i++) {
      previewImages[i].setImageBitmap(null);
      previewImagesCovers[i].setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
      previewImagesCovers[i].setAlpha(0.0f);
    }
    // A fresh outcome is loaded from the default preferences for the next scan.
    mFaceView.setOutcome(Helpers.getNextOutcome(PreferenceManager.getDefaultSharedPreferences(this)));
    detectionStatus.setVisibility(View.GONE);
    resultActive = false;
    faceStatus.setVisibility(View.VISIBLE);
    faceStatus.setText(R.id.btnCeshuan);
    cameraSwitchButton.setEnabled(true);
  }

  /**
   * Returns a new bitmap rotated by the given degrees. The front-camera flip is prepended, so it
   * mirrors the source horizontally before the rotation, and filtering smooths the result.
   */
  public static Bitmap rotateBitmap(Bitmap bitmap, float rotation, boolean isFrontFacing) {
    Matrix matrix = new Matrix();
    matrix.postRotate(rotation);
    if (isFrontFacing) {
      matrix.preScale(-1, 1);
    }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  /**
   * Chooses continuous-video focus whenever the device reports an autofocus feature.
   */
  private void setAutoFocus(Camera.Parameters parameters) {
    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
      parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }
  }

  /*
   * Determine the display's rotation and set its orientation accordingly.
   */
  public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {

    android.hardware.Camera.CameraInfo info = new Camera.CameraInfo();
    int degrees;
    android.hardware.Camera.getCameraInfo(cameraId, info);
    WindowManager windowManager = activity.getWindowManager();
    Display display = windowManager.getDefaultDisplay();
    int rotation = display.getRotation();
    switch (rotation) {
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      default:
        degrees = 0;
    }

    int previewRotation;
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

      // frame display
      previewRotation = (info.orientation + degrees) % 360;

      // mirror image display
      previewRotation = (360 - previewRotation) % 360;
    } else {

      // back-facing
      previewRotation = (info.orientation - degrees + 360) % 360;
    }

    camera.setDisplayOrientation(previewRotation);
    Camera.Parameters parameters = camera.getParameters();
    parameters.setRotation(previewRotation);
    camera.setParameters(parameters);

  }

  /*
   * Set the display's orientation variables
   */
  private void setDisplayOrientation() {
    // Get Display's Rotation Value using Helper Method
    mDisplayRotation = Util.getDisplayRotation(CameraTestActivity.this);
    // The display rotation is stored, converted through Util into an orientation, and passed to
    // the overlay so its face boxes line up with the preview.
    mDisplayOrientation = Util.getDisplayOrientation(mDisplayRotation, 0);

    // Make a Call to the FaceOverlayView Set Display Orientation
    if (mFaceView != null) {
      mFaceView.setDisplayOrientation(mDisplayOrientation);
    }
  }

  /*
   * Set the camera error call back
   */
  private void setErrorCallback() {
    mCamera.setErrorCallback(mErrorCallback);
  }

  /*
   * Provided an optimal preview size
   */
  private void setOptimalPreviewSize(Camera.Parameters cameraParameters, int width, int height) {
    List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
    previewSize = Util.getOptimalPreviewSize(this, previewSizes, width / height);
    cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
  }

  /**
   * The old camera is stopped and released before the new one is opened, since a camera device can
   * be held by one open client at a time. The new camera reuses the existing texture, and
   * initCamera replaces mCamera.
   */
  private void switchCamera(int cameraId) {
    if (mCamera != null) {
      mCamera.stopPreview();
      mCamera.release();
    }

    initCamera(mTextureView.getSurfaceTexture(), cameraId);
  }

  /**
   * Scales the texture so the preview fills the view without distortion. Preview dimensions are
   * swapped at display rotation 0 or 180, since the sensor frame is landscape. The axis needing
   * stretch is chosen by comparing ratios, and translation then re-centres the scaled view.
   */
  private void updateTextureMatrix(int width, int height) {
    Display display = getWindowManager().getDefaultDisplay();
    boolean isRotated = display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180;
    if (display.getRotation() == Surface.ROTATION_90) {

    }
    if (display.getRotation() == Surface.ROTATION_270) {

    }

    int previewWidth = orgPreviewWidth;
    int previewHeight = orgPreviewHeight;
    if (isRotated) {
      previewWidth = orgPreviewHeight;
      previewHeight = orgPreviewWidth;
    }

    final float sx, sy;
    int viewRatio = width / height;
    int cameraRatio = previewWidth / previewHeight;
    if (viewRatio > cameraRatio) {
      sx = height / previewHeight;
      sy = 1f;
    } else {
      sx = 1f;
      sy = width / previewWidth;
    }
    Matrix matrix = new Matrix();

    matrix.setScale(sx, sy);

    mTextureView.setTransform(matrix);

    mTextureView.setTranslationX((width - sx * width) / 2f);
    mTextureView.setTranslationY((height - sy * height) / 2f);
  }

  /**
   * While a result is showing, back clears it and stays on the screen. Otherwise it leaves
   * normally. The LED timer is stopped in both cases.
   */
  @Override
  public void onBackPressed() {
    if (ledsTimer != null) {
      ledsTimer.cancel();
      ledsTimer = null;
    }
    if (resultBck.getVisibility() == View.VISIBLE) {
      wasResult = true;
      resetState();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before setContentView adds content.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(com.funxl.policesiren.R.layout.activity_main);

    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    Helpers.setFont(this, new int[]{
        R.string.np_number_picker_increment_scroll_mode,
        R.string.our_apps,
        R.string.saved,
        R.string.tt_comment_score,
        R.string.scanning
    }, getString(R.id.base_list));
    ((TextView) findViewById(R.string.np_number_picker_increment_scroll_mode)).setTextColor(0xFFFFFFFF);
    ((TextView) findViewById(R.string.our_apps)).setTextColor(0xFFFFFFFF);
    ((TextView) findViewById(R.string.saved)).setTextColor(0xFFFFFFFF);
    ((TextView) findViewById(R.string.scanning)).setTextColor(0xFFFFFFFF);
    ((TextView) findViewById(R.string.tt_comment_score)).setTextColor(0xFFCC0000);

    // The LED indicators cycled by the timer during a scan; resetState turns them grey again.
    cameraLeds = new ImageView[]{
        (ImageView) findViewById(R.string.tt_appdownloader_wifi_required_body),
        (ImageView) findViewById(R.string.tt_appdownloader_wifi_required_title),
        (ImageView) findViewById(R.string.tt_application_detail),
        (ImageView) findViewById(R.string.tt_auto_play_cancel_text),
        (ImageView) findViewById(R.string.tt_cancel),
        (ImageView) findViewById(R.string.tt_change_other),
        (ImageView) findViewById(R.string.tt_click_replay),
        (ImageView) findViewById(R.string.tt_comment_num),
    };

    for (ImageView cameraLed : cameraLeds) {
      cameraLed.setImageResource(evsania.tpg.com.evsania.R.drawable.led_inactive_grey);
    }

    cameraStartButton = (ImageButton) findViewById(R.string.sdk);
    // Toggles a scan. Starting activates the overlay, disables camera switching, shows the frame
    // count and starts the LEDs. Stopping resets everything through resetState.
    cameraStartButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activePreviewIndex = 0;
        if (!mFaceView.isActive()) {
          cameraStartButton.setImageResource(com.funxl.policesiren.R.drawable.common_plus_signin_btn_text_dark_normal);

          // Stamping the time now delays the first capture by FACE_SCAN_TIMEOUT after the press.
          lastFaceTS = System.currentTimeMillis();
          mFaceView.setActive(true);

          cameraSwitchButton.setEnabled(false);

          detectionStatus.setText(String.format(getString(R.id.btnLike), previewImages.length, getResources().getString(R.id.btnMagic)));
          detectionStatus.setVisibility(View.VISIBLE);
          // A daemon timer ticks every 150 ms after a 150 ms delay and posts to the UI thread,
          // which sets the next LED to a random green or red. ledsIdx is never reset, so each scan
          // continues from where the last one stopped.
          ledsTimer = new Timer(true);
          ledsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              CameraTestActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  cameraLeds[ledsIdx].setImageResource(new Random().nextBoolean() ?
                      evsania.tpg.com.evsania.R.drawable.led_active_green :
                      evsania.tpg.com.evsania.R.drawable.led_active_red_2);
                  ledsIdx = (ledsIdx + 1) % cameraLeds.length;
                }
              });
            }
          }, 150, 150);
        } else {

          cameraStartButton.setImageResource(com.funxl.policesiren.R.drawable.common_plus_signin_btn_icon_light_pressed);
          mFaceView.setActive(false);
          cameraStartButton.setEnabled(false);
          resetState();
          if (ledsTimer != null) {
            ledsTimer.cancel();
            ledsTimer = null;
          }
        }
      }
    });
    // Stays disabled until the face listener sees exactly one face.
    cameraStartButton.setEnabled(false);

    cameraSwitchButton = (ImageButton) findViewById(R.string.remove_finger);
    if (!isCamSwitchActive()) {
      cameraSwitchButton.setVisibility(View.GONE);
    } else {
      cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The choice is stored in preferences, so it also applies on the next launch, and the
          // camera index is then resolved from the new value.
          boolean useBackCamera = !prefs.getBoolean("useBackCamera", true);
          prefs.edit().putBoolean("useBackCamera", useBackCamera).apply();
          switchCamera(getActiveCameraId());
        }
      });
    }

    cameraViewContainer = (RelativeLayout) findViewById(R.string.police);
    previewImages = new ImageView[]{
        (ImageView) findViewById(R.string.sdk_url),
        (ImageView) findViewById(R.string.secondcolor),
        (ImageView) findViewById(R.string.select_answers_mode),
        (ImageView) findViewById(R.string.settings)};

    previewImagesCovers = new View[]{
        findViewById(R.string.search_menu_title),
        findViewById(R.string.select),
        findViewById(R.string.select_next_answers),
        findViewById(R.string.single_sample)};

    faceStatus = (TextView) findViewById(R.string.saved);
    detectionStatus = (TextView) findViewById(R.string.scanning);
    detectionStatus.setVisibility(View.GONE);

    mTextureView = (TextureView) findViewById(R.string.random);
    // The camera opens once the texture exists. On Android M and later, a missing permission is
    // requested first, and the camera is opened in onRequestPermissionsResult.
    mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initCamera(surface, getActiveCameraId());
          } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                CAMERA_PERMISSION_REQUEST);
          }
        } else {
          initCamera(surface, getActiveCameraId());
        }
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mCamera != null) {
          mCamera.stopPreview();
          mCamera.release();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself after the camera
        // has let go of it.
        return true;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surface) {

      }
    });
    // The overlay is created in code and added over the camera container at full size.
    mFaceView = new FaceOverlayView(this);
    // Display orientation needs the permission already granted; otherwise
    // onRequestPermissionsResult sets it after the grant.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        setDisplayOrientation();
      }
    } else {
      setDisplayOrientation();
    }
    mFaceView.setOutcome(Helpers.getNextOutcome(PreferenceManager.getDefaultSharedPreferences(this)));
    cameraViewContainer.addView(mFaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    resultView = (ImageView) findViewById(R.string.tt_common_download_app_detail);
    resultView.setVisibility(View.INVISIBLE);
    resultBck = findViewById(R.string.tt_comment_num_backup);
    resultBck.setVisibility(View.INVISIBLE);
    resultText = findViewById(R.string.tt_comment_score);
    resultText.setVisibility(View.INVISIBLE);
    // Keeps mOrientation current for the crop mapping in processImageData.
    mOrientationEventListener = new SimpleOrientationEventListener(this);
    mOrientationEventListener.enable();
  }

  @Override
  protected void onDestroy() {

    super.onDestroy();
    // The LED timer is cancelled here as well, in case the screen is destroyed mid-scan.
    if (ledsTimer != null) {
      ledsTimer.cancel();
      ledsTimer = null;
    }
  }

  /*
   * Called as part of the activity lifecycle when an activity is going into
   * the background, but has not (yet) been killed.
   */
  @Override
  protected void onPause() {
    mOrientationEventListener.disable();
    // The camera is released for other apps while this screen is away; onResume opens it again.
    if (mCamera != null) {
      mCamera.stopPreview();
      mCamera.release();
      mCamera = null;
    }
    super.onPause();
  }

  /*
   * Called after onCreate has finished.
   */
  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // An empty results array or a denial closes the screen after a toast. A grant sets orientation
    // and opens the camera on the texture, which is already available because the request came
    // from onSurfaceTextureAvailable.
    if (requestCode == CAMERA_PERMISSION_REQUEST) {
      // An empty results array, as when the request is interrupted, is no grant either.
      if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(this, R.id.button_cam_switch, Toast.LENGTH_LONG).show();
        finish();
      } else {
        setDisplayOrientation();
        initCamera(mTextureView.getSurfaceTexture(), getActiveCameraId());
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /*
   * Called when the Activity returns from an out of focus state.
   */
  @Override
  protected void onResume() {
    mOrientationEventListener.enable();
    super.onResume();
    // Reopens the camera released in onPause, but only once the texture is ready and the
    // permission is held; otherwise onSurfaceTextureAvailable or the permission result does it.
    if (mCamera == null && mTextureView.isAvailable()
        && checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
      initCamera(mTextureView.getSurfaceTexture(), getActiveCameraId());
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Copies mView's preview size into the previewSize field and passes it on to the overlay.
    previewSize = mView.getPreviewSize();
    mFaceView.setPreviewSize(previewSize);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Starts face detection and binds the preview to this holder. If detection fails, the same
    // one-time delayed dialog as in initCamera is shown.
    if (Camera.getNumberOfCameras() >= 1) {
      if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
        // set the Face Detection Listener
        mCamera.setFaceDetectionListener(faceDetectionListener);

        // Start the Face Detection
        try {
          mCamera.startFaceDetection();
          try {
            mCamera.setPreviewDisplay(holder);
          } catch (Exception e) {
            Log.e(TAG, "Could not preview the image.", e);
          }
        } catch (RuntimeException ex) {
          if (!faceDetectionFailedMsgShown) {
            faceDetectionFailedMsgShown = true;
            new Timer().schedule(new TimerTask() {
              @Override
              public void run() {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    new AlertDialog.Builder(CameraTestActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.id.base_setting_text)
                        .setMessage(R.id.base_setting_indication)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                  }
                });
              }
            }, 1000);
          }
        }
      }
    }
  }

  /*
   * Called when the holder is destroyed
   */
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Callbacks are cleared before release, so none of them run against a released camera, and
    // mCamera is nulled so onResume can open a new one.
    if (Camera.getNumberOfCameras() >= 1) {
      mCamera.setPreviewCallback(null);
      mCamera.setFaceDetectionListener(null);
      mCamera.setErrorCallback(null);
      mCamera.release();
      mCamera = null;
    }
  }

  /**
   * Turns raw sensor degrees into a compensation angle for the overlay and pushes it only when the
   * value changes.
   */
  private class SimpleOrientationEventListener extends OrientationEventListener {

    public SimpleOrientationEventListener(Context context) {
      super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onOrientationChanged(int orientation) {
      // Reported when the device lies close to flat; the last known orientation is kept.
      if (orientation == ORIENTATION_UNKNOWN) {
        return;
      }
      // Util.roundOrientation is given the previous value along with the new reading, and the
      // result is stored for processImageData.
      mOrientation = Util.roundOrientation(orientation, mOrientation);
      // When the screen is unlocked, display rotation may change. Always
      // calculate the up-to-date orientationCompensation.
      int orientationCompensation = mOrientation + Util.getDisplayRotation(CameraTestActivity.this);
      if (mOrientationCompensation != orientationCompensation) {
        mOrientationCompensation = orientationCompensation;
        mFaceView.setOrientation(mOrientationCompensation);
      }
    }
  }
}
