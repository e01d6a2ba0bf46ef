/*
 * Static checks on user text; each rejects empty input through Utils.isEmptyText before checking
 * format or length.
 */
package com.bralevex.android.utils;

import android.util.Patterns;

/**
 * Centralized validation for simple text data
 */
public class Validator {

    public static boolean isValidEmail(String text) {
        return Utils.isEmptyText(text)
                ? false : Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isValidPassword(String text) {
        // Length counts characters, so "abc" fails and "abcd" passes.
        return Utils.isEmptyText(text) ? false : text.length() >= 4;
    }

    public static boolean isNotEmpty(String text) {
        return !Utils.isEmptyText(text);
    }
}
