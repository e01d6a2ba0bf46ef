/*
 * Holds one profiles response built through a Lombok builder whose final call is create() rather
 * than build(). The constructor is package-private, so code outside this package builds instances
 * through builder(). Unset builder values stay at Java defaults: builder().profiles(list).create()
 * gives isMatched false, chatId 0, and null for the other lists, the description and
 * isPokeAvailable.
 */
package com.bralevex.android.network;

import com.bralevex.android.models.CoupleImage;
import com.bralevex.android.models.ProfileSuggestion;
import com.bralevex.android.models.UserProfile;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Builder(buildMethodName = "create")
@Data
public class GetProfilesResult {

    private List<UserProfile> profiles;
    private boolean isMatched;
    private List<CoupleImage> coupleImages;
    private String coupleDescription;
    private List<ProfileSuggestion> suggestions;
    private int chatId;
    /**
     * Boxed, so it can be null as well as true or false; Lombok names its getter
     * getIsPokeAvailable().
     */
    private Boolean isPokeAvailable;

    GetProfilesResult(List<UserProfile> profiles,
                      boolean isMatched,
                      List<CoupleImage> coupleImages,
                      String coupleDescription,
                      List<ProfileSuggestion> suggestions,
                      int chatId,
                      Boolean isPokeAvailable) {
        this.profiles = profiles;
        this.isMatched = isMatched;
        this.coupleImages = coupleImages;
        this.coupleDescription = coupleDescription;
        this.suggestions = suggestions;
        this.chatId = chatId;
        this.isPokeAvailable = isPokeAvailable;
    }

    /**
     * Declared empty so Lombok fills in this builder class.
     */
    public static class GetProfilesResultBuilder {
    }
}
