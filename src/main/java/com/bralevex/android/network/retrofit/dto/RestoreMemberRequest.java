/*
 * Request body whose field names serve directly as snake_case JSON keys. NON_NULL omits code,
 * identity or new_password when null, while the primitive id and fb_auth are always written.
 */
package com.bralevex.android.network.retrofit.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RestoreMemberRequest {
  int id;
  Integer code;
  String identity;
  String new_password;
  boolean fb_auth;

  public RestoreMemberRequest(int id, Integer code, String identity, String new_password, boolean fb_auth) {
    this.id = id;
    this.code = code;
    this.identity = identity;
    this.new_password = new_password;
    this.fb_auth = fb_auth;
  }
}
