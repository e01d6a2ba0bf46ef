/*
 * Generic envelope with a typed data payload and an Errors object holding main and message text.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class Response<T> {
  @Data
  public class Errors {
    private String main;
    private String message;
  }

  private T data;
  private com.bralevex.android.network.retrofit.dto.Response<T>.Errors errors;
}
