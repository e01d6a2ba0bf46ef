/*
 * Typed Response for one browsing page: profiles plus flags for dropping dislikes, last chunk and
 * poke availability.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class GetMembersResponse extends Response<GetMembersResponse.BrowsingData> {

    @Data
    public static class BrowsingData {

        @JsonProperty("browsing")
        private List<ResponseProfile> profiles;

        @JsonProperty("drop_dislikes")
        private boolean toDropDislikes;

        @JsonProperty("last_chunk")
        private boolean isLastChunk;

        /**
         * Boxed, so it stays null when poke_available is absent.
         */
        @JsonProperty("poke_available")
        private Boolean isPokeAvailable;

        /**
         * Reads the same flag as the isToDropDislikes getter that Lombok generates.
         */
        public boolean toDropDislikes() {
            return toDropDislikes;
        }
    }

}
