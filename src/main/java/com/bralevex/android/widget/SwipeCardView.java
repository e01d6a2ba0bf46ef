/*
 * A draggable card that follows the finger, tilts as it moves, and on release either flies off to
 * the left or right or springs back. The single touch listener keeps the drag state. It classifies
 * the gesture into a SwipeTarget on each move and acts on it when the finger lifts or the gesture
 * is cancelled. Flying off calls the target listener first and the swiped listener when the
 * animation ends. Springing back may report a tap. A move listener receives the horizontal offset
 * throughout.
 */
package com.bralevex.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.bralevex.android.R;

public class SwipeCardView extends RelativeLayout {

    private OnSwipeTargetListener targetChangeListener = null;
    private OnSwipedListener swipedListener = null;
    private OnSwipeMoveListener colorModifier = null;
    private OnTapListener tapListener = null;
    /**
     * While true, every touch is swallowed without moving the card.
     */
    private boolean touchDisabled;

    public SwipeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.swiper_card, this);
        setupTouchListener();
    }

    private void setupTouchListener() {
        OnTouchListener touchListener = new OnTouchListener() {
            // Drag state lives in the listener and persists across gestures for this card.
            float originalX = 0;
            float originalY = 0;
            float currentX = 0;
            float currentY = 0;
            float originalPivotX = 0;
            float originalPivotY = 0;
            long startTime = 0;
            boolean ignoreTouchEvents = false;
            SwipeTarget swipeTarget = SwipeTarget.TARGET_RETURN;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (touchDisabled) {
                    return true;
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startTime = SystemClock.uptimeMillis();
                            currentX = event.getRawX();
                            currentY = event.getRawY();
                            // ignoreTouchEvents is never cleared, so the start position and pivot
                            // are captured only on the first press. Every later spring-back
                            // returns to that first position.
                            if (!ignoreTouchEvents) {
                                originalX = view.getX();
                                originalY = view.getY();
                                originalPivotX = view.getPivotX();
                                originalPivotY = view.getPivotY();
                                ignoreTouchEvents = true;
                            }
                            // The card pivots around the finger, which makes the tilt follow the
                            // grab point.
                            view.setPivotX(event.getX());
                            view.setPivotY(event.getY());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float rawX = event.getRawX();
                            float rawY = event.getRawY();
                            float moveX = currentX - rawX;
                            float moveY = currentY - rawY;
                            float x = view.getX() - moveX;
                            float y = view.getY() - moveY;
                            // Tilt is one degree per 30 px of horizontal drag. Dragging 150 px
                            // right gives -5 degrees, flipped to +5 below when the card was
                            // grabbed in its top half.
                            float rot = (originalX - x) / 30;

                            if (view.getPivotY() < view.getHeight() / 2) {
                                rot *= -1;
                            }

                            // A zero-duration animation moves the card instantly to follow the
                            // finger.
                            view.animate().x(view.getX() - moveX).y(view.getY() - moveY).rotation(rot)
                                    .setDuration(0).setInterpolator(null).withEndAction(null).start();
                            currentX = event.getRawX();
                            currentY = event.getRawY();

                            // Get data about view's current position
                            Rect viewRect = new Rect();
                            view.getGlobalVisibleRect(viewRect);
                            // The card counts as going off screen once under three quarters of its
                            // width is visible. For a 400 px card that means under 300 px. A
                            // clipped left edge at 0 means left; otherwise it means right.
                            if (viewRect.right - viewRect.left < view.getWidth() * 3 / 4) {
                                if (viewRect.left == 0) {
                                    if (swipeTarget != SwipeTarget.TARGET_LEFT) {
                                        swipeTarget = SwipeTarget.TARGET_LEFT;
                                    }
                                } else {
                                    if (swipeTarget != SwipeTarget.TARGET_RIGHT) {
                                        swipeTarget = SwipeTarget.TARGET_RIGHT;
                                    }
                                }
                            } else {
                                if (swipeTarget != SwipeTarget.TARGET_RETURN) {
                                    swipeTarget = SwipeTarget.TARGET_RETURN;
                                }
                            }

                            if (colorModifier != null) {
                                // Positive when dragged right of the start, negative when dragged
                                // left.
                                int maximumSwipe = (int) (x - originalX);
                                colorModifier.onMove(SwipeCardView.this, maximumSwipe);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // A cancelled drag only springs back: it neither swipes nor taps.
                            swipeTarget = SwipeTarget.TARGET_RETURN;
                        // ACTION_CANCEL falls through to here with its target already forced to
                        // return.
                        case MotionEvent.ACTION_UP:
                            view.setPivotX(originalPivotX);
                            view.setPivotY(originalPivotY);
                            switch (swipeTarget) {
                                case TARGET_LEFT:
                                    swipeLeft();
                                    break;
                                case TARGET_RETURN:
                                    long pressDuration = SystemClock.uptimeMillis() - startTime;
                                    // A tap is a real lift within 300 ms that left the card under
                                    // 10 px from its start on both axes. The check runs before the
                                    // spring-back animation moves the card.
                                    if (event.getAction() == MotionEvent.ACTION_UP && pressDuration < 300 && Math.abs(originalX - view.getX()) < 10
                                            && Math.abs(originalY - view.getY()) < 10 && tapListener != null) {
                                        tapListener.onTap(SwipeCardView.this);
                                    }
                                    view.animate().x(originalX).y(originalY).rotation(0)
                                            .setDuration(getContext().getResources().getInteger(R.integer.
                                                    go_back_animation_duration_ms))
                                            .setInterpolator(AnimationUtils.loadInterpolator(getContext(), R.anim.
                                                    custom_overshoot_interpolator))
                                            .withEndAction(null).start();
                                    if (colorModifier != null) {
                                        // Tells the move listener the card is back at zero offset.
                                        colorModifier.onMove(SwipeCardView.this, 0);
                                    }
                                    break;
                                case TARGET_RIGHT:
                                    swipeRight();
                                    break;
                            }
                            // Resets the timer and target so the next gesture starts fresh.
                            startTime = 0;
                            swipeTarget = SwipeTarget.TARGET_RETURN;
                            break;
                    }
                    // Every event is consumed, including while touch is disabled.
                    return true;
                }
            }
        };


        setOnTouchListener(touchListener);
    }

    public boolean isTouchDisabled() {
        return touchDisabled;
    }

    /**
     * This can also be called directly to swipe without a gesture. The target listener hears of
     * the swipe before the animation.
     */
    public void swipeLeft() {
        if (targetChangeListener != null) {
            targetChangeListener.onTargetLeft(SwipeCardView.this);
        }
        // Cancelling first stops any running move or spring-back, so the fly-off starts from where
        // the card is now.
        animate().cancel();
        // The card travels 2000 px left and down while turning half a turn. onSwipedLeft fires
        // only when that animation ends.
        animate().x(getX() - 2000)
                .y(getY() + 2000)
                .rotation(-180).setInterpolator(null)
                .setDuration(getContext().getResources()
                        .getInteger(R.integer.like_dislike_animation_duration_ms))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (swipedListener != null) {
                            swipedListener.onSwipedLeft(SwipeCardView.this);
                        }
                    }
                })
                .start();
    }

    /**
     * This mirrors swipeLeft: it flies 2000 px right and down with a positive half turn, then
     * calls onSwipedRight.
     */
    public void swipeRight() {
        if (targetChangeListener != null) {
            targetChangeListener.onTargetRight(SwipeCardView.this);
        }
        animate().cancel();
        animate().x(getX() + 2000)
                .y(getY() + 2000)
                .rotation(180).setInterpolator(null)
                .setDuration(getContext().getResources().getInteger(R.integer.like_dislike_animation_duration_ms))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (swipedListener != null) {
                            swipedListener.onSwipedRight(SwipeCardView.this);
                        }
                    }
                })
                .start();
    }

    public void setColorModifier(OnSwipeMoveListener listener) {
        this.colorModifier = listener;
    }

    public void setDisableTouch(boolean disableTouch) {
        this.touchDisabled = disableTouch;
    }

    public void setOnSwipeTargetChangeListener(OnSwipeTargetListener listener) {
        this.targetChangeListener = listener;
    }

    public void setOnSwipedListener(OnSwipedListener listener) {
        this.swipedListener = listener;
    }

    public void setOnTapListener(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Called when a swipe is committed, before the fly-off animation.
     */
    public interface OnSwipeTargetListener {

        void onTargetLeft(SwipeCardView view);

        void onTargetRight(SwipeCardView view);

    }

    /**
     * maximumSwipe is the horizontal offset in px from the card's start, and 0 after a
     * spring-back.
     */
    public interface OnSwipeMoveListener {

        void onMove(SwipeCardView view, int maximumSwipe);

    }

    /**
     * Called once the fly-off animation has finished.
     */
    public interface OnSwipedListener {

        void onSwipedRight(SwipeCardView view);

        void onSwipedLeft(SwipeCardView view);

    }

    /**
     * Fired only for short, nearly motionless presses that end in a lift.
     */
    public interface OnTapListener {
        void onTap(SwipeCardView view);
    }

}
