/*
 * Holds one Suggestion given at construction, readable only through getProfile since no setter
 * exists.
 */
package com.bralevex.android.events;

import com.bralevex.android.models.Suggestion;

public class ProfileHolder {

    private Suggestion profile;

    public ProfileHolder(Suggestion profile) {
        this.profile = profile;
    }

    public Suggestion getProfile() {
        return profile;
    }
}
