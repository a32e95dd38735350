/*
 * Image view whose picture the user can move, pinch-scale and rotate by editing an image matrix.
 * On first touch it saves the current matrix and the start point. Each move rebuilds the matrix
 * from that saved copy plus the gesture so far: one finger translates, while two scale about their
 * midpoint and rotate about the view centre. The result is applied with setImageMatrix after every
 * event, which relies on the MATRIX scale type set in each constructor.
 */
package com.fast.tenyearschallenge;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class TouchImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    /**
     * DRAG after the first finger goes down, ZOOM once a second finger lands more than 10 pixels
     * away, and NONE after any finger lifts, so the remaining finger no longer drags.
     */
    private int mode = NONE;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private PointF start = new PointF();
    private PointF mid = new PointF();

    /**
     * Finger spacing when the second finger went down; the current spacing divided by it gives the
     * scale.
     */
    private float oldDist = 1f;
    private float startRotation = 0f;
    private float newRot = 0f;
    private float[] lastEvent = null;

    private ScaleGestureDetector mScaleDetector;
    private float mScaleValue = 1.0f;



    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);

    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);

    }

    public TouchImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TouchImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                lastEvent=null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            // The 10-pixel floor keeps a near-zero spacing from becoming the divisor for scale;
            // with closer fingers the mode stays DRAG.
            oldDist = spacing(event);
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                startRotation = rotation(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:

            case MotionEvent.ACTION_UP:
                mode=NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // The matrix is reset to the saved copy on each move, so offsets are totals
                    // from touch-down rather than summed steps: dragging 30 pixels right and then
                    // 10 back left leaves a net 20.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM && event.getPointerCount() == 2) {
                    float newDist = spacing(event);
                    matrix.set(savedMatrix);
                    if (newDist > 10f) {
                        // Example: fingers 100 pixels apart at pointer-down and 150 apart now give
                        // scale 1.5 about the midpoint.
                        float scale = (newDist / oldDist);
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                    if (lastEvent != null) {
                        // Rotate around the view centre by the change in finger angle
                        newRot = rotation(event);
                        float r = newRot - startRotation;
                        matrix.postRotate(r, getMeasuredWidth() / 2, getMeasuredHeight() / 2);

                    }
                }

                break;
        }
        setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Multiplies the detector's factors into mScaleValue and replaces the whole matrix with a
        // pure scale of that total, dropping any translation or rotation.
        mScaleValue *= detector.getScaleFactor();
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.setScale(mScaleValue, mScaleValue);
        setImageMatrix(matrix);

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Angle in degrees of the line from the second pointer to the first, between -180 and 180 as
     * atan2 gives it.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
