/*
 * Jackson-mapped reply to a member search that parameterises the Response base with SearchData,
 * whose search list holds one SearchItem per result. The hand-written equality adds no fields, so
 * equal objects are those the base class finds equal.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

public class SearchMembersResponse extends Response<SearchMembersResponse.SearchData> {

    @Override
    protected boolean canEqual(Object o) {
        return o instanceof SearchMembersResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SearchMembersResponse)) {
            return false;
        }
        // Asking the other object's canEqual keeps equals symmetric when one side is a subclass
        // that narrows canEqual.
        if (!((SearchMembersResponse) o).canEqual(this)) {
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "SearchMembersResponse()";
    }

    @Data
    public static class SearchData {
        private List<SearchItem> search;
    }

    @Data
    public static class SearchItem {
        private int id;
        private String name;
        /**
         * The JSON key is avatars, while the Java field name says these entries are URLs.
         */
        @JsonProperty("avatars")
        private List<String> avatarUrls;
    }
}
