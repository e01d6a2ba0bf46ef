/*
 * Serializable description of one couple picture: an id, the avatar link bundle and a flag marking
 * it as the main image. getAvatarUrl() picks the large URL out of the links and returns null when
 * no links were given. An AvatarLinks value must itself be serializable for the image to
 * serialize. equals() and hashCode() compare id, links and the main flag.
 */
package com.bralevex.android.models;

import java.io.Serializable;

/**
 * Information pertinent to a couple's profile picture.
 */
public class CoupleImage implements Serializable {

    private int id;
    private AvatarLinks avatarLinks;
    private boolean main;

    public CoupleImage(int id, AvatarLinks avatarLinks, boolean main) {
        this.id = id;
        this.avatarLinks = avatarLinks;
        this.main = main;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof CoupleImage;
    }

    public AvatarLinks getAvatarLinks() {
        return this.avatarLinks;
    }

    public int getId() {
        return this.id;
    }

    public String getAvatarUrl() {
        // Missing links give null rather than an exception; what comes back when links are present
        // depends on AvatarLinks.getLargeUrl().
        return this.avatarLinks != null ? this.avatarLinks.getLargeUrl() : null;
    }

    public boolean isMain() {
        return this.main;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof CoupleImage)) return false;
        final CoupleImage other = (CoupleImage) o;
        if (!other.canEqual(this)) return false;
        if (this.getId() != other.getId()) return false;
        final AvatarLinks this$avatarLinks = this.getAvatarLinks();
        final AvatarLinks other$avatarLinks = other.getAvatarLinks();
        if (this$avatarLinks == null ? other$avatarLinks != null : !this$avatarLinks.equals(other$avatarLinks))
            return false;
        // The main flag takes part in equality, so the same image marked main and not main counts
        // as two different values.
        if (this.isMain() != other.isMain()) return false;
        return true;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getId();
        final AvatarLinks $avatarLinks = this.getAvatarLinks();
        result = result * PRIME + ($avatarLinks == null ? 43 : $avatarLinks.hashCode());
        result = result * PRIME + (this.isMain() ? 79 : 97);
        return result;
    }

    public String toString() {
        return "CoupleImage(id=" + this.getId() + ", avatarLinks=" + this.getAvatarLinks() + ", isMain=" + this.isMain() + ")";
    }
}
