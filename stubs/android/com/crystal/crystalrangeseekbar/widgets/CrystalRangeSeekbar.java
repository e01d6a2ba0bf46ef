// Stand-in for the unserved crystalrangeseekbar library: only the members this app calls.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * A horizontal bar with two thumbs that select a range of whole numbers between a minimum and a
 * maximum. The setters store the start values, gap and colours; {@link #apply()} moves the thumbs
 * to the start values and redraws. Dragging a thumb tells the listener both values.
 *
 * From a layout, the attributes min_value, max_value, min_start_value and max_start_value are read
 * by name when present; the bounds are otherwise 0 and 100.
 */
public class CrystalRangeSeekbar extends View {

    private final float minValue;
    private final float maxValue;
    private float minStartValue;
    private float maxStartValue;
    private float selectedMin;
    private float selectedMax;
    /** Smallest distance kept between the thumbs, in percent of the bar's range. */
    private float gap;

    private final int barColor = 0x80FFFFFF;
    private int barHighlightColor = Color.WHITE;
    private int leftThumbColor = Color.WHITE;
    private int rightThumbColor = Color.WHITE;

    private final float thumbRadius;
    private final float barHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The thumb being dragged: 0 none, 1 left, 2 right. */
    private int dragged;

    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        barHeight = 4 * density;

        minValue = CrystalSeekbar.attrFloat(attrs, "min_value", 0);
        maxValue = CrystalSeekbar.attrFloat(attrs, "max_value", 100);
        minStartValue = CrystalSeekbar.attrFloat(attrs, "min_start_value", minValue);
        maxStartValue = CrystalSeekbar.attrFloat(attrs, "max_start_value", maxValue);
        selectedMin = clampToBounds(minStartValue);
        selectedMax = Math.max(selectedMin, clampToBounds(maxStartValue));
    }

    public CrystalRangeSeekbar setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
        return this;
    }

    /** Sets the smallest distance the thumbs keep while dragged, in percent of the bar's range. */
    public CrystalRangeSeekbar setGap(float gap) {
        this.gap = gap;
        return this;
    }

    public CrystalRangeSeekbar setBarHighlightColor(int color) {
        this.barHighlightColor = color;
        invalidate();
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbColor(int color) {
        this.leftThumbColor = color;
        invalidate();
        return this;
    }

    public CrystalRangeSeekbar setRightThumbColor(int color) {
        this.rightThumbColor = color;
        invalidate();
        return this;
    }

    /** Moves the thumbs to the start values, kept within the bounds and in order, and redraws. */
    public void apply() {
        selectedMin = clampToBounds(minStartValue);
        selectedMax = Math.max(selectedMin, clampToBounds(maxStartValue));
        invalidate();
    }

    public Number getSelectedMinValue() {
        return Math.round(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return Math.round(selectedMax);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
    }

    /** The left thumb's square, in this view's coordinates. */
    public RectF getLeftThumbRect() {
        return thumbRect(xForValue(selectedMin));
    }

    /** The right thumb's square, in this view's coordinates. */
    public RectF getRightThumbRect() {
        return thumbRect(xForValue(selectedMax));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedWidth = (int) (thumbRadius * 10) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = centerY();
        float left = xForValue(selectedMin);
        float right = xForValue(selectedMax);

        paint.setColor(barColor);
        canvas.drawRect(barLeft(), cy - barHeight / 2, barRight(), cy + barHeight / 2, paint);
        paint.setColor(barHighlightColor);
        canvas.drawRect(left, cy - barHeight / 2, right, cy + barHeight / 2, paint);
        paint.setColor(leftThumbColor);
        canvas.drawCircle(left, cy, thumbRadius, paint);
        paint.setColor(rightThumbColor);
        canvas.drawCircle(right, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The nearer thumb follows the finger; on a tie, the one on the side of the touch.
                float x = event.getX();
                float toLeft = Math.abs(x - xForValue(selectedMin));
                float toRight = Math.abs(x - xForValue(selectedMax));
                if (toLeft < toRight || (toLeft == toRight && x < xForValue(selectedMin))) {
                    dragged = 1;
                } else {
                    dragged = 2;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                moveTo(x);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
                dragged = 0;
                setPressed(false);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float value = clampToBounds(valueForX(x));
        // Whole numbers only, so any gap above zero keeps the thumbs at least one apart.
        float minDistance = (float) Math.ceil(gap / 100f * (maxValue - minValue));
        float newMin = selectedMin;
        float newMax = selectedMax;
        if (dragged == 1) {
            newMin = Math.min(value, selectedMax - minDistance);
            newMin = Math.max(minValue, newMin);
        } else if (dragged == 2) {
            newMax = Math.max(value, selectedMin + minDistance);
            newMax = Math.min(maxValue, newMax);
        }
        if (newMin != selectedMin || newMax != selectedMax) {
            selectedMin = newMin;
            selectedMax = newMax;
            invalidate();
            if (listener != null) {
                listener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
            }
        }
    }

    private RectF thumbRect(float x) {
        float cy = centerY();
        return new RectF(x - thumbRadius, cy - thumbRadius, x + thumbRadius, cy + thumbRadius);
    }

    /** Rounds to a whole number and keeps it within the bounds. */
    private float clampToBounds(float value) {
        float rounded = Math.round(value);
        return Math.max(minValue, Math.min(maxValue, rounded));
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float xForValue(float value) {
        float range = maxValue - minValue;
        float fraction = range <= 0 ? 0 : (value - minValue) / range;
        return barLeft() + fraction * (barRight() - barLeft());
    }

    private float valueForX(float x) {
        float length = barRight() - barLeft();
        float fraction = length <= 0 ? 0 : (x - barLeft()) / length;
        fraction = Math.max(0, Math.min(1, fraction));
        return minValue + fraction * (maxValue - minValue);
    }
}
