/*
 * Request body pairing an id with an integer type, with Lombok-generated accessors and equality.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class RewindRequest {
  private int id;
  private int type;

  public RewindRequest(int id, int type) {
    this.id = id;
    this.type = type;
  }
}
