/*
 * Serializable profile picture record with an id, avatar links and an avatar flag, all set once by
 * the constructor and never changed.
 */
package com.bralevex.android.models;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ProfileImage implements Serializable {

    private int id;
    private AvatarLinks avatarLinks;
    private boolean isAvatar;

    public ProfileImage(int id, AvatarLinks avatarLinks, boolean isAvatar) {
        this.id = id;
        this.avatarLinks = avatarLinks;
        this.isAvatar = isAvatar;
    }

    /**
     * Gives the large URL from the avatar links, or null when no links are present.
     */
    public String getAvatarUrl() {
        return getAvatarLinks() != null ? getAvatarLinks().getLargeUrl() : null;
    }
}
