package com.bralevex.android.network;

import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.CheckForCoupleInvitationResult;
import com.bralevex.android.models.CheckSubscription;
import com.bralevex.android.models.ChatLists;
import com.bralevex.android.models.ChatMember;
import com.bralevex.android.models.ChatMessage;
import com.bralevex.android.models.Event;
import com.bralevex.android.models.EventGuest;
import com.bralevex.android.models.EventInvitation;
import com.bralevex.android.models.ProfileImage;
import com.bralevex.android.models.RecentChat;
import com.bralevex.android.models.SearchResult;
import com.bralevex.android.models.SideMenuCounters;
import com.bralevex.android.models.Suggestion;
import com.bralevex.android.models.UserMatch;
import com.bralevex.android.models.UserProfile;

import com.bralevex.android.models.Friend;

import e.b.b;
import e.b.u;

import java.io.File;
import java.util.Date;
import java.util.List;

public interface RestApiIface extends AuthRestApiIface, ProfileRestApiIface, RegistrationRestApiIface, BrowsingRestApiIface, CoupleRestApiIface, EventsRestApiIface, ChatRestApiIface, ReportRestApiIface, SettingsApiIface {
    /**
     * Implicitly public, static and final, as every interface field is.
     */
    String AUTH_HEADER = "X-Auth-Token";

    b contactUs(String name, String email, String message);
    b subscribeToPushNotifications(String pushRegistrationId);
    b unsubscribeToPushNotifications();
    u<AppSession.UserSessionFeatures> getFeatures();
    u<CheckSubscription> checkSubscription();
    b verifyPayment(String subscriptionId, String signedReceipt);
    @Override
    b setLocation(double lat, double lon);
    u<Integer> getEyeSpyCount();
    u<Integer> getUserMatchesCount();
    u<SideMenuCounters> getSideMenuCounters();
    /**
     * The Retrofit search call sends limit and offset as query parameters beside its request body.
     */
    u<List<SearchResult>> searchForUsers(String query, int limit, int offset);
    u<List<UserMatch>> getUserMatches();
    u<List<UserMatch>> getEyeSpy();
    u<List<UserMatch>> getUnverified();
    @Override
    u<Integer> checkIfDeleted(String oldEmail, String oldFacebook, String oldPhoneCountryCode);
    b verifyUsers(List<Integer> idx);
    @Override
    u<String> restoreMember(int memberId, Integer code, String facebook, String phone, boolean isEmail);
    b inviteByPhone(List<Friend> friends);
    b inviteByPhoneAnonymous(List<Friend> friends);
    b inviteByEmail(String email);
    @Override
    u<Integer> getChatId(int matchId);
    @Override
    b deleteChat(int chatId);
    @Override
    b deleteProfileImage(int imageId);
    @Override
    b markProfileImageAsAvatar(int imageId);
    @Override
    b blockProfile(int profileId);

    @Override
    b acceptCoupleCreation(int code);

    @Override
    b acceptEventReset(int eventId, int memberId);

    @Override
    b acceptGuestSuggestionToEvent(int eventId, int guestId);

    @Override
    b breakCouple();

    @Override
    u<BrowseResult> browse();

    @Override
    b changeEventInvitationStatus(int eventId, int status);

    @Override
    b changePassword(String oldPassword, String newPassword);

    @Override
    u<CheckForCoupleInvitationResult> checkForCoupleInvitation();

    @Override
    b chooseMainCoupleImage(int imageId);

    @Override
    u<Event> createEvent(Event event, File image);

    @Override
    b declineCouple(int code);

    @Override
    b declineEventReset(int eventId, int memberId);

    @Override
    b declineGuestSuggestionToEvent(int eventId, int guestId);

    @Override
    b deleteMember();

    @Override
    b dislike(int profileId);

    @Override
    b dropDislikes();

    @Override
    b dropUnreadMessagesCountInChat(int chatId);

    /**
     * createEvent yields the created Event, but editEvent completes without one. The edited state
     * is then only available by loading it again, for example with getEvent.
     */
    @Override
    b editEvent(Event event, File image);

    @Override
    u<List<EventInvitation>> getAcceptedEventInvitations();

    @Override
    u<List<EventInvitation>> getAcceptedPastEventInvitations(int limit, int offset);

    /**
     * The Retrofit layer expresses this query as direction and date strings. For the admin chat it
     * also has a separate first-page call with no parameters.
     */
    @Override
    u<List<ChatMessage>> getAdminChatMessages(boolean before, Date date, int limit);

    @Override
    u<List<ChatMember>> getChatMembers(int chatId);

    @Override
    u<List<ChatMessage>> getChatMessages(int chatId, boolean before, Date date, int limit);

    @Override
    u<ChatLists> getChats();

    @Override
    u<Integer> getCountOfUnreadMessagesInChat();

    @Override
    u<List<RecentChat>> getCoupleChats();

    @Override
    u<Event> getEvent(int eventId);

    @Override
    u<List<EventGuest>> getEventGuests(int eventId);

    @Override
    u<List<EventGuest>> getEventInvitedGuests(int eventId);

    @Override
    u<List<EventGuest>> getEventParticipants(int eventId);

    @Override
    u<List<EventGuest>> getEventSuggestedGuests(int eventId);

    @Override
    u<List<Event>> getFutureEvents();

    @Override
    u<List<EventGuest>> getMembersToInviteToEvent(int eventId);

    @Override
    u<List<EventGuest>> getMembersToSuggestToEvent(int eventId);

    @Override
    u<GetProfilesResult> getOtherProfiles(int profileId);

    @Override
    u<UserProfile> getOwnProfile();

    @Override
    u<GetProfilesResult> getOwnProfileExt();

    @Override
    u<List<Event>> getPastEvents(int limit, int offset);

    @Override
    u<List<EventInvitation>> getPendingEventInvitations();

    @Override
    u<List<ChatMessage>> getTheLatestChatMessages(int chatId);

    @Override
    b initiateCoupleCreation(String contact, boolean isEmail);

    @Override
    b inviteGuestsToEvent(int eventId, List<Integer> guestIds);

    @Override
    u<Suggestion> like(int profileId);

    @Override
    u<UserProfile> loginByEmail(String email, String password);

    @Override
    u<UserProfile> loginByFacebook(String facebookToken, boolean newUser);

    @Override
    u<UserProfile> loginByPhone(String phone, String password);

    @Override
    b logout();

    u<Suggestion> poke(int profileId);

    @Override
    b removeCoupleImage(int imageId);

    /**
     * Takes the whole Event, although the Retrofit DELETE for events addresses one only by its id.
     */
    @Override
    b removeEvent(Event event);

    @Override
    b rewind(int profileId, int type);

    @Override
    u<ChatMessage> sendMessageToChat(int chatId, String message);

    @Override
    b setEventInvitationStatus(int eventId, int status);

    @Override
    b suggestGuestsToEvent(int eventId, List<Integer> guestIds);

    @Override
    b unmatchChat(int chatId, boolean show);

    @Override
    b unmatchProfile(int profileId, boolean show);

    @Override
    b updateProfile(UserProfile profile);

    @Override
    b uploadCoupleImage(File image);

    @Override
    u<ProfileImage> uploadImage(File image);
}
