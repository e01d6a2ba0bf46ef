package com.bralevex.android.models;

/**
 * One feature page of the upgrade and coming-soon pagers:
 * a title, a text and an icon resource. ComingSoonFragment reads the text
 * and icon as getDescription/getIconRes, UpgradeFragmentNew as getFillerText/getDrawableId.
 */
public class FeatureItem {
    private String title;
    private String text;
    private int icon;

    public FeatureItem(String title, String text, int icon) {
        this.title = title;
        this.text = text;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return text;
    }

    public String getFillerText() {
        return text;
    }

    public int getIconRes() {
        return icon;
    }

    public int getDrawableId() {
        return icon;
    }
}
