package com.bralevex.android.network;

import com.bralevex.android.models.Event;
import com.bralevex.android.models.EventGuest;
import com.bralevex.android.models.EventInvitation;

import e.b.b;
import e.b.u;

import java.io.File;
import java.util.List;

interface EventsRestApiIface {

    u<List<Event>> getFutureEvents();

    u<List<EventInvitation>> getPendingEventInvitations();

    u<List<EventInvitation>> getAcceptedEventInvitations();

    /**
     * Only past events and accepted past invitations are paged by offset and limit; the other
     * lists take no paging arguments.
     */
    u<List<Event>> getPastEvents(int offset, int limit);

    u<List<EventInvitation>> getAcceptedPastEventInvitations(int offset, int limit);

    u<Event> getEvent(int eventId);

    /**
     * Guests, participants, invited guests and suggested guests are four separate lists for one
     * event id.
     */
    u<List<EventGuest>> getEventGuests(int eventId);

    u<List<EventGuest>> getEventParticipants(int eventId);

    u<List<EventGuest>> getEventInvitedGuests(int eventId);

    u<List<EventGuest>> getEventSuggestedGuests(int eventId);

    /**
     * The avatar file travels beside the Event, and only createEvent answers with an Event.
     */
    u<Event> createEvent(Event event, File avatarImageFile);

    b inviteGuestsToEvent(int eventId, List<Integer> guestIds);

    b suggestGuestsToEvent(int eventId, List<Integer> guestIds);

    u<List<EventGuest>> getMembersToInviteToEvent(int eventId);

    u<List<EventGuest>> getMembersToSuggestToEvent(int eventId);

    b editEvent(Event event, File avatarImageFile);

    /**
     * removeEvent takes a whole Event, despite the parameter name.
     */
    b removeEvent(Event eventId);

    b acceptEventReset(int eventId, int fromProfileId);

    b declineEventReset(int eventId, int fromProfileId);

    b acceptGuestSuggestionToEvent(int eventId, int suggestedProfileId);

    b declineGuestSuggestionToEvent(int eventId, int suggestedProfileId);

    /**
     * Both status calls take the same int status code.
     */
    b setEventInvitationStatus(int eventId, int invitationStatus);

    b changeEventInvitationStatus(int eventId, int invitationStatus);

}
