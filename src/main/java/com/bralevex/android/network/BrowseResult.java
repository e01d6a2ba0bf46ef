/*
 * Carries one browse response, a list of profiles and two flags, with Lombok-generated accessors,
 * equals, hashCode and toString.
 */
package com.bralevex.android.network;

import com.bralevex.android.models.UserProfile;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class BrowseResult {

    private List<UserProfile> profiles;
    private boolean toDropDislikes;
    /**
     * Lombok names this boolean's accessors isLastChunk() and setLastChunk(), dropping the prefix
     * for the setter.
     */
    private boolean isLastChunk;

    public BrowseResult(List<UserProfile> profiles, boolean toDropDislikes, boolean isLastChunk) {
        this.profiles = profiles;
        this.toDropDislikes = toDropDislikes;
        this.isLastChunk = isLastChunk;
    }
}
