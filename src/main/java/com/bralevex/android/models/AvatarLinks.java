package com.bralevex.android.models;

import java.io.Serializable;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Avatar URLs of one image by size.
 * dto.MemberAvatarLinks is its wire form. Serializable, because ProfileImage and CoupleImage
 * are serialized with it.
 */
@Getter
@EqualsAndHashCode
@Builder
@ToString
public class AvatarLinks implements Serializable {
    private String largeUrl;
    private String smallUrl;
    private String extraSmallUrl;
    private String superSmallUrl;
}
