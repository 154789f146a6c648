/*
 * Draws a stroked box over each face the camera reports, mapping the camera's face coordinates
 * into view pixels through Util.prepareMatrix with the mirror flag, display orientation and view
 * size, then turning for the device orientation. Only setFaces triggers a redraw; the other
 * setters just store values that the next face update uses. While active, each box takes the next
 * sample from the DetectionOutcome, so colours flicker while leaning to the verdict, and an
 * outcome has to be set before active is turned on; otherwise boxes are white.
 */
package evsania.tpg.com.evsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.View;

import evsania.tpg.com.evsania.utils.DetectionOutcome;
import evsania.tpg.com.evsania.utils.Helpers;
import evsania.tpg.com.evsania.utils.Util;

/**
 * Drawn over the camera preview: a box round each detected face. While a scan is active each
 * box takes its colour from the outcome sequence.
 */
@SuppressWarnings("deprecation")
public class FaceOverlayView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Camera.Face[] faces;
    private Camera.Size previewSize;
    private int displayOrientation;
    private int orientation;
    private boolean frontFacing;
    private boolean active;
    private DetectionOutcome outcome;

    public FaceOverlayView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dip wide whatever the screen density.
        paint.setStrokeWidth(Helpers.dipToPixels(context, 3));
    }

    public void setFaces(Camera.Face[] faces) {
        this.faces = faces;
        // Each face update from the camera redraws the overlay.
        invalidate();
    }

    public void setPreviewSize(Camera.Size previewSize) {
        this.previewSize = previewSize;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setFrontFacing(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public DetectionOutcome getOutcome() {
        return outcome;
    }

    public void setOutcome(DetectionOutcome outcome) {
        this.outcome = outcome;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (faces == null || faces.length == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        Util.prepareMatrix(matrix, frontFacing, displayOrientation, getWidth(), getHeight());
        canvas.save();
        // The matrix turns the boxes by the device orientation while the canvas is turned back by
        // the same angle; restore later undoes the canvas turn.
        matrix.postRotate(orientation);
        canvas.rotate(-orientation);
        RectF rect = new RectF();
        for (Camera.Face face : faces) {
            if (active) {
                // One sample per face per draw, so the sequence moves on with every redraw.
                outcome.getNextOutcome();
                paint.setColor(outcome.getLastColor());
            } else {
                paint.setColor(Color.WHITE);
            }
            // Face rectangles are in the camera's -1000..1000 space until the matrix maps them.
            rect.set(face.rect);
            matrix.mapRect(rect);
            canvas.drawRect(rect, paint);
        }
        canvas.restore();
    }
}
