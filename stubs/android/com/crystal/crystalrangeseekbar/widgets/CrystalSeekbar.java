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

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;

/**
 * A horizontal bar with one thumb that selects a whole number between a minimum and a maximum.
 * The setters store the new bounds and start value; {@link #apply()} moves the thumb to the start
 * value and redraws. Dragging the thumb tells the listener each new value.
 *
 * From a layout, the attributes min_value, max_value and min_start_value are read by name when
 * present; the bounds are otherwise 0 and 100.
 */
public class CrystalSeekbar extends View {

    private float minValue;
    private float maxValue;
    private float minStartValue;
    private float selected;

    /**
     * The bar, highlight and thumb colours are fixed here, and no layout attribute or setter
     * changes them, unlike the library, whose layout attributes can set them.
     */
    private final int barColor = 0x80FFFFFF;
    private final int barHighlightColor = Color.WHITE;
    private final int thumbColor = Color.WHITE;

    private final float thumbRadius;
    private final float barHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnSeekbarChangeListener listener;

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        barHeight = 4 * density;

        minValue = attrFloat(attrs, "min_value", 0);
        maxValue = attrFloat(attrs, "max_value", 100);
        minStartValue = attrFloat(attrs, "min_start_value", minValue);
        selected = clampToBounds(minStartValue);
    }

    public CrystalSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public CrystalSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public CrystalSeekbar setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    /** Moves the thumb to the start value, kept within the bounds, and redraws. */
    public void apply() {
        selected = clampToBounds(minStartValue);
        invalidate();
    }

    public Number getSelectedMinValue() {
        return Math.round(clampToBounds(selected));
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        this.listener = listener;
    }

    /** The thumb's square, in this view's coordinates. */
    public RectF getThumbRect() {
        float x = xForValue(clampToBounds(selected));
        float cy = centerY();
        return new RectF(x - thumbRadius, cy - thumbRadius, x + thumbRadius, cy + thumbRadius);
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
        float x = xForValue(clampToBounds(selected));

        paint.setColor(barColor);
        canvas.drawRect(barLeft(), cy - barHeight / 2, barRight(), cy + barHeight / 2, paint);
        paint.setColor(barHighlightColor);
        canvas.drawRect(barLeft(), cy - barHeight / 2, x, cy + barHeight / 2, paint);
        paint.setColor(thumbColor);
        canvas.drawCircle(x, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getX());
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
        if (value != selected) {
            selected = value;
            invalidate();
            if (listener != null) {
                listener.valueChanged(getSelectedMinValue());
            }
        }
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

    /** Reads a number attribute from a layout by its name, whatever its namespace. */
    static float attrFloat(AttributeSet attrs, String name, float fallback) {
        if (attrs == null) {
            return fallback;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                try {
                    return Float.parseFloat(attrs.getAttributeValue(i));
                } catch (NumberFormatException | NullPointerException ex) {
                    return fallback;
                }
            }
        }
        return fallback;
    }
}
