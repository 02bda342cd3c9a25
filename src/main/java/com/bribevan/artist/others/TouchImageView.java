/*
 * Pinch gestures go to a ScaleGestureDetector, whose onScale calls zoom. zoom switches the view to
 * matrix mode, scales around the pinch focus and clamps the scale between 1 and MAX_SCALE.
 * One-finger moves translate the same matrix while zoomed. keepInView runs after each change so
 * the image never drifts off screen, and returning to scale 1 hands display back to FIT_CENTER.
 */
package com.bribevan.artist.others;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView the user can pinch to zoom (up to MAX_SCALE) and drag while zoomed. At scale 1 it
 * shows the image fit-centered, as a plain ImageView does.
 */
public class TouchImageView extends AppCompatImageView {

    static final float MAX_SCALE = 4f;

    ScaleGestureDetector scaleDetector;
    Matrix matrix = new Matrix();
    /**
     * Current zoom relative to the fit-centered image; 1 means unzoomed.
     */
    float scale = 1f;
    /**
     * The last touch position, used to turn each move into a drag offset.
     */
    float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the last scale event, so zoom multiplies it
                // into scale.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * A new image starts unzoomed.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        scale = 1f;
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so it can report whether a pinch is in progress.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger drags the zoomed image; two fingers are the pinch.
                if (scale > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left down becomes the drag point.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void zoom(float factor, float focusX, float focusY) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The matrix is rebuilt from the fit-centered placement each time zooming starts from 1,
        // so no earlier drag or zoom carries over.
        if (scale == 1f) {
            // Start from the fit-centered placement the view showed so far.
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            setScaleType(ScaleType.MATRIX);
        }
        // At scale 2 with factor 3 the product 6 is clamped to 4, and the matrix is scaled by 4 /
        // 2 = 2 around the focus point.
        float newScale = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
        matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        // Zooming back out to 1 hands display back to FIT_CENTER, which ignores the matrix.
        if (scale == 1f) {
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        keepInView();
        setImageMatrix(matrix);
    }

    /**
     * Centers the image on an axis where it is smaller than the view, and otherwise leaves no gap
     * at its edges.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        if (rect.width() <= getWidth()) {
            // With a view 1000 wide and the image mapped to 800 wide starting at x = 50, dx is
            // (1000 - 800) / 2 - 50 = 50, which centers it. An image mapped wider than the view
            // with its left edge at 20 gets dx = -20 instead.
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }
}
