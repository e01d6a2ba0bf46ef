/*
 * Member profile payload whose fields are bound to JSON keys through Jackson, with @JsonProperty
 * naming the keys that differ from the field names. Lombok @Data generates the accessors, equals,
 * hashCode and toString. CoupleData pairs a title with a list of CoupleImage entries read from the
 * "images" key. Each CoupleImage extends MemberAvatarLinks and adds an image id and a main-image
 * flag.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
public class ResponseProfile implements Serializable {
  @Data
  public static class CoupleData implements Serializable {
    private String title;
    @JsonProperty("images")
    private List<ResponseProfile.CoupleImage> coupleImages;
  }

  /**
   * callSuper = true makes equals and hashCode include the fields inherited from
   * MemberAvatarLinks, not just imageId and isMain.
   */
  @Data
  @EqualsAndHashCode(callSuper = true)
  public static class CoupleImage extends MemberAvatarLinks {
    @JsonProperty("id")
    private int imageId;
    @JsonProperty("is_main")
    private boolean isMain;
  }

  private int id;
  private String name;
  private String email;
  private String phone;
  private int sex;
  private int lifestyle;
  private String age;
  private DateWithTimezone birthdate;
  @JsonProperty("about_me")
  private String aboutMe;
  private List<Integer> interests;
  @JsonProperty("avatar_url")
  private MemberAvatarLinks avatarLinks;
  private String distance;
  private List<ResponseProfileImage> images;
  @JsonProperty("avatars")
  private List<String> avatarImages;
  /**
   * The boxed Integer can be null, so an absent couple id differs from 0, unlike the primitive id
   * and chatId fields.
   */
  @JsonProperty("couple_id")
  private Integer coupleId;
  @JsonProperty("couple_data")
  private CoupleData coupleData;
  @JsonProperty("disabled")
  private boolean isDisabled;
  @JsonProperty("who_poked")
  private boolean whoPoked;
  @JsonProperty("chat_id")
  private int chatId;
  @JsonProperty("profileIsFilled")
  private boolean isFilled;
  private boolean verified;
}
