package com.bralevex.android.network;

import com.bralevex.android.models.Suggestion;

import io.reactivex.Completable;
import io.reactivex.Single;

interface BrowsingRestApiIface {

    /**
     * Get the list of profiles to browse.
     *
     * @return A list of profiles
     */
    Single<BrowseResult> browse();

    /**
     * dislike and like take the same profile id; only like answers with a Suggestion.
     */
    Completable dislike(int profileId);

    Single<Suggestion> like(int profileId);

    Completable dropDislikes();

}
