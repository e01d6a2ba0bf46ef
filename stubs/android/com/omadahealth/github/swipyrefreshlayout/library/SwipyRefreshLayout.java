// Stand-in for the unserved omadahealth SwipyRefreshLayout library: only the members this app calls.
package com.omadahealth.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds one scrollable child. When the child is scrolled to the edge set by
 * {@link #setDirection} and the user pulls further, a spinner appears at that edge; releasing
 * after a pull of at least 64 dp starts a refresh: the spinner stays and the listener is told the
 * direction. {@link #setRefreshing(boolean)} with false hides the spinner again.
 */
public class SwipyRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private final int touchSlop;
    private final float refreshDistance;
    private final ProgressBar spinner;

    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = 64 * getResources().getDisplayMetrics().density;

        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
        LayoutParams lp = (LayoutParams) spinner.getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL
                | (direction == SwipyRefreshLayoutDirection.BOTTOM ? Gravity.BOTTOM : Gravity.TOP);
        spinner.setLayoutParams(lp);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setAlpha(1f);
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The spinner is drawn over the content inflated after it.
        bringChildToFront(spinner);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && atEdge() && pullDistance(ev.getY()) > touchSlop) {
                    pulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the child takes no touches: the pull is followed from here.
                downY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && atEdge() && pullDistance(ev.getY()) > touchSlop) {
                    pulling = true;
                }
                if (pulling) {
                    float distance = pullDistance(ev.getY());
                    spinner.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);
                    spinner.setAlpha(Math.min(1f, distance / refreshDistance));
                }
                return true;
            case MotionEvent.ACTION_UP: {
                boolean start = pulling && pullDistance(ev.getY()) >= refreshDistance;
                pulling = false;
                if (start) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh(direction);
                    }
                } else {
                    setRefreshing(false);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                setRefreshing(false);
                return true;
            default:
                return true;
        }
    }

    /** How far the finger has moved away from the edge being pulled, in pixels. */
    private float pullDistance(float y) {
        return direction == SwipyRefreshLayoutDirection.BOTTOM ? downY - y : y - downY;
    }

    /** Whether the child cannot scroll any further towards the edge being pulled. */
    private boolean atEdge() {
        View target = getTarget();
        if (target == null) {
            return true;
        }
        return !target.canScrollVertically(direction == SwipyRefreshLayoutDirection.BOTTOM ? 1 : -1);
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner) {
                return child;
            }
        }
        return null;
    }
}
