/*
 * Holds one camera preview size and returns it through a single getter.
 */
package evsania.tpg.com.evsania;

import android.hardware.Camera;

/**
 * Holds the camera preview size.
 */
@SuppressWarnings("deprecation")
public class CameraPreview {

    private Camera.Size previewSize;

    public Camera.Size getPreviewSize() {
        return previewSize;
    }
}
