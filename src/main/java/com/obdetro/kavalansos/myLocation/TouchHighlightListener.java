/*
 * An abstract touch listener that highlights a view when it is pressed. On a release inside the
 * view's bounds, it waits 150 ms, restores the view's background and calls onTapped. A touch that
 * leaves the bounds or is cancelled removes the highlight and drops any tap still pending. Every
 * path returns false, so the view's own touch handling still runs.
 */
package com.obdetro.kavalansos.myLocation;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

public abstract class TouchHighlightListener implements View.OnTouchListener {

    private final Drawable normalDrawable, pressedDrawable;
    private final View view;
    /**
     * Posts the delayed tap on the looper of the thread that built the listener.
     */
    private final Handler handler = new Handler();
    private Marker marker;
    /**
     * True from a highlighting press until the tap runs or the touch is cancelled; it keeps
     * background changes from repeating.
     */
    private boolean pressed = false;

    public TouchHighlightListener(
            View view, Drawable normalDrawable, Drawable pressedDrawable) {
        this.view = view;
        this.normalDrawable = normalDrawable;
        this.pressedDrawable = pressedDrawable;
    }

    protected abstract void onTapped(View view, Marker marker);

    private final Runnable resetRunnable = new Runnable() {
        public void run() {
            // The highlight ends with the tap, so the next press highlights again.
            restoreBackground();
            onTapped(view, marker);
        }
    };

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * The bounds test uses the view given to the constructor, not the view argument. For example,
     * in an 80x40 view, DOWN at (10, 10) highlights it and UP at (10, 10) posts the tap. UP at
     * (90, 10) instead restores the background and posts no tap.
     */
    public boolean onTouch(View view, MotionEvent event) {
        // Only touches inside the view's bounds can highlight or trigger it
        if (0f <= event.getX() && event.getX() <= this.view.getWidth() &&
                0f <= event.getY() && event.getY() <= this.view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    highlight();
                    return false;
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(resetRunnable, 150L);
                    return false;
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    // Other actions inside the bounds, such as a move, change nothing.
                    return false;
            }
        }

        return restoreBackground();
    }

    private boolean restoreBackground() {
        if (this.pressed) {
            this.pressed = false;
            // Cancels a tap that is still pending, so a touch ending outside the bounds or
            // cancelled does not fire it.
            this.handler.removeCallbacks(this.resetRunnable);
            this.view.setBackgroundDrawable(this.normalDrawable);
        }
        return false;
    }

    private void highlight() {
        if (!this.pressed) {
            this.pressed = true;
            this.handler.removeCallbacks(this.resetRunnable);
            this.view.setBackgroundDrawable(pressedDrawable);
        }
    }

}
