package com.bralevex.android.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A member's profile, the own one or another's.
 * Browse cards fill only part of it.
 * Serializable, because screens pass it in Intent extras.
 */
@Getter
@EqualsAndHashCode
@Builder
@ToString
public class UserProfile implements Serializable {

    private int id;
    @Setter
    private String name;
    private String email;
    private String phone;
    @Setter
    private Date birthdate;
    @Setter
    private int sex;
    private String age;
    @Setter
    private String aboutMe;
    @Setter
    private int lifestyle;
    private List<Integer> interests;
    private String distance;
    private boolean verified;
    private AvatarLinks avatarLinks;
    private List<String> avatars;
    private List<ProfileImage> images;
    @Setter
    private Couple couple;
    @Setter
    private String coupleDescription;
    @Setter
    private boolean isFilled;
    @Setter
    private boolean isDisabled;
    private boolean whoPoked;
    @Setter
    private boolean pokeAvailable;
    private int chatId;
    @Getter(AccessLevel.NONE)
    @Setter
    private boolean canMakePurchases;
    @Getter(AccessLevel.NONE)
    @Setter
    private boolean hasConflictingSubscriptions;

    /**
     * Null when there are no avatar links (browse cards carry only the avatars list).
     */
    public String getAvatarLargeUrl() {
        return avatarLinks != null ? avatarLinks.getLargeUrl() : null;
    }

    public boolean canMakePurchases() {
        return canMakePurchases;
    }

    public boolean hasConflictingSubscriptions() {
        return hasConflictingSubscriptions;
    }
}
