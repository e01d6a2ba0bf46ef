// Stand-in for the app's server (not the app's own code): one member account as the stub server
// holds it in memory, for tests and local runs. Tests may set and read the public fields directly.
package com.bralevex.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class Member {
    public int id;
    public String email;
    public String phone;
    public String password;
    public String name;
    public String facebookToken;
    /** 1 or 2, as the app's sex_choice array (0 = not set). */
    public int sex;
    /** 1-based index into the app's lifestyle_choice array (0 = not set). */
    public int lifestyle;
    /** "yyyy-MM-dd" or null. */
    public String birthdate;
    public String about;
    public List<Integer> interests = new ArrayList<>();
    public final List<Store.Photo> photos = new ArrayList<>();
    public Double lat;
    public Double lon;
    public boolean filled;
    public boolean verified;
    public boolean disabled;
    public boolean deleted;

    /** Member id of the partner, or null when single. */
    public Integer partnerId;
    public String coupleDescription;
    /** Shared with the partner while in a couple. */
    public List<Store.Photo> coupleImages = new ArrayList<>();

    /** Active plan: a product id such as "bralevex_black_monthly", or null on the free plan. */
    public String plan;
    /** Epoch millis; 0 means the plan does not expire. */
    public long planExpiresAt;
    public boolean trialAvailable = true;
    public boolean canMakePurchases = true;
    public String deviceToken;

    // settings (GET/POST settings)
    public int distance = 100;
    public int minAgeLimit = 18;
    public int maxAgeLimit = 99;
    public boolean allAgeRange = true;
    public List<Integer> settingsInterests = new ArrayList<>();
    public String metrics = "miles";
    public boolean showOnlyVerified;

    // relations, by member id
    public final Set<Integer> likes = new LinkedHashSet<>();
    public final Set<Integer> dislikes = new LinkedHashSet<>();
    public final Set<Integer> pokes = new LinkedHashSet<>();
    public final Set<Integer> blocked = new LinkedHashSet<>();
    public final Set<Integer> hidden = new LinkedHashSet<>();
    public final Set<Integer> verifiedIds = new LinkedHashSet<>();
    /** Matches this member has not looked at yet (is_highlighted, counters.matches). */
    public final Set<Integer> newMatches = new LinkedHashSet<>();

    public boolean premium() {
        return plan != null && (planExpiresAt == 0 || planExpiresAt > System.currentTimeMillis());
    }

    /** The photo marked as avatar, else the first one, else null. */
    public Store.Photo avatar() {
        for (Store.Photo p : photos) {
            if (p.flag) return p;
        }
        return photos.isEmpty() ? null : photos.get(0);
    }

    /** Whole years since birthdate, or null when it is not set. */
    public Integer age() {
        Date born = parseDay(birthdate);
        if (born == null) return null;
        Calendar b = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        b.setTime(born);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int years = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) years--;
        return years;
    }

    static Date parseDay(String day) {
        if (day == null || day.isEmpty()) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(day);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "Member(" + id + ", " + (email != null ? email : phone) + ", " + name + ")";
    }
}
