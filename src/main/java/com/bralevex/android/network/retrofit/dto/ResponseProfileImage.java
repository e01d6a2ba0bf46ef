/*
 * Profile image entry extending MemberAvatarLinks with an id and an "is_avatar" flag, exposed
 * through Lombok getters and setters.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ResponseProfileImage extends MemberAvatarLinks {
  private int id;
  @JsonProperty("is_avatar")
  private boolean isAvatar;
}
