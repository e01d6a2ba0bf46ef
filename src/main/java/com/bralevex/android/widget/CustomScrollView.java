/*
 * A ScrollView whose interception of touch gestures can be switched off with setCanScroll. While
 * it is off, child views keep down, move, up and cancel events and the view does not scroll by
 * dragging.
 */
package com.bralevex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private boolean canScroll = true;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Scrolling is on by default, so behaviour is unchanged until setCanScroll(false).
        if (canScroll) return super.onInterceptTouchEvent(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                return false;
            }
            default:
                // Other actions, such as a second pointer going down, are still handled normally.
                return super.onInterceptTouchEvent(ev);
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
