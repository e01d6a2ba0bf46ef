package com.bralevex.android.network;

import com.bralevex.android.models.ProfileImage;
import com.bralevex.android.models.UserProfile;

import e.b.b;
import e.b.u;

import java.io.File;

interface ProfileRestApiIface {

    /**
     * Get the own profile from the cloud.
     *
     * @return The own profile
     */
    u<UserProfile> getOwnProfile();

    /**
     * Returns the wider GetProfilesResult rather than a single UserProfile.
     */
    u<GetProfilesResult> getOwnProfileExt();

    u<GetProfilesResult> getOtherProfiles(int profileId);

    u<ProfileImage> uploadImage(File file);

    b deleteProfileImage(int imageId);

    b markProfileImageAsAvatar(int imageId);

    b deleteMember();

    /**
     * Update the profile data.
     *
     * @param userProfile The profile
     */
    b updateProfile(UserProfile userProfile);

    b blockProfile(int profileId);

    b unmatchProfile(int profileId, boolean block);

    /**
     * rewind takes the last profile id and a count, not a list of ids.
     */
    b rewind(int lastProfileId, int count);

    b setLocation(double latitude, double longitude);

    b changePassword(String oldPassword, String newPassword);

    u<Integer> getChatId(int profileId);

    u<Integer> checkIfDeleted(String phone, String email, String facebookId);

    /**
     * code is a boxed Integer, so it can be null, and sex is an int, unlike the String sex and int
     * codes used in registration.
     */
    u<String> restoreMember(int sex, Integer code, String phone, String email, boolean acceptedPolicyAndAge);

}
