/*
 * Lazily created singleton over the app's default SharedPreferences, exposing typed getters and
 * setters for account, couple, tutorial, notification, purchase and last-location values under
 * fixed string keys. Every setter builds its own editor and calls commit(), so each write reaches
 * disk before the call returns. Doubles have no native SharedPreferences type, so putDouble and
 * readDouble store them as raw long bits under the same key. Getters fall back to "", false or 0
 * when a key was never written, and a getter only sees a setter's value when both use exactly the
 * same key string.
 */
package com.bralevex.android.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Class to store user preferences to the persistent storage
 */
public final class AppPreferences {

    /**
     * Created on the first getInstance call and reused afterwards; the context passed to later
     * calls is ignored.
     */
    private static AppPreferences instance;

    private SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The contains check is needed because getLong(key, 0) on a missing key yields bits 0, which
     * decode to 0.0 rather than defaultValue; a stored 45.5 decodes back to exactly 45.5.
     */
    private double readDouble(SharedPreferences preferences, final String key, final double defaultValue) {
        return preferences.contains(key) ? Double.longBitsToDouble(preferences.getLong(key, 0)) : defaultValue;
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * Raw long bits keep the exact double, including sign and special values, and readDouble
     * reverses it with longBitsToDouble; the editor is returned so the caller can chain commit().
     */
    private SharedPreferences.Editor putDouble(final SharedPreferences.Editor edit, final String key,
                                               final double value) {
        return edit.putLong(key, Double.doubleToRawLongBits(value));
    }

    // setters
    public void setLastLatitude(final double latitude) {
        // putDouble only stages the value, so commit() here is what actually persists it.
        putDouble(prefs.edit(), "PREF_LAST_LATITUDE", latitude).commit();
    }

    public void setLocationSet(boolean locationSet) {
        prefs.edit().putBoolean("PREF_LOCATION_SET", locationSet).commit();
    }

    public void setLastLongitude(final double lng) {
        putDouble(prefs.edit(), "PREF_LAST_LONGITUDE", lng).commit();
    }

    /**
     * The same edit also records that a choice was made, so after any call isNotificationSet turns
     * true and shouldShowTutorial turns false.
     */
    public void setNotificationEnabled(boolean v) {
        prefs.edit().putBoolean("pref_notification_enable", v)
                .putBoolean("pref_notification_set", true).commit();
    }

    public void setPassword(String pass) {
        prefs.edit().putString("PREF_PASS", pass).commit();
    }

    public void setPhone(String phone) {
        prefs.edit().putString("PREF_PHONE", phone).commit();
    }

    public void setCouple(boolean couple) {
        prefs.edit().putBoolean("PREF_COUPLE", couple).commit();
    }

    public void setCoupleCreated(boolean couple) {
        prefs.edit().putBoolean("PREF_COUPLE_CREATED", couple).commit();
    }

    public void setRegistered(boolean flag) {
        prefs.edit().putBoolean("PREF_REG", flag).commit();
    }

    public void setTutorialCouple(boolean flag) {
        prefs.edit().putBoolean("PREF_TUTORIAL_COUPLE", flag).commit();
    }

    public void setTutorialCoupleCreate(boolean flag) {
        prefs.edit().putBoolean("PREF_TUTORIAL_COUPLE_CREATE", flag).commit();
    }

    public void setPrice(String price) {
        prefs.edit().putString("PREF_PRICE", price).commit();
    }

    /**
     * The key is built from the view id, e.g. viewId 42 gives "PREF_TUTORIAL_42", and must match
     * the one isTutorialShown builds.
     */
    public void setTutorialShown(int viewId, boolean shown) {
        prefs.edit().putBoolean("PREF_TUTORIAL_" + viewId, shown).commit();
    }

    public void setUpgrade(boolean flag) {
        prefs.edit().putBoolean("PREF_UPGRADE", flag).commit();
    }

    public void setLoggedIn(boolean flag) {
        prefs.edit().putBoolean("PREF_LOGGED_IN", flag).commit();
    }

    /**
     * Getters
     */

    public String getAuth() {
        // Missing values come back as an empty string, never null, so callers test for emptiness.
        return prefs.getString("PREF_AUTH", "");
    }

    public String getEmail() {
        return prefs.getString("PREF_EMAIL", "");
    }

    public String getFacebook() {
        return prefs.getString("PREF_FACEBOOK", "");
    }

    public boolean isInviteDialogDisabled() {
        return prefs.getBoolean("PREF_INVITE_DIALOG_DISABLE", false);
    }

    /**
     * Returns 0 when nothing was saved; isLocationSet is what tells an unset value from a real 0
     * coordinate.
     */
    public double getLastLatitude() {
        return readDouble(prefs, "PREF_LAST_LATITUDE", 0);
    }

    public boolean isLocationSet() {
        return prefs.getBoolean("PREF_LOCATION_SET", false);
    }

    public double getLastLongitude() {
        return readDouble(prefs, "PREF_LAST_LONGITUDE", 0);
    }

    /**
     * These notification keys are lowercase unlike the rest, so they must be spelled exactly as in
     * setNotificationEnabled.
     */
    public boolean isNotificationEnabled() {
        return prefs.getBoolean("pref_notification_enable", false);
    }

    public boolean isNotificationSet() {
        return prefs.getBoolean("pref_notification_set", false);
    }

    public String getPassword() {
        return prefs.getString("PREF_PASS", "");
    }

    public boolean isCouple() {
        return prefs.getBoolean("PREF_COUPLE", false);
    }

    public boolean isCoupleCreated() {
        return prefs.getBoolean("PREF_COUPLE_CREATED", false);
    }

    public boolean isRegistered() {
        return prefs.getBoolean("PREF_REG", false);
    }

    public boolean isTutorialCouple() {
        return prefs.getBoolean("PREF_TUTORIAL_COUPLE", false);
    }

    public boolean isTutorialCoupleCreate() {
        return prefs.getBoolean("PREF_TUTORIAL_COUPLE_CREATE", false);
    }

    public String getPrice() {
        return prefs.getString("PREF_PRICE", "");
    }

    public boolean isTutorialShown(int viewId) {
        return prefs.getBoolean("PREF_TUTORIAL_" + viewId, false);
    }

    public boolean isUpgrade() {
        return prefs.getBoolean("PREF_UPGRADE", false);
    }

    /**
     * True while no notification choice has been stored (the check TutorialCoupleActivityNew
     * makes for the same purpose).
     */
    public boolean shouldShowTutorial() {
        return !isNotificationSet();
    }

    public void setAuth(String auth) {
        prefs.edit().putString("PREF_AUTH", auth).commit();
    }

    public void setEmail(String email) {
        prefs.edit().putString("PREF_EMAIL", email).commit();
    }

    public void setFacebook(String session) {
        prefs.edit().putString("PREF_FACEBOOK", session).commit();
    }

    public void setInviteDialogDisabled(boolean v) {
        prefs.edit().putBoolean("PREF_INVITE_DIALOG_DISABLE", v).commit();
    }

    public void setLastBrowse(final long setLastBrowse) {
        prefs.edit().putLong("PREF_LAST_BROWSE", setLastBrowse).commit();
    }
}
