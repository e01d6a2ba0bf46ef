/*
 * Declares event REST calls: lists of events, invitations and guests emit through Single, and
 * writes complete without a value. Past events and accepted past invitations are read in pages by
 * offset and limit, while the future, pending and accepted lists take no paging values.
 * createEvent emits an Event back, but editEvent only completes, so a caller needing the edited
 * event can read it with getEvent.
 */
package com.bralevex.android.network;

import com.bralevex.android.models.Event;
import com.bralevex.android.models.EventGuest;
import com.bralevex.android.models.EventInvitation;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

interface EventsRestApiIface {

    Single<List<Event>> getFutureEvents();

    Single<List<EventInvitation>> getPendingEventInvitations();

    Single<List<EventInvitation>> getAcceptedEventInvitations();

    Single<List<Event>> getPastEvents(int offset, int limit);

    Single<List<EventInvitation>> getAcceptedPastEventInvitations(int offset, int limit);

    Single<Event> getEvent(int eventId);

    Single<List<EventGuest>> getEventGuests(int eventId);

    Single<List<EventGuest>> getEventParticipants(int eventId);

    Single<List<EventGuest>> getEventInvitedGuests(int eventId);

    Single<List<EventGuest>> getEventSuggestedGuests(int eventId);

    Single<Event> createEvent(Event event, File avatarImageFile);

    /**
     * Guests are passed as a list of profile ids, so one call covers many; invite and suggest
     * share that shape.
     */
    Completable inviteGuestsToEvent(int eventId, List<Integer> guestIds);

    Completable suggestGuestsToEvent(int eventId, List<Integer> guestIds);

    Single<List<EventGuest>> getMembersToInviteToEvent(int eventId);

    Single<List<EventGuest>> getMembersToSuggestToEvent(int eventId);

    Completable editEvent(Event event, File avatarImageFile);

    Completable removeEvent(Event eventId);

    Completable acceptEventReset(int eventId, int fromProfileId);

    Completable declineEventReset(int eventId, int fromProfileId);

    Completable acceptGuestSuggestionToEvent(int eventId, int suggestedProfileId);

    Completable declineGuestSuggestionToEvent(int eventId, int suggestedProfileId);

    Completable setEventInvitationStatus(int eventId, int invitationStatus);

    Completable changeEventInvitationStatus(int eventId, int invitationStatus);

}
