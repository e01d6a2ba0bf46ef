/*
 * Wraps one Location that LocationTracker posts on EventBus; Lombok generates its getter, equals,
 * hashCode and toString.
 */
package com.bralevex.android.events;

import android.location.Location;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class LocationEvent {

    private Location location;

    public LocationEvent(Location location){
        this.location = location;
    }
}
