/*
 * Sends user and event reports that only signal completion; only reportUser can also block the
 * person.
 */
package com.bralevex.android.network;

import io.reactivex.Completable;

public interface ReportRestApiIface {

    Completable reportUser(int victimProfileId, String text, int problemType, boolean blockPerson);

    Completable reportEvent(int eventId, String text, int problemType);

}
