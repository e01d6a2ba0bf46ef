package com.bralevex.android.network;

import com.bralevex.android.models.Suggestion;

import e.b.b;
import e.b.u;

interface BrowsingRestApiIface {

    /**
     * Get the list of profiles to browse.
     *
     * @return A list of profiles
     */
    u<BrowseResult> browse();

    /**
     * dislike and like take the same profile id; only like answers with a Suggestion.
     */
    b dislike(int profileId);

    u<Suggestion> like(int profileId);

    b dropDislikes();

}
