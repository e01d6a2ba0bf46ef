/*
 * Declares profile REST calls. getOwnProfile emits just a UserProfile, while getOwnProfileExt and
 * getOtherProfiles emit a GetProfilesResult that also holds match, couple and suggestion data.
 * Image uploads emit a ProfileImage; the delete and avatar calls take an int image id.
 */
package com.bralevex.android.network;

import com.bralevex.android.models.ProfileImage;
import com.bralevex.android.models.UserProfile;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;

interface ProfileRestApiIface {

    /**
     * Get the own profile from the cloud.
     *
     * @return The own profile
     */
    Single<UserProfile> getOwnProfile();

    Single<GetProfilesResult> getOwnProfileExt();

    Single<GetProfilesResult> getOtherProfiles(int profileId);

    Single<ProfileImage> uploadImage(File file);

    Completable deleteProfileImage(int imageId);

    Completable markProfileImageAsAvatar(int imageId);

    Completable deleteMember();

    /**
     * Update the profile data.
     *
     * @param userProfile The profile
     */
    Completable updateProfile(UserProfile userProfile);

    Completable blockProfile(int profileId);

    Completable unmatchProfile(int profileId, boolean block);

    Completable rewind(int lastProfileId, int count);

    Completable setLocation(double latitude, double longitude);

    Completable changePassword(String oldPassword, String newPassword);

    Single<Integer> getChatId(int profileId);

    Single<Integer> checkIfDeleted(String phone, String email, String facebookId);

    /**
     * code is a boxed Integer and so may be null, unlike the int sex; the call emits a String.
     */
    Single<String> restoreMember(int sex, Integer code, String phone, String email, boolean acceptedPolicyAndAge);

}
