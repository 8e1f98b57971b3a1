/*
 * Turns raw touch events on a view into swipe, tap, double-tap and long-press callbacks. It passes
 * each event to a GestureDetector, and the inner listener classifies the gesture. Horizontal
 * swipes reach the public onSwipeRight and onSwipeLeft hooks, which do nothing here and are meant
 * to be overridden. The remaining hooks are private and also empty.
 */
package com.sylanex.oxmaint.subscription;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The result of the detector is returned as-is, so the view treats the event as consumed
        // whenever the detector does.
        return gestureDetector.onTouchEvent(event);
    }


    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    private void onSwipeUp() {
    }

    private void onSwipeDown() {
    }

    private void onClick() {
    }

    private void onDoubleClick() {
    }

    private void onLongClick() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A fling counts as a swipe only when it travels more than 100 pixels along its main axis
         * and its speed on that axis is above 100 pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here makes the detector keep tracking the gesture. Without it, the
            // later tap, long-press and fling callbacks for the gesture would not fire.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClick();
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleClick();
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onLongClick();
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The axis with the larger movement decides the direction. For example, diffX =
                // 150 and diffY = 40 with velocityX = 200 is a right swipe, while diffX = -80 is
                // too short and triggers nothing.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Returns false, so a fling is never reported as handled, even when a swipe hook ran.
            return false;
        }
    }
}
