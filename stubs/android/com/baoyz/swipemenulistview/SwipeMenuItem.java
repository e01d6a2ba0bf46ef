// Stand-in for the unserved baoyz swipemenulistview library: only the members this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * One button of a {@link SwipeMenu}: background, width in pixels, optional icon and a title with
 * its size (sp), colour, gravity and typeface.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int width;
    private int icon;
    private String title;
    private int titleSize;
    private int titleColor;
    private int titleGravity = Gravity.CENTER;
    private Typeface titleTypeface;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        this.icon = resId;
    }

    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** A {@link Gravity} value for the title inside the button. */
    public void setTitleGravity(int gravity) {
        this.titleGravity = gravity;
    }

    public void setTitleTypeface(Typeface typeface) {
        this.titleTypeface = typeface;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    int getIcon() {
        return icon;
    }

    String getTitle() {
        return title;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getTitleColor() {
        return titleColor;
    }

    int getTitleGravity() {
        return titleGravity;
    }

    Typeface getTitleTypeface() {
        return titleTypeface;
    }
}
