/*
 * Wraps a data object holding an auth token. lombok.Data is fully qualified because the nested
 * class is itself named Data.
 */
package com.bralevex.android.network.retrofit.dto;

@lombok.Data
public class RestoreResponse {
  @lombok.Data
  public class Data {
    private String authToken;
  }

  public Data data;
}
