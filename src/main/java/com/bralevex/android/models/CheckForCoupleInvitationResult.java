/*
 * Pairs the profile and numeric code returned by a couple-invitation check; both are fixed by the
 * public constructor, and either may be null. isComplete() reports whether both arrived. equals()
 * and hashCode() compare the two by value, with the Integer code compared through equals() rather
 * than by identity.
 */
package com.bralevex.android.models;

/**
 * Contains the result of CheckForCoupleInvitation API call
 */
public class CheckForCoupleInvitationResult {
    private UserProfile userProfile;
    /**
     * Boxed, so an absent code is null instead of 0.
     */
    private Integer code;

    public CheckForCoupleInvitationResult(UserProfile userProfile, Integer code) {
        this.userProfile = userProfile;
        this.code = code;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CheckForCoupleInvitationResult;
    }

    public Integer getCode() {
        return this.code;
    }

    public UserProfile getUserProfile() {
        return this.userProfile;
    }

    /**
     * Needs both parts; a code of 0 counts as present, since only null is tested.
     */
    public boolean isComplete() {
        return this.userProfile != null && this.code != null;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CheckForCoupleInvitationResult)) return false;
        final CheckForCoupleInvitationResult other = (CheckForCoupleInvitationResult) o;
        if (!other.canEqual(this)) return false;
        final UserProfile this$userProfile = this.getUserProfile();
        final UserProfile other$userProfile = other.getUserProfile();
        if (this$userProfile == null ? other$userProfile != null : !this$userProfile.equals(other$userProfile))
            return false;
        final Integer this$code = this.getCode();
        final Integer other$code = other.getCode();
        if (this$code == null ? other$code != null : !this$code.equals(other$code))
            return false;
        return true;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final UserProfile $userProfile = this.getUserProfile();
        result = result * PRIME + ($userProfile == null ? 43 : $userProfile.hashCode());
        final Integer $code = this.getCode();
        result = result * PRIME + ($code == null ? 43 : $code.hashCode());
        return result;
    }

    public String toString() {
        return "CheckForCoupleInvitationResult(userProfile=" + this.getUserProfile() + ", code=" + this.getCode() + ")";
    }
}
