/*
 * An ImageView that fits its drawable to the view, then lets the user drag it and pinch-zoom
 * between minZoom and maxZoom. All movement goes into one Matrix: onMeasure sets the
 * fit-and-center transform, the touch listener adds pans and ScaleListener adds scales. After each
 * change fixTranslation pulls the image back so it fills the view on an axis where it overflows
 * and stays inside the view on an axis where it fits.
 */
package com.obdetro.kavalansos.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class TouchImageView extends ImageView {

    Matrix matrix;
    /**
     * 0 means idle, 1 means dragging after ACTION_DOWN, and 2 means pinching once the scale
     * detector begins.
     */
    int touchMode = 0;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    float minZoom = 1f;
    float maxZoom = 3f;
    float currentZoom = 1f;
    /**
     * The displayed image size at zoom 1, set by onMeasure; times currentZoom it gives the current
     * on-screen size.
     */
    protected float contentWidth;
    protected float contentHeight;
    int viewWidth;
    /**
     * Holds the last measured height, which onMeasure compares with both dimensions.
     */
    int lastSize;
    int viewHeight;
    ScaleGestureDetector scaleDetector;
    float[] values;


    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context)
    {
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        values = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The scale detector sees every event first, so a pinch can switch touchMode to 2
                // and stop drag handling.
                scaleDetector.onTouchEvent(event);
                PointF curr = new PointF(event.getX(), event.getY());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(curr);
                        startTouch.set(lastTouch);
                        touchMode = 1;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (touchMode == 1) {
                            float deltaX = curr.x - lastTouch.x;
                            float deltaY = curr.y - lastTouch.y;
                            // Pan is dropped on any axis where the zoomed image fits the view, so
                            // a fitted image moves only along the axis that overflows.
                            float fixTransX = deltaIfOverflow(deltaX, viewWidth, contentWidth * currentZoom);
                            float fixTransY = deltaIfOverflow(deltaY, viewHeight, contentHeight * currentZoom);
                            matrix.postTranslate(fixTransX, fixTransY);

                            fixTranslation();
                            lastTouch.set(curr.x, curr.y);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        int xDiff = (int) Math.abs(curr.x - startTouch.x);
                        int yDiff = (int) Math.abs(curr.y - startTouch.y);
                        // Less than 3 pixels of travel on both axes from the down point counts as
                        // a tap and fires the click listener.
                        if (xDiff < 3 && yDiff < 3)
                        {
                            performClick();
                        }
                        break;

                    // Lifting one finger of a pinch ends dragging, so the finger still down does
                    // not pan.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        break;
                }

                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    void fixTranslation() {
        matrix.getValues(values);
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];

        float fixTransX = computeTranslation(transX, viewWidth, contentWidth * currentZoom);
        float fixTransY = computeTranslation(transY, viewHeight, contentHeight * currentZoom);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    float deltaIfOverflow(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize)
            return 0;
        return delta;
    }

    /**
     * Returns the shift that brings trans into its allowed range, or 0 if it is already inside.
     * For fitting content the range is 0 to the spare space; for overflowing content it is
     * viewSize minus contentSize up to 0. With a 1000 px view and 1500 px content the range is
     * -500 to 0, so trans -600 returns 100.
     */
    float computeTranslation(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Stops when either dimension is zero or when both equal lastSize; otherwise the fit below
        // runs again while the image is unzoomed.
        if (lastSize == viewWidth && lastSize == viewHeight || viewWidth == 0 || viewHeight == 0)
            return;

        
        lastSize = viewHeight;

        // Only fit the image while it isn't zoomed, resetting the matrix would lose the zoom
        if (currentZoom == 1f) {

            Drawable drawable = getDrawable();
            if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
                return;     // nothing to measure

            int bmWidth =  drawable.getIntrinsicWidth();
            int bmHeight = drawable.getIntrinsicHeight();

            Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

            // The smaller ratio keeps the whole image visible. A 2000x1000 image in a 1080x1920
            // view gives ratios 0.54 and 1.92, so scale 0.54; it shows at 1080x540 with 690 px
            // above and below, and the content size becomes 1080 by 540.
            float scaleX = (float) viewWidth / (float) bmWidth;
            float scaleY = (float) viewHeight / (float) bmHeight;
            float scale = Math.min(scaleX, scaleY);
        
        
            matrix.setScale(scale, scale);

            // Center the image
        
            float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
            float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
            redundantYSpace /= (float) 2;
            redundantXSpace /= (float) 2;

            matrix.postTranslate(redundantXSpace, redundantYSpace);

            contentWidth = viewWidth - (2 * redundantXSpace);
            contentHeight = viewHeight - (2 * redundantYSpace);

            setImageMatrix(matrix);
        }
        fixTranslation();

    }


    /**
     * The new value is not checked against minZoom and takes effect on the next pinch step.
     */
    public void setMaxZoom(float max)
    {
        maxZoom = max;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Zoom is clamped and the factor recomputed so the matrix lands exactly on the limit.
            // At 2.8, a factor of 1.2 would give 3.36, so zoom becomes 3 and the factor 3/2.8,
            // about 1.07.
            float scaleFactor = detector.getScaleFactor();
            float previousZoom = currentZoom;
            currentZoom *= scaleFactor;

            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scaleFactor = maxZoom / previousZoom;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                scaleFactor = minZoom / previousZoom;
            }

            // While the zoomed image still fits either axis, scaling is around the view center;
            // once it overflows both axes, it follows the pinch focus.
            if (contentWidth * currentZoom <= viewWidth || contentHeight * currentZoom <= viewHeight)
            {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth/2, viewHeight/2);
            }
            else
            {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }

            fixTranslation();
            return true;
        }
    }
}
