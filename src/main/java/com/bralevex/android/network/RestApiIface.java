/*
 * Declares the app's full set of server operations as one reactive contract. It gathers nine
 * narrower interfaces into a single type that an implementation must satisfy in full. Operations
 * that only succeed or fail return Completable, and those that yield data return a Single of a
 * model type, so callers subscribe to results instead of receiving them directly. Paged reads take
 * a limit and an offset. Chat history reads take a before flag, a reference date and a limit.
 */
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

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * An implementer must provide every method of all nine super-interfaces plus those declared here,
 * so adding a method to any super-interface adds it to every implementation of this one.
 */
public interface RestApiIface extends AuthRestApiIface, ProfileRestApiIface, RegistrationRestApiIface, BrowsingRestApiIface, CoupleRestApiIface, EventsRestApiIface, ChatRestApiIface, ReportRestApiIface, SettingsApiIface {
    /**
     * Interface fields are implicitly public static final, so this header name is a compile-time
     * constant shared by every implementer and by any code that refers to
     * RestApiIface.AUTH_HEADER.
     */
    String AUTH_HEADER = "X-Auth-Token";

    /**
     * Completable reports only completion or an error, so a caller of contactUs learns nothing
     * beyond whether the call succeeded.
     */
    Completable contactUs(String name, String email, String message);
    Completable subscribeToPushNotifications(String pushRegistrationId);
    Completable unsubscribeToPushNotifications();
    Single<AppSession.UserSessionFeatures> getFeatures();
    Single<CheckSubscription> checkSubscription();
    Completable verifyPayment(String subscriptionId, String signedReceipt);
    @Override
    Completable setLocation(double lat, double lon);
    Single<Integer> getEyeSpyCount();
    Single<Integer> getUserMatchesCount();
    Single<SideMenuCounters> getSideMenuCounters();
    Single<List<SearchResult>> searchForUsers(String query, int limit, int offset);
    Single<List<UserMatch>> getUserMatches();
    Single<List<UserMatch>> getEyeSpy();
    Single<List<UserMatch>> getUnverified();
    @Override
    Single<Integer> checkIfDeleted(String oldEmail, String oldFacebook, String oldPhoneCountryCode);
    Completable verifyUsers(List<Integer> idx);
    /**
     * code is a boxed Integer, unlike the int parameters elsewhere in this interface, so null is a
     * legal argument, and unboxing it without a check would throw NullPointerException.
     */
    @Override
    Single<String> restoreMember(int memberId, Integer code, String facebook, String phone, boolean isEmail);
    /**
     * Both phone invites take the same List<Friend>, so the signatures alone do not separate the
     * anonymous call from the plain one.
     */
    Completable inviteByPhone(List<Friend> friends);
    Completable inviteByPhoneAnonymous(List<Friend> friends);
    Completable inviteByEmail(String email);
    @Override
    Single<Integer> getChatId(int matchId);
    @Override
    Completable deleteChat(int chatId);
    @Override
    Completable deleteProfileImage(int imageId);
    @Override
    Completable markProfileImageAsAvatar(int imageId);
    @Override
    Completable blockProfile(int profileId);

    @Override
    Completable acceptCoupleCreation(int code);

    @Override
    Completable acceptEventReset(int eventId, int memberId);

    @Override
    Completable acceptGuestSuggestionToEvent(int eventId, int guestId);

    @Override
    Completable breakCouple();

    @Override
    Single<BrowseResult> browse();

    @Override
    Completable changeEventInvitationStatus(int eventId, int status);

    @Override
    Completable changePassword(String oldPassword, String newPassword);

    @Override
    Single<CheckForCoupleInvitationResult> checkForCoupleInvitation();

    @Override
    Completable chooseMainCoupleImage(int imageId);

    /**
     * createEvent yields the resulting Event while editEvent only completes, so a caller that
     * needs the edited event must fetch it again, for example through getEvent.
     */
    @Override
    Single<Event> createEvent(Event event, File image);

    @Override
    Completable declineCouple(int code);

    @Override
    Completable declineEventReset(int eventId, int memberId);

    @Override
    Completable declineGuestSuggestionToEvent(int eventId, int guestId);

    @Override
    Completable deleteMember();

    @Override
    Completable dislike(int profileId);

    @Override
    Completable dropDislikes();

    @Override
    Completable dropUnreadMessagesCountInChat(int chatId);

    @Override
    Completable editEvent(Event event, File image);

    @Override
    Single<List<EventInvitation>> getAcceptedEventInvitations();

    @Override
    Single<List<EventInvitation>> getAcceptedPastEventInvitations(int limit, int offset);

    /**
     * The admin chat takes no chatId; apart from that, its paging arguments have the same before,
     * date and limit shape as getChatMessages.
     */
    @Override
    Single<List<ChatMessage>> getAdminChatMessages(boolean before, Date date, int limit);

    @Override
    Single<List<ChatMember>> getChatMembers(int chatId);

    @Override
    Single<List<ChatMessage>> getChatMessages(int chatId, boolean before, Date date, int limit);

    @Override
    Single<ChatLists> getChats();

    @Override
    Single<Integer> getCountOfUnreadMessagesInChat();

    @Override
    Single<List<RecentChat>> getCoupleChats();

    @Override
    Single<Event> getEvent(int eventId);

    @Override
    Single<List<EventGuest>> getEventGuests(int eventId);

    @Override
    Single<List<EventGuest>> getEventInvitedGuests(int eventId);

    @Override
    Single<List<EventGuest>> getEventParticipants(int eventId);

    @Override
    Single<List<EventGuest>> getEventSuggestedGuests(int eventId);

    @Override
    Single<List<Event>> getFutureEvents();

    @Override
    Single<List<EventGuest>> getMembersToInviteToEvent(int eventId);

    @Override
    Single<List<EventGuest>> getMembersToSuggestToEvent(int eventId);

    @Override
    Single<GetProfilesResult> getOtherProfiles(int profileId);

    @Override
    Single<UserProfile> getOwnProfile();

    @Override
    Single<GetProfilesResult> getOwnProfileExt();

    @Override
    Single<List<Event>> getPastEvents(int limit, int offset);

    @Override
    Single<List<EventInvitation>> getPendingEventInvitations();

    @Override
    Single<List<ChatMessage>> getTheLatestChatMessages(int chatId);

    @Override
    Completable initiateCoupleCreation(String contact, boolean isEmail);

    @Override
    Completable inviteGuestsToEvent(int eventId, List<Integer> guestIds);

    /**
     * like yields a Suggestion while dislike only completes, so only liking carries a result back
     * to the caller.
     */
    @Override
    Single<Suggestion> like(int profileId);

    @Override
    Single<UserProfile> loginByEmail(String email, String password);

    @Override
    Single<UserProfile> loginByFacebook(String facebookToken, boolean newUser);

    @Override
    Single<UserProfile> loginByPhone(String phone, String password);

    @Override
    Completable logout();

    Single<Suggestion> poke(int profileId);

    @Override
    Completable removeCoupleImage(int imageId);

    @Override
    Completable removeEvent(Event event);

    @Override
    Completable rewind(int profileId, int type);

    @Override
    Single<ChatMessage> sendMessageToChat(int chatId, String message);

    @Override
    Completable setEventInvitationStatus(int eventId, int status);

    @Override
    Completable suggestGuestsToEvent(int eventId, List<Integer> guestIds);

    @Override
    Completable unmatchChat(int chatId, boolean show);

    @Override
    Completable unmatchProfile(int profileId, boolean show);

    @Override
    Completable updateProfile(UserProfile profile);

    @Override
    Completable uploadCoupleImage(File image);

    @Override
    Single<ProfileImage> uploadImage(File image);
}
