package com.bralevex.android.network;

import e.b.b;

public interface ReportRestApiIface {

    /**
     * Only a user report can also block the reported person.
     */
    b reportUser(int victimProfileId, String text, int problemType, boolean blockPerson);

    b reportEvent(int eventId, String text, int problemType);

}
