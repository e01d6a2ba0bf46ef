/*
 * Keeps one process-wide session object that all callers reach through getInstance(), holding the
 * auth token, the user's profiles, match and event data, and a set of counters as plain fields.
 * Data enters only through setters and leaves through getters. The only computed results are
 * hasToken(), the clamped decrementSuggestionCount() and the plan checks in the nested
 * UserSessionFeatures. That nested class wraps a list of ActiveFeature entries and reads
 * subscription tiers from them by case-insensitive substring tests, scanning the list again on
 * every query.
 */
package com.bralevex.android.models;

import com.bralevex.android.BralevexApp;
import com.bralevex.android.network.GetProfilesResult;
import com.bralevex.android.prefs.AppPreferences;

import java.util.List;

/**
 * Holds the current user's session state. Intended to be used as
 * a static instance.
 */
public class AppSession {

    /**
     * The instance is built when the class is first loaded. The constructor reads AppPreferences
     * through BralevexApp.getAppContext(), so that context must be set before the first call to
     * getInstance().
     */
    private static final AppSession INSTANCE = new AppSession();
    /**
     * Null means no session: hasToken() tests only this field, and clearSession() puts it back to
     * null.
     */
    private String token;
    private String email;
    /**
     * The event counters here and below are stored exactly as their setters receive them; nothing
     * in this class adds to them or checks their sign.
     */
    private int eventInvitationsCount;
    private int updatedEventsCount;
    private int eventsCount;
    private GetProfilesResult profilesResult;
    /**
     * Stays 0 until setOpenChatId() is called, and clearSession() leaves it unchanged.
     */
    private int openChatId;
    private List<CoupleImage> coupleImages;
    /**
     * Changed only through setReady(); it is independent of loaded and is not reset by
     * clearSession().
     */
    private boolean ready;
    private Event currentEvent;
    private List<UserMatch> unverifiedUsers;
    private EventInvitation currentInvitation;
    private List<UserMatch> matches;
    private String title;
    private int matchesCount;
    private int unreadCount;
    private boolean loaded = false;
    private Settings settings;
    private boolean subscribed;
    private int level;
    /**
     * The only counter with a floor: decrementSuggestionCount() never takes it below zero, though
     * the plain setter can.
     */
    private int suggestionCount;
    private int spyCount;
    private List<UserProfile> profiles;
    /**
     * Replaced only through setFeatures(); clearSession() leaves it in place, so plan state
     * survives a cleared token.
     */
    private UserSessionFeatures features;
    private UserProfile profile;
    private int unreadChatCount;
    private UserProfile partnerProfile;

    private AppSession() {
        // getAppContext() must return a usable context here, because this runs during static
        // initialization; an exception at this point surfaces as ExceptionInInitializerError on
        // first use and as NoClassDefFoundError on every later use of AppSession.
        AppPreferences appPreferences = AppPreferences.getInstance(BralevexApp.getAppContext());
        appPreferences.getPrice();
        // A fresh features object has a null feature list, so every plan check on a new session
        // returns false rather than throwing.
        features = new UserSessionFeatures();
    }

    /**
     * Returns the same object on every call; it is created eagerly with the class, so no locking
     * or lazy creation happens here.
     */
    public static AppSession getInstance() {
        return INSTANCE;
    }


    /**
     * Only null is tested; the token's content is not inspected.
     */
    public boolean hasToken() {
        return token != null;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Resets only the token, own profile, profile list and profiles result. Email, matches, unverified users,
     * counters, the open chat id, features, settings and the couple data keep their previous
     * values.
     */
    public void clearSession() {
        this.token = null;
        this.profile = null;
        this.profiles = null;
        this.profilesResult = null;
    }

    public void setOpenChatId(int openChatId) {
        this.openChatId = openChatId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnreadChatCount(int unreadChatCount) {
        this.unreadChatCount = unreadChatCount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCoupleImages(List<CoupleImage> coupleImages) {
        this.coupleImages = coupleImages;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setCurrentEvent(Event currentEvent) {
        this.currentEvent = currentEvent;
    }

    public void setCurrentInvitation(EventInvitation currentInvitation) {
        this.currentInvitation = currentInvitation;
    }

    public void setEventInvitationsCount(int eventInvitationsCount) {
        this.eventInvitationsCount = eventInvitationsCount;
    }

    public void setUpdatedEventsCount(int updatedEventsCount) {
        this.updatedEventsCount = updatedEventsCount;
    }

    public void setEventsCount(int eventsCount) {
        this.eventsCount = eventsCount;
    }

    public void setFeatures(UserSessionFeatures features) {
        // Replaces the whole features object; passing null makes getFeatures() return null until
        // another object is set.
        this.features = features;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setMatchesCount(int matchesCount) {
        this.matchesCount = matchesCount;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProfilesResult(GetProfilesResult profilesResult) {
        this.profilesResult = profilesResult;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setPartnerProfile(UserProfile partnerProfile) {
        this.partnerProfile = partnerProfile;
    }

    /**
     * The decrement is clamped so repeated calls stop at zero. For example, a count of 0 goes to
     * -1 and back to 0. setSuggestionCount() can still store a negative value directly.
     */
    public void decrementSuggestionCount() {
        // If the stored value is Integer.MIN_VALUE, this decrement wraps to Integer.MAX_VALUE,
        // which the check below does not catch.
        --this.suggestionCount;

        if (this.suggestionCount < 0) {
            this.suggestionCount = 0;
        }
    }

    public void setSpyCount(int spyCount) {
        this.spyCount = spyCount;
    }

    public int getOpenChatId() {
        return openChatId;
    }

    public void setSuggestionCount(int suggestionCount) {
        this.suggestionCount = suggestionCount;
    }

    public String getToken() {
        return token;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getProfiles(); the other list setters here behave the same way.
     */
    public void setProfiles(List<UserProfile> profiles) {
        this.profiles = profiles;
    }

    public int getUnreadChatCount() {
        return unreadChatCount;
    }

    public void ignoreFlag(boolean isSubscribed) {

    }

    public String getEmail() {
        return email;
    }

    public void setMatches(List<UserMatch> matches) {
        this.matches = matches;
    }

    public List<CoupleImage> getCoupleImages() {
        return coupleImages;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public Event getCurrentEvent() {
        return currentEvent;
    }

    public void setUnverifiedUsers(List<UserMatch> unverifiedUsers) {
        this.unverifiedUsers = unverifiedUsers;
    }

    public EventInvitation getCurrentInvitation() {
        return currentInvitation;
    }

    public int getEventInvitationsCount() {
        return eventInvitationsCount;
    }

    public int getUpdatedEventsCount() {
        return updatedEventsCount;
    }

    public int getEventsCount() {
        return eventsCount;
    }

    public UserSessionFeatures getFeatures() {
        return features;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getMatchesCount() {
        return matchesCount;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public GetProfilesResult getProfilesResult() {
        return profilesResult;
    }

    public Settings getSettings() {
        return settings;
    }

    public UserProfile getPartnerProfile() {
        return partnerProfile;
    }

    public int getSpyCount() {
        return spyCount;
    }

    public int getSuggestionCount() {
        return suggestionCount;
    }

    public List<UserProfile> getProfiles() {
        return profiles;
    }

    public List<UserMatch> getMatches() {
        return matches;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public List<UserMatch> getUnverifiedUsers() {
        return unverifiedUsers;
    }

    public void ignoreString(String filters) {
    }


    /**
     * Subscription state for the current user. Nothing is cached: each check walks activeFeatures
     * afresh, so a list passed to setActiveFeatures() takes effect on the next call.
     */
    public static class UserSessionFeatures {

        /**
         * May be null; every plan check treats null as no plans.
         */
        List<ActiveFeature> activeFeatures;

        /**
         * Kept apart from the feature list and not consulted by any plan check or by hasAnyPlan().
         */
        boolean trialAvailable;

        /**
         * The tests run in order and the first hit wins. A name containing both "bralevex.tabuublack"
         * and "monthly" maps to "Bralevex Black". An empty string comes back when nothing matches. A
         * null argument throws NullPointerException.
         */
        public static String planName(String a) {
            // Each branch lowercases the argument again; the literals are already lowercase, so
            // matching ignores case. toLowerCase() uses the default locale. Example:
            // "Sub.MONTHLY.v2" lowercases to "sub.monthly.v2", misses the first test and returns
            // the monthly name.
            if (a.toLowerCase().contains("bralevex.tabuublack"))
                return "Bralevex Black";
            else if (a.toLowerCase().contains("monthly"))
                return "Bralevex Black Monthly";
            else if (a.toLowerCase().contains("half"))
                return "Bralevex Black Half-Yearly";
            else if (a.toLowerCase().contains("annually"))
                return "Bralevex Black Annually";
            else return "";
        }

        /**
         * Returns the active flag of the first entry whose name contains "half", ignoring case,
         * and looks no further: an inactive first match hides any later active one. A null feature
         * name throws NullPointerException.
         */
        private boolean hasHalfYearPlan() {
            if (this.activeFeatures != null) {
                for (ActiveFeature activeFeature : this.activeFeatures) {
                    if (activeFeature.getFeature().toLowerCase().contains("half")) {
                        return activeFeature.isActive();
                    }
                }
            }
            return false;
        }

        /**
         * The same first-match scan as hasHalfYearPlan(), keyed on "monthly". Unlike planName(),
         * an entry whose name also holds the black-plan substring is matched here as well.
         */
        private boolean hasMonthlyPlan() {
            if (this.activeFeatures != null) {
                for (ActiveFeature activeFeature : this.activeFeatures) {
                    if (activeFeature.getFeature().toLowerCase().contains("monthly")) {
                        return activeFeature.isActive();
                    }
                }
            }
            return false;
        }

        /**
         * The same first-match scan, keyed on "annually".
         */
        private boolean hasAnnualPlan() {
            if (this.activeFeatures != null) {
                for (ActiveFeature activeFeature : this.activeFeatures) {
                    if (activeFeature.getFeature().toLowerCase().contains("annually")) {
                        return activeFeature.isActive();
                    }
                }
            }
            return false;
        }

        /**
         * Follows the same first-match rule as the other plan checks, keyed on "bralevex.tabuublack".
         */
        private boolean hasBlackPlan() {
            if (this.activeFeatures != null) {
                for (ActiveFeature activeFeature : this.activeFeatures) {
                    if (activeFeature.getFeature().toLowerCase().contains("bralevex.tabuublack"))
                        return activeFeature.isActive();
                }
            }
            return false;
        }

        /**
         * Lets equals() stay symmetric with subclasses: a subclass that overrides this refuses
         * equality with a plain instance.
         */
        protected boolean canEqual(final Object other) {
            return other instanceof UserSessionFeatures;
        }

        public UserSessionFeatures() {
        }

        public List<ActiveFeature> getActiveFeatures() {
            return this.activeFeatures;
        }

        /**
         * Public names for the private scans; the four is...Active() methods add no logic of their
         * own.
         */
        public boolean isHalfYearActive() {
            return this.hasHalfYearPlan();
        }

        /**
         * Equal when both lists are equal element by element, in order, through
         * ActiveFeature.equals, and the trial flags match; two null lists count as equal.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof UserSessionFeatures)) return false;
            final UserSessionFeatures other = (UserSessionFeatures) o;
            if (!other.canEqual(this)) return false;
            final List<ActiveFeature> this$activeFeatures = this.getActiveFeatures();
            final List<ActiveFeature> other$activeFeatures = other.getActiveFeatures();
            if (this$activeFeatures == null ? other$activeFeatures != null : !this$activeFeatures.equals(other$activeFeatures)) {
                return false;
            }
            if (this.isTrialAvailable() != other.isTrialAvailable()) return false;
            return true;
        }

        /**
         * Mixes the same two fields as equals(), so equal objects hash alike. A null list adds 43
         * and the flag adds 79 for true or 97 for false. Example: a null list with no trial gives
         * (1*59+43)*59+97 = 6115.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $activeFeatures = this.getActiveFeatures();
            result = result * PRIME + ($activeFeatures == null ? 43 : $activeFeatures.hashCode());
            result = result * PRIME + (this.isTrialAvailable() ? 79 : 97);
            return result;
        }

        public boolean isTrialAvailable() {
            return this.trialAvailable;
        }

        /**
         * Stops at the first true check, so when no plan is active the list is scanned four times.
         */
        public boolean hasAnyPlan() {
            return hasBlackPlan() || hasMonthlyPlan() || hasHalfYearPlan() || hasAnnualPlan();
        }

        public boolean isMonthlyActive() {
            return this.hasMonthlyPlan();
        }

        /**
         * Stores the list reference as given; null is accepted and reads as no plans.
         */
        public void setActiveFeatures(final List<ActiveFeature> activeFeatures) {
            this.activeFeatures = activeFeatures;
        }

        public void setTrialAvailable(final boolean trialAvailable) {
            this.trialAvailable = trialAvailable;
        }

        public boolean isBlackActive() {
            return this.hasBlackPlan();
        }

        public boolean isAnnuallyActive() {
            return this.hasAnnualPlan();
        }

        public String toString() {
            return "UserSession.Features(activeFeatures=" + this.getActiveFeatures() + ", trialAvailable=" + this.isTrialAvailable() + ")";
        }


        /**
         * One entry of the feature list, filled through setters after the no-argument constructor.
         * Only its name and active flag feed the plan checks.
         */
        public static class ActiveFeature {

            /**
             * Null is handled by equals() and hashCode(), but the plan scans call toLowerCase() on
             * it and throw NullPointerException.
             */
            String feature;

            boolean active;

            /**
             * Read only by equals(), hashCode() and toString(); no plan check looks at it.
             */
            long expiresAt;

            boolean trialPeriod;

            protected boolean canEqual(final Object other) {
                return other instanceof ActiveFeature;
            }

            public ActiveFeature() {
            }

            public long getExpiresAt() {
                return this.expiresAt;
            }

            public String getFeature() {
                return this.feature;
            }

            public boolean isActive() {
                return this.active;
            }

            public boolean isTrialPeriod() {
                return this.trialPeriod;
            }

            /**
             * All four fields must match, with the name compared by String.equals, so "Monthly"
             * and "monthly" differ here although the plan scans treat them alike.
             */
            public boolean equals(final Object o) {
                if (o == this) return true;
                if (!(o instanceof ActiveFeature)) return false;
                final ActiveFeature other = (ActiveFeature) o;
                if (!other.canEqual(this)) return false;
                final String this$feature = this.getFeature();
                final String other$feature = other.getFeature();
                if (this$feature == null ? other$feature != null : !this$feature.equals(other$feature))
                    return false;
                if (this.isActive() != other.isActive()) return false;
                if (this.getExpiresAt() != other.getExpiresAt()) return false;
                if (this.isTrialPeriod() != other.isTrialPeriod()) return false;
                return true;
            }

            public void setActive(final boolean active) {
                this.active = active;
            }

            public void setExpiresAt(final long expiresAt) {
                this.expiresAt = expiresAt;
            }

            public void setFeature(final String feature) {
                this.feature = feature;
            }

            public int hashCode() {
                final int PRIME = 59;
                int result = 1;
                final Object $feature = this.getFeature();
                result = result * PRIME + ($feature == null ? 43 : $feature.hashCode());
                result = result * PRIME + (this.isActive() ? 79 : 97);
                final long $expiresAt = this.getExpiresAt();
                // Folds the 64-bit value into an int by XORing its high and low halves; >>> binds
                // tighter than ^. Example: 0x100000001 gives 1 ^ 0x100000001 = 0x100000000, which
                // casts to 0.
                result = result * PRIME + (int) ($expiresAt >>> 32 ^ $expiresAt);
                result = result * PRIME + (this.isTrialPeriod() ? 79 : 97);
                return result;
            }

            public void setTrialPeriod(final boolean trialPeriod) {
                this.trialPeriod = trialPeriod;
            }

            public String toString() {
                return "UserSession.Features.ActiveFeature(feature=" + this.getFeature() + ", active=" + this.isActive() + ", expiresAt=" + this.getExpiresAt() + ", trialPeriod=" + this.isTrialPeriod() + ")";
            }
        }
    }
}
