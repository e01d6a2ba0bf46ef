/*
 * Holds an event location as a type tag and coordinate array.
 */
package com.bralevex.android.network.retrofit.dto;

import lombok.Data;

@Data
public class EventItemLocation {

    private String type;

    private double[] coordinates;

}
