/*
 * Response whose data describes a mutual like: the user's own name and avatar URLs, the matched
 * person's name and avatars, and a chat id. JsonProperty maps each snake_case key to its field,
 * and Jackson fills the fields through the setters.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MutualLikeResponse extends Response<MutualLikeResponse.MutualLikeWrapper> {

    public static class MutualLikeWrapper {
        @JsonProperty("my_name")
        private String myName;

        @JsonProperty("my_avatars")
        private List<String> myAvatars;

        /**
         * The Java name drops the my_ prefix of the JSON key, so getMatchName reads the value sent
         * as my_match_name.
         */
        @JsonProperty("my_match_name")
        private String matchName;

        @JsonProperty("my_match_avatars")
        private List<String> matchAvatars;

        /**
         * A primitive int, so if the chat_id key is missing the value stays zero rather than null.
         */
        @JsonProperty("chat_id")
        private int chatId;

        public String getMyName() {
            return myName;
        }

        public List<String> getMyAvatars() {
            return myAvatars;
        }

        public String getMatchName() {
            return matchName;
        }

        public List<String> getMatchAvatars() {
            return matchAvatars;
        }

        public int getChatId() {
            return chatId;
        }

        public void setMyName(String myName) {
            this.myName = myName;
        }

        public void setMyAvatars(List<String> myAvatars) {
            this.myAvatars = myAvatars;
        }

        public void setMatchName(String matchName) {
            this.matchName = matchName;
        }

        public void setMatchAvatars(List<String> matchAvatars) {
            this.matchAvatars = matchAvatars;
        }

        public void setChatId(int chatId) {
            this.chatId = chatId;
        }
    }
}
