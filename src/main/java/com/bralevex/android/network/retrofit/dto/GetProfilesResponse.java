/*
 * Parameterizes Response with ProfilesWrapper, which holds profiles, match state, couple images,
 * suggestions and a chat id; @JsonProperty maps the snake_case JSON keys to these fields.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

public class GetProfilesResponse extends Response<GetProfilesResponse.ProfilesWrapper> {
    @Data
    public static class SuggestionData {
        private int id;
        private String title;
        private String name;
    }

    /**
     * Extends MemberAvatarLinks with an image id and an avatar flag; equality also compares the
     * inherited fields.
     */
    @Data @EqualsAndHashCode(callSuper = true)
    public static class CoupleImage extends MemberAvatarLinks {
        @JsonProperty("id")
        private int imageId;
        @JsonProperty("is_avatar")
        private boolean isMain;
    }

    @Data
    public static class ProfilesWrapper {
        @JsonProperty("profile")
        private List<ResponseProfile> profiles;
        /**
         * isMatched and chatId are primitives, so a missing key yields false or 0 rather than
         * null.
         */
        @JsonProperty("is_matched")
        private boolean isMatched;
        @JsonProperty("poke_available")
        private Boolean isPokeAvailable;
        @JsonProperty("couple_images")
        private List<CoupleImage> coupleImages;
        @JsonProperty("couple_description")
        private String coupleDescription;
        private List<SuggestionData> suggestions;
        @JsonProperty("chat_id")
        private int chatId;
    }
}
