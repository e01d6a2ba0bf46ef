/*
 * Static helpers for the app's screens: they map 1-based choice ids to and from string-array
 * resources, format and parse dates with shared formatters, wire up password and character-counter
 * behaviour on edit fields, geocode coordinates, launch camera, gallery and maps intents, build
 * invite links and referral events, and post chat notifications. The formatters and eye drawables
 * are static state built once when the class loads, so the application context must already exist
 * by then. Most methods are independent. reverseGeocode is the blocking core that
 * resolveAddressAsync runs in the background, and showChatNotification relies on isAppInForeground
 * to choose which activity a tap opens.
 */
package com.bralevex.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.google.android.gms.maps.model.LatLng;
import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.activities.MainActivity;
import com.bralevex.android.activities.SplashActivity;
import com.bralevex.android.models.AppSession;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Utils {

    /**
     * All formatters use Locale.US, so month names and the AM/PM marker stay in English on any
     * device; the static block further down gives each one the default time zone read at class
     * load.
     */
    private static final SimpleDateFormat dotDateFormat = new SimpleDateFormat("MM.dd.yyyy", Locale.US);
    private static final SimpleDateFormat longDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
    private static final SimpleDateFormat fullTimeFormat = new SimpleDateFormat("hh:mm:ss a", Locale.US);
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    /**
     * Ids are 1-based indexes into the lifestyle array: id 1 gives the first entry, and 0 or a
     * negative id gives "". An id above the array length throws. lifestyleId is the reverse
     * lookup.
     */
    public static String lifestyleName(Resources res, int id) {
        if(id<=0) return "";
        return res.getStringArray(R.array.lifestyle_choice)[id-1];
    }

    public static int dpToPx(Resources res, float dp) {
        float density = res.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 3dp at
        // density 2.625 gives 7.875 + 0.5 = 8.375, so 8 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Two separate mutate() copies are kept so the colour filter applied to the masked copy does
     * not tint the plain eye icon that shares the same resource.
     */
    private static Drawable eyeDrawable = BralevexApp.getAppContext().getResources().getDrawable(R.mipmap.eye).mutate();
    private static Drawable maskedEyeDrawable = BralevexApp.getAppContext().getResources().getDrawable(R.mipmap.eye).mutate();

    static {
        // Field initializers and static blocks run in source order, so this filter is applied
        // after both drawables exist.
        maskedEyeDrawable.setColorFilter(BralevexApp.getAppContext().getResources().getColor(R.color.colorMaskEye), PorterDuff.Mode.SRC_ATOP);
    }

    public static void applyLineSpacing(Resources res, TextView textView, int dp) {
        // setLineSpacing adds extra pixels on top of the font's own line height, so the target
        // height minus the font height yields the wanted total, e.g. 24dp at density 2 is 48 px,
        // and with a 38 px font height that adds 10 px.
        int textHeight = textView.getPaint().getFontMetricsInt(null);
        textView.setLineSpacing(dpToPx(res, dp) - textHeight,1.0f);
    }

    private static void setEyeIcon(EditText editText, boolean shown) {

        // The icon goes in the right-hand compound slot; makePasswordToggle hit-tests that same
        // right padding area to detect taps on it.
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                shown ? eyeDrawable : maskedEyeDrawable,
                null);
    }

    /**
     * Replaces any touch listener already on the field. It starts in the masked state, so the
     * field is expected to begin as a password input.
     */
    public static void makePasswordToggle(EditText editText) {

        setEyeIcon(editText, false);
        // Captured before any toggle because setInputType can switch the font for password input;
        // each branch reapplies this typeface afterwards.
        final Typeface typeface = editText.getTypeface();

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();

                // A touch counts as hitting the icon when it falls within the right padding, which
                // includes the compound drawable.
                if (event.getX() >= (editText.getWidth() - editText.getTotalPaddingRight())) {
                    if(action == MotionEvent.ACTION_UP) {

                        // 129 equals TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD (1 | 128), the
                        // same value set in the else branch, so this tests whether the text is
                        // currently hidden.
                        if(editText.getInputType()==129) {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT);
                            setEyeIcon(editText, true);
                            // Puts the caret back at the end after the input type changes.
                            editText.setSelection(editText.getText().length());
                            editText.setTypeface(typeface);
                        } else {
                            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            setEyeIcon(editText, false);
                            editText.setSelection(editText.getText().length());
                            editText.setTypeface(typeface);
                        }
                    }

                    // Every event in the icon area is consumed, including DOWN and MOVE, so
                    // tapping the icon neither moves the caret nor opens selection; touches
                    // elsewhere return false and reach the EditText normally.
                    return true;
                }
                return false;
            }
        });


    }

    public static String sexName(Resources res, int id) {
        if(id<=0) return "";
        return res.getStringArray(R.array.sex_choice)[id-1];
    }

    /**
     * Declared before the static block below, which would otherwise see it uninitialized.
     */
    private static final SimpleDateFormat dashFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

    static {
        // Each formatter renders and parses in the device's default zone as read at class load; a
        // later zone change is not picked up.
        dashFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        dotDateFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        longDateFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        fullTimeFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        timeFormat.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
    }

    public static void showToastResource(Context context, int message) {
        Toast.makeText(context,context.getString(message),Toast.LENGTH_LONG).show();
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context,message,Toast.LENGTH_LONG).show();
    }

    public static String statusName(Resources res, int id) {
        if(id<=0) return "";
        return res.getStringArray(R.array.status_choice)[id-1];
    }

    /**
     * Returns the 1-based position of an exact match in the report subject array, or 0 when the
     * name is absent, because indexOf gives -1.
     */
    public static int reportSubjectId(Resources res, String name) {
        return Arrays.asList(res.getStringArray(R.array.report_subject_choice)).indexOf(name) + 1;
    }

    public static String formatDashDate(Date date) {
        return date!=null ? dashFormat.format(date) : "";
    }

    public static String beverageName(Resources res, int id) {
        if(id<=0) return "";
        return res.getStringArray(R.array.beverage_choice)[id-1];
    }

    public static String formatDateAndTime(Date date) {
        // Combines the dash date and the 12-hour time, giving text like MM-dd-yyyy at hh:mm AM/PM.
        return date!=null ? dashFormat.format(date) + " at " + timeFormat.format(date) : "";
    }

    public static String formatDotDate(Date date) {
        return date!=null ? dotDateFormat.format(date) : "";
    }

    /**
     * Parses MM-dd-yyyy. Null or empty input and unparseable text both return null.
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of failing.
     */
    public static @Nullable Date parseDate(String source) {
        try {
            Date date = source==null || source.isEmpty()? null : dashFormat.parse(source);
            if(date!=null) {
                // Moves the parsed midnight to 12:00 of the same day in the default zone.
                date.setHours(12);
                date.setMinutes(0);
            }
            return date;
        } catch (ParseException e) {
            return null;
        }
    }
    /**
     * The time string parses onto the epoch day, so the year, month and day are copied from the
     * parsed date into it. Null is returned unless both strings are present and both parse.
     */
    public static @Nullable Date parseDateTime(String datestr, String timestr) {
        try {
            Date date = datestr==null || datestr.isEmpty()? null : dashFormat.parse(datestr);
            Date time = timestr==null || timestr.isEmpty()? null : timeFormat.parse(timestr);
            if(time!=null && date!=null) {
                time.setYear(date.getYear());
                time.setMonth(date.getMonth());
                time.setDate(date.getDate());
                return time;
            }

        } catch (ParseException e) {
        }
        return null;
    }

    public static String formatLongDate(Date date) {
        return date!=null ? longDateFormat.format(date) : "";
    }

    public static String formatFullTime(Date date) {
        return date!=null ? fullTimeFormat.format(date) : "";
    }

    public static List<Integer> parseInterestIds(Resources res, String interests) {
        List<Integer> ids = new ArrayList<>();
        // interests must not be null. Trailing empty strings are dropped by split, so input made
        // only of newlines such as "\n\n" yields an empty array and an empty list.
        String[] parts = interests.split("\n");
        if(parts.length==0) return ids;
        List<String> values = Arrays.asList(res.getStringArray(R.array.interest_choice));
        for (String part : parts) {
            // Lines not found in the interest array are skipped. Matches become 1-based ids in
            // input order, and duplicates are kept.
            if(values.indexOf(part)>=0) {
                ids.add(values.indexOf(part) + 1);
            }
        }
        return ids;
    }

    public static String formatTime(Date date) {
        return date!=null ? timeFormat.format(date) : "";
    }

    /**
     * Renders the counter once from the current text, then keeps it updated on every edit. Each
     * call adds another watcher, so bind a given EditText only once.
     */
    public static void bindCharCounter(final Resources res, final TextView view, final EditText editText) {
        view.setText(R.string.max_symbols);
        String text = editText.getText().toString();
        if(isEmptyText(text)) {
            view.setText(R.string.max_symbols);
        } else if(text.length()<500) {
            SpannableStringBuilder str1 = new SpannableStringBuilder();
            SpannableString sp1 = new SpannableString("" + text.length());
            sp1.setSpan(new ForegroundColorSpan(res.getColor(R.color.colorText)), 0, sp1.length(), 0);
            str1.append(sp1);
            SpannableString sp2 = new SpannableString(" / 500");
            sp2.setSpan(new ForegroundColorSpan(res.getColor(R.color.colorHintText1)), 0, sp2.length(), 0);
            str1.append(sp2);
            view.setText(str1, TextView.BufferType.SPANNABLE);
        } else {
            SpannableStringBuilder str1 = new SpannableStringBuilder();
            SpannableString sp1 = new SpannableString("" + text.length());
            sp1.setSpan(new ForegroundColorSpan(res.getColor(R.color.deleteColor)), 0, sp1.length(), 0);
            str1.append(sp1);
            SpannableString sp2 = new SpannableString(" / 500");
            sp2.setSpan(new ForegroundColorSpan(res.getColor(R.color.colorHintText1)), 0, sp2.length(), 0);
            str1.append(sp2);
            view.setText(str1, TextView.BufferType.SPANNABLE);
        }

        editText.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Repeats the initial rendering with the new text, so the three cases here must
                // stay in step with those above.
                String text = s.toString();
                if(isEmptyText(text)) {
                    view.setText(R.string.max_symbols);
                } else if(text.length()<500) {
                    SpannableStringBuilder str1 = new SpannableStringBuilder();
                    SpannableString sp1 = new SpannableString("" + text.length());
                    sp1.setSpan(new ForegroundColorSpan(res.getColor(R.color.colorText)), 0, sp1.length(), 0);
                    str1.append(sp1);
                    SpannableString sp2 = new SpannableString(" / 500");
                    sp2.setSpan(new ForegroundColorSpan(res.getColor(R.color.colorHintText1)), 0, sp2.length(), 0);
                    str1.append(sp2);
                    view.setText(str1, TextView.BufferType.SPANNABLE);
                } else {
                    SpannableStringBuilder str1 = new SpannableStringBuilder();
                    SpannableString sp1 = new SpannableString("" + text.length());
                    sp1.setSpan(new ForegroundColorSpan(res.getColor(R.color.deleteColor)), 0, sp1.length(), 0);
                    str1.append(sp1);
                    SpannableString sp2 = new SpannableString(" / 500");
                    sp2.setSpan(new ForegroundColorSpan(res.getColor(R.color.colorHintText1)), 0, sp2.length(), 0);
                    str1.append(sp2);
                    view.setText(str1, TextView.BufferType.SPANNABLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Builds two lines: country and locality joined by ", ", then a newline, then thoroughfare and
     * feature name, e.g. "Country, City\nStreet, 12". Null or empty parts are skipped, and a null
     * Address gives "".
     */
    public static String formatAddress(Address addr) {
        String address="";
        if(addr!=null) {
            String street = "";
            if (!isEmptyText(addr.getCountryName())) {
                address += addr.getCountryName();
            }
            if (!isEmptyText(addr.getLocality())) {
                if (!isEmptyText(address)) address += ", ";
                address += addr.getLocality();
            }
            // The newline is added only when the first line has text, so an address with just a
            // street has no leading blank line.
            if (!isEmptyText(address)) address += "\n";
            if (!isEmptyText(addr.getThoroughfare())) {
                address += addr.getThoroughfare();
                street += addr.getThoroughfare();
            }
            if (!isEmptyText(addr.getFeatureName())) {
                // The comma depends on street, not address, so a missing thoroughfare does not
                // leave ", " after the newline.
                if (!isEmptyText(street)) address += ", ";
                address += addr.getFeatureName();
            }
        }
        return address;
    }

    // Views overlap when one contains the other or the shared area covers more than 70% of either view
    public static boolean viewsOverlap(View first, View second) {
        // The rectangles come from getX/getY, which are relative to each view's parent and include
        // translation, so both views should share one parent coordinate space.
        Rect firstRect = new Rect((int) first.getX(), (int) first.getY(), (int) (first.getX() + first.getWidth()), (int) (first.getY() + first.getHeight()));
        Rect secondRect = new Rect((int) second.getX(), (int) second.getY(), (int) (second.getX() + second.getWidth()), (int) (second.getY() + second.getHeight()));
        if(firstRect.contains(secondRect) || secondRect.contains(firstRect)) return true;
        // Rect.intersect overwrites its receiver, so a copy is intersected to keep firstRect
        // intact for the area ratios.
        Rect intersection = new Rect(firstRect);
        if(intersection.intersect(secondRect)) {
            float overlapArea = intersection.width() * intersection.height();
            float firstArea = firstRect.width() * firstRect.height();
            float secondArea = secondRect.width() * secondRect.height();
            // Example: two 100x100 views offset by 20 px overlap 80x100 = 8000, which is 0.8 of
            // each area, so true; offset by 40 px gives 0.6, so false.
            if(overlapArea / firstArea > 0.7 || overlapArea / secondArea > 0.7) return true;
        }
        return false;
    }

    public static boolean isValidEmail(String email) {
        // Screens out null before the pattern matcher is used; whitespace-only text reaches the
        // pattern and fails there.
        if(isEmptyText(email)) {
            return false;
        }

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isEmptyText(String t) {
        // Only null and the zero-length string count as empty; whitespace is text.
        return t==null || t.equals("");
    }

    public static SpannableStringBuilder guestCountText(Context context, int adultsCount, int guestsNumber) {
        SpannableStringBuilder str1 = new SpannableStringBuilder();
        // The first number and the trailing space use the second hint colour; the guest_num format
        // string, filled with guestsNumber in the default locale, uses the first.
        SpannableString numText = new SpannableString(String.valueOf(adultsCount) + " ");
        numText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorHintText2)), 0, numText.length(), 0);
        str1.append(numText);
        SpannableString dateText = new SpannableString(String.format(context.getString(R.string.guest_num), guestsNumber));
        dateText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorHintText1)), 0, dateText.length(), 0);
        str1.append(dateText);
        return str1;
    }

    public static boolean isAppInForeground(Context context) {
        if(context==null) return false;
        // A locked keyguard counts as not in the foreground even when the app's process is.
        if(((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) return false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
            // Only the process whose name equals the package name is checked, so separate named
            // processes of the app are ignored.
            if (appProcess.processName.equals(context.getPackageName())){
                if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void hideKeyboard(Context context, View view){
        if(context!=null && view!=null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Uses the window token of the given view, so the view must be attached to the window
            // that holds the keyboard focus.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static float pixelsToSp(Resources resources,float px) {
        float scaledDensity = resources.getDisplayMetrics().scaledDensity;
        // The inverse of the sp-to-px scaling, e.g. 42 px at scaledDensity 2.625 gives 16 sp.
        return px/scaledDensity;
    }

    public static float[] getRelativePosition(View sender, View scrolledChild) {
        View ancestor = scrolledChild;
        float x = sender.getX(), y = sender.getY();
        View parent = (View)sender.getParent();
        // Adds each ancestor's position until reaching scrolledChild, which is itself excluded,
        // e.g. sender at (10, 5) inside a parent at (0, 100) directly under scrolledChild gives
        // (10, 105). Scroll offsets are not subtracted.
        while(parent!=null && parent != ancestor) {
            x+=parent.getX();
            y +=parent.getY();
            parent = (View)parent.getParent();
        }
        return new float[]{x,y};
    }

    public static String formatBadgeCount(int count) {
        // Counts above 99 collapse to "99+", e.g. 100 gives "99+"; zero and negative counts print
        // as-is.
        if(count>99) {
            return "99+";
        } else {
            return Integer.toString(count);
        }
    }

    public static Typeface loadBoldTypeface(Context context) {
        // Reads the asset and creates a new Typeface on every call; it throws if the asset is
        // absent.
        return Typeface.createFromAsset(context.getAssets(), "fonts/lato_bold.ttf");
    }

    @Nullable
    public static Camera openFrontCamera() {
        int cameraId = 0;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Keeps the last front-facing camera found. With no front camera, cameraId stays 0, so
        // whichever camera has id 0 is opened.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        Camera cam = null;
        try {
            // Any failure to open, such as the camera being in use or permission missing, yields
            // null. A returned Camera belongs to the caller, who must release it.
            cam = Camera.open(cameraId);
        } catch (Exception e) {

        }
        return cam;
    }

    public static Address reverseGeocode(Context context, double lat, double lng) {
        // LatLng clamps latitude to [-90, 90] and wraps longitude into [-180, 180) before the
        // lookup.
        LatLng latLng = new LatLng(lat, lng);
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        Address address = null;
        try {
            // A blocking geocoder call, so it must run off the main thread; only the first match
            // is kept, and no match or any exception returns null.
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0);
            }
        } catch (Exception ex) {
        }
        return address;
    }

    /**
     * Receives the reverse-geocoded address, which is null when nothing was found or the lookup
     * failed.
     */
    public interface AddressCallback {
        void onAddress(Address address);
    }

    public static void resolveAddressAsync(final Context context, final double lat, final double lng, final AddressCallback callback) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            Address address = null;
            @Override
            protected Void doInBackground(Void... params) {
                address = reverseGeocode(context,lat,lng);
                // The callback runs inside doInBackground, so it is called on the AsyncTask worker
                // thread; any view updates in it must be posted to the main thread.
                callback.onAddress(address);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        };
        // execute() runs on AsyncTask's serial executor, so several lookups run one after another,
        // not in parallel.
        task.execute();

    }

    public static void shareInviteLink(Activity activity, String username, int userId, CreateOneLinkHttpTask.ResponseListener responseListener) {
        // The generated invite link carries the channel, the referrer's name and id, and the id
        // again as a custom UserID parameter. The link arrives asynchronously through
        // responseListener.
        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(activity);
        linkGenerator.setChannel("mobile_device");
        linkGenerator.setReferrerName(username);
        linkGenerator.setReferrerUID(String.valueOf(userId));
        linkGenerator.addParameter("UserID", String.valueOf(userId));

        linkGenerator.generateLink(BralevexApp.getAppContext(), responseListener);
    }

    public static void trackReferral(int userId) {
        // The event carries one value, the referring user's id, under the referredByUserWithID
        // key.
        Map<String, Object> eventValue = new HashMap<String, Object>(1);
        eventValue.put("referredByUserWithID", userId);

        AppsFlyerLib.getInstance().trackEvent(BralevexApp.getAppContext(), "ReferredUserBoughtSubscription", eventValue);
    }

    public static void pickImage(Activity activity, int requestCode) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        // Without an app that handles the picker intent, nothing starts and no result is
        // delivered; a picked image comes back through onActivityResult with requestCode.
        if (photoPickerIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(photoPickerIntent, requestCode);
        }
    }

    /**
     * Returns the chosen file path even when the camera was not launched (no camera app, null
     * path, or an exception), so callers should check the file after the result arrives rather
     * than trust the return value.
     */
    public static String captureImage(Activity activity, int requestCode) {
        String imgPath = MediaFiles.findFreeFilePath(activity);

        try {
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intentCamera.resolveActivity(activity.getPackageManager()) != null) {
                File imgFile = null;
                if(imgPath!=null) imgFile = new File(imgPath);
                if(imgFile!=null) {
                    // The camera app writes the full-size photo to this content URI. getUriForFile
                    // throws if the file lies outside the provider's configured paths, and the
                    // catch below swallows that.
                    Uri imgUri = FileProvider.getUriForFile(activity, "com.bralevex.android.fileprovider", imgFile);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    activity.startActivityForResult(intentCamera, requestCode);
                }
            }
        } catch (Exception ignore) {
        }
        return imgPath;
    }

    public static void openMapsLocation(Activity activity, double latitude, double longitude, String title) {
        String myLatitude = latitude+"";
        String myLongitude = longitude+"";
        // Builds a geo query with the coordinates and a label in parentheses, e.g. 48.5, 2.25 and
        // "Home" give geo:0,0?q=48.5,2.25(Home).
        String uri = "geo:0,0?q="+myLatitude+","+myLongitude+"("+title+")";
        Uri gmmIntentUri = Uri.parse(uri);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Limited to the Google Maps package; when it is not installed, startActivity throws and
        // the catch leaves the call without effect.
        mapIntent.setPackage("com.google.android.apps.maps");
        try {
            activity.startActivity(mapIntent);
        }catch (Exception e) {
        }
    }

    public static int lifestyleId(Resources res, String lifestyle) {
        // The reverse of lifestyleName: an exact match gives its 1-based position, anything else
        // gives 0, which lifestyleName maps back to "".
        return Arrays.asList(res.getStringArray(R.array.lifestyle_choice)).indexOf(lifestyle) + 1;
    }

    public static int sexId(Resources res, String sex) {
        return Arrays.asList(res.getStringArray(R.array.sex_choice)).indexOf(sex) + 1;
    }

    /**
     * Packs two numbered title/text/icon entries (suffixes 1 and 2) plus the active tab index
     * under "active".
     */
    public static Bundle comingSoonBundle(Context context, int activeTab) {
        Bundle extras = new Bundle();
        extras.putString("title1",context.getString(R.string.comin_soon_title3));
        extras.putString("text1",context.getString(R.string.comin_soon_text3));
        extras.putInt("icon1", R.mipmap.up);
        extras.putString("title2",context.getString(R.string.comin_soon_title4));
        extras.putString("text2",context.getString(R.string.comin_soon_text4));
        extras.putInt("icon2", R.mipmap.profile);
        extras.putInt("active", activeTab);
        return extras;
    }

    /**
     * Same key scheme as comingSoonBundle, with seven numbered entries, 1 through 7, followed by
     * "active".
     */
    public static Bundle unlimitedBundle(Context context, int activeTab) {
        Bundle extras = new Bundle();

        extras.putString("title1",context.getString(R.string.unlim_eye));
        extras.putString("text1",context.getString(R.string.unlim_eye_desc));
        extras.putInt("icon1", R.mipmap.u1);

        extras.putString("title2",context.getString(R.string.unlim_swipe));
        extras.putString("text2",context.getString(R.string.unlim_swipe_desc));
        extras.putInt("icon2", R.mipmap.u2);

        extras.putString("title3",context.getString(R.string.unlim_poke));
        extras.putString("text3",context.getString(R.string.unlim_poke_desc));
        extras.putInt("icon3", R.mipmap.u3);

        extras.putString("title4",context.getString(R.string.unlim_rew));
        extras.putString("text4",context.getString(R.string.unlim_rew_desc));
        extras.putInt("icon4", R.mipmap.u4);

        extras.putString("title5",context.getString(R.string.unlim_add));
        extras.putString("text5",context.getString(R.string.unlim_add_desc));
        extras.putInt("icon5", R.mipmap.u5);

        extras.putString("title6",context.getString(R.string.unlim_event));
        extras.putString("text6",context.getString(R.string.unlim_event_desc));
        extras.putInt("icon6", R.mipmap.u6);

        extras.putString("title7",context.getString(R.string.unlim_verify));
        extras.putString("text7",context.getString(R.string.unlim_verify_desc));
        extras.putInt("icon7", R.mipmap.u7);

        extras.putInt("active", activeTab);
        return extras;
    }

    public static void showChatNotification(Context context, String text, String screen, int count, int id, String title, String avatar, int code, boolean couple, int chatid) {
        // A new-message push for the chat currently open is dropped without posting
        // anything or changing the badge.
        if(screen!=null && screen.equals("new_message") && AppSession.getInstance().getOpenChatId()==chatid) return;
        // Custom layout with a fixed title, the message text and the launcher icon; the builder
        // shows it through setCustomContentView.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        contentView.setTextViewText(R.id.title, "BRALEVEX");
        contentView.setTextViewText(R.id.text, text);
        contentView.setImageViewResource(R.id.imageView, R.mipmap.ic_launcher);

        // The request code takes the clock truncated to an int, so each notification gets its own
        // code. With FLAG_UPDATE_CURRENT, a pending intent that reuses a code is updated with the
        // latest extras.
        int notif_id = (int) System.currentTimeMillis();
        PendingIntent contentIntent;
        // A tap opens MainActivity directly while the app is in front; otherwise it goes through
        // SplashActivity. Both carry the same extras, so a change to one set of extras must be
        // copied to the other.
        if(isAppInForeground(context)) {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.putExtra("Bralevex.extra_screen",screen);
            notificationIntent.putExtra("Bralevex.extra_id",id);
            notificationIntent.putExtra("Bralevex.extra_title",title);
            notificationIntent.putExtra("Bralevex.extra_avatar",avatar);
            notificationIntent.putExtra("Bralevex.extra_code",code);
            notificationIntent.putExtra("Bralevex.extra_couple",couple);
            notificationIntent.putExtra("Bralevex.extra_chatid",chatid);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent = PendingIntent.getActivity(context, notif_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent notificationIntent = new Intent(context, SplashActivity.class);
            notificationIntent.putExtra("Bralevex.extra_screen",screen);
            notificationIntent.putExtra("Bralevex.extra_id",id);
            notificationIntent.putExtra("Bralevex.extra_title",title);
            notificationIntent.putExtra("Bralevex.extra_avatar",avatar);
            notificationIntent.putExtra("Bralevex.extra_code",code);
            notificationIntent.putExtra("Bralevex.extra_couple",couple);
            notificationIntent.putExtra("Bralevex.extra_chatid",chatid);
            // CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity at the top of the stack;
            // it receives the new extras through onNewIntent instead of being recreated.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent = PendingIntent.getActivity(context, notif_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // On Android 8 and later the notification channel's settings decide the sound, so this
        // applies only on older systems.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, BralevexApp.getNotificationChannelId())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(contentView)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent);
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from a second clock read, not notif_id. With a fixed tag and a fresh id,
        // each call posts a new notification instead of replacing an earlier one; autoCancel
        // removes it when tapped.
        nMgr.notify("com.bralevex.android", (int) System.currentTimeMillis(), builder.build());

        // A count of -1 leaves the launcher badge unchanged.
        if (count != -1) {
            if (0 == count) {
                // Clear badge count
                ShortcutBadger.removeCount(context.getApplicationContext());
            } else {
                // Set badge count
                ShortcutBadger.applyCount(context.getApplicationContext(), count);
            }
        }
    }
}
