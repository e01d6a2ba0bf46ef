/*
 * Animation that moves a view and resizes its layout width and height in straight lines from
 * values captured at construction to the given targets, optionally also changing a CardView's
 * corner radius. Each frame writes new layout params and position, then requests a layout. The
 * start size is read from layout params, so it must be a concrete pixel size; MATCH_PARENT or
 * WRAP_CONTENT would be interpolated from -1 or -2.
 */
package com.bralevex.android.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.cardview.widget.CardView;

public class ViewMorphAnimation extends Animation {


    private View view;

    private float targetWidth;
    private float targetHeight;

    private float targetX;
    private float targetY;

    private float startWidth;
    private float startHeight;

    private float startX;
    private float startY;

    /**
     * -1 means the radius is not animated; setCornerRadius with both values at 0 or above turns it
     * on.
     */
    private float startRadius = -1;
    private float endRadius = -1;

    public ViewMorphAnimation(View view, float targetWidth, float targetHeight, float targetX, float targetY, long duration) {

        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;

        this.targetX = targetX;
        this.targetY = targetY;

        this.view = view;

        startX = view.getX();
        startY = view.getY();


        startWidth = view.getLayoutParams().width;
        startHeight = view.getLayoutParams().height;

        setDuration(duration);
    }

    public void setCornerRadius(float start, float end) {
        startRadius = start;
        endRadius = end;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation, e.g. startX 0, targetX 200 at time 0.25 gives 50.
        float nextX = startX + (targetX - startX) * (interpolatedTime);
        float nextY = startY + (targetY - startY) * (interpolatedTime);
        // The int cast drops the fraction, so 120.9 becomes 120 pixels.
        int nextWidth = (int) (startWidth + (targetWidth - startWidth) * (interpolatedTime));
        int nextHeight = (int) (startHeight + (targetHeight - startHeight) * (interpolatedTime));

        float radius = startRadius + (endRadius - startRadius) * (interpolatedTime);
        // If the view is not a CardView the cast fails and the exception is swallowed, leaving the
        // radius untouched.
        if (startRadius >= 0 && endRadius >= 0) {
            try {
                ((CardView) view).setRadius(radius);
            } catch (Exception ignored) {
            }
        }

        view.getLayoutParams().width = nextWidth;
        view.getLayoutParams().height = nextHeight;

        view.setX(nextX);
        view.setY(nextY);
        // Changing layout params alone does not resize the view; requestLayout applies the new
        // width and height.
        view.requestLayout();
    }
}
