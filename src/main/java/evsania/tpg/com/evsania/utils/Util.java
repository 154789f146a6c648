package evsania.tpg.com.evsania.utils;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Camera geometry helpers.
 */
@SuppressWarnings("deprecation")
public class Util {

    private static final double ASPECT_TOLERANCE = 0.05;
    /** Extra degrees beyond 45 needed before a new orientation is taken. */
    private static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * Maps the camera face space (-1000..1000 on both axes) to view coordinates.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation, int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    /**
     * The display rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The camera display orientation for the given display rotation.
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360; // compensate the mirror
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The size matching targetRatio whose height is closest to the display's smaller side; if
     * none matches the ratio, the closest height of all.
     */
    public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, double targetRatio) {
        if (sizes == null) {
            return null;
        }
        Point display = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(display);
        int targetHeight = Math.min(display.x, display.y);
        Camera.Size optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE && Math.abs(size.height - targetHeight) < minDiff) {
                optimal = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimal == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimal;
    }

    /**
     * Rounds the orientation to a multiple of 90, keeping the history until the device has
     * turned more than 45 + ORIENTATION_HYSTERESIS degrees away from it.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        int dist = Math.abs(orientation - orientationHistory);
        dist = Math.min(dist, 360 - dist);
        if (dist >= 45 + ORIENTATION_HYSTERESIS) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
