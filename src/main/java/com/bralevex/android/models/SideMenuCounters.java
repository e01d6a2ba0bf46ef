/*
 * Holds five side-menu counts that can be set only through the all-args constructor, in declared
 * order; the no-args constructor leaves every count at zero.
 */
package com.bralevex.android.models;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class SideMenuCounters {
    private int eventsCount;
    private int eventInvitationsCount;
    private int matchesCount;
    private int spyCount;
    private int updateEventCount;
}
