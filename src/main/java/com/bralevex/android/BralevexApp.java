/*
 * Fills process-wide statics when the framework attaches the application, then registers the
 * message notification channel in onCreate. The static fields hold null until attachBaseContext
 * runs. getContext and getAppContext return the same object, and so do getHandler and
 * getMainHandler. parsePhoneNumber is an instance method over the shared PhoneNumberUtil
 * singleton, so callers reach it through getInstance().
 */
package com.bralevex.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * The application class:
 * the application context, a main-thread Handler, phone number parsing over libphonenumber and
 * the id of the notification channel that Utils.showChatNotification posts to.
 * The context is set in attachBaseContext, before AppSession or Utils can load (both read it in
 * static initialisers).
 */
public class BralevexApp extends Application {

    private static final String NOTIFICATION_CHANNEL_ID = "bralevex_messages";

    private static BralevexApp instance;
    private static Context appContext;
    /**
     * Built on the main looper when the class loads, so anything posted to it runs on the UI
     * thread whatever thread posts it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // NotificationChannel exists only from API 26, so older releases skip registration and
        // simply have no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    public static BralevexApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static Handler getMainHandler() {
        return handler;
    }

    public static String getNotificationChannelId() {
        return NOTIFICATION_CHANNEL_ID;
    }

    public static PhoneNumberUtil getPhoneNumberUtil() {
        return PhoneNumberUtil.getInstance();
    }

    /**
     * Throws NumberParseException when libphonenumber cannot parse the input; region is the
     * default region used for numbers written without a leading plus sign.
     */
    public Phonenumber.PhoneNumber parsePhoneNumber(String number, String region) throws NumberParseException {
        return getPhoneNumberUtil().parse(number, region);
    }
}
