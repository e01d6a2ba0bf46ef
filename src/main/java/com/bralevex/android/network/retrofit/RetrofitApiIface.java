/*
 * Maps each server operation to an HTTP request through Retrofit annotations. The verb and a
 * relative path come from the method annotation, @Path values fill the braces in that path, @Query
 * values are appended to the URL, and a @Body object is converted into the whole request body.
 * Multipart methods instead send a form built from @Part arguments, which carries image uploads
 * alongside event and registration data. Responses are typed as DTOs inside a Single, or as
 * Completable when only success matters. Several paths serve two verbs, such as chat/{chatId},
 * settings and android-push/subscribe, so the annotation's verb alone picks the operation.
 */
package com.bralevex.android.network.retrofit;

import com.bralevex.android.network.retrofit.dto.AcceptCoupleCreationRequest;
import com.bralevex.android.network.retrofit.dto.ChangePasswordRequest;
import com.bralevex.android.network.retrofit.dto.CheckForCoupleInvitationResponse;
import com.bralevex.android.network.retrofit.dto.CheckIfDeletedRequest;
import com.bralevex.android.network.retrofit.dto.CheckIfDeletedResponse;
import com.bralevex.android.network.retrofit.dto.ContactUsRequest;
import com.bralevex.android.network.retrofit.dto.CoupleExistenceCheckResponse;
import com.bralevex.android.network.retrofit.dto.CreateChatMessageResponse;
import com.bralevex.android.network.retrofit.dto.DeclineCoupleCreationRequest;
import com.bralevex.android.network.retrofit.dto.EventResetActionRequest;
import com.bralevex.android.network.retrofit.dto.FacebookLoginRequest;
import com.bralevex.android.network.retrofit.dto.FinishCoupleRegistrationEmailRequestData;
import com.bralevex.android.network.retrofit.dto.FinishCoupleRegistrationPhoneRequestData;
import com.bralevex.android.network.retrofit.dto.FinishEmailRegistrationRequest;
import com.bralevex.android.network.retrofit.dto.FinishPhoneRegistrationRequest;
import com.bralevex.android.network.retrofit.dto.GenerateCodeRequest;
import com.bralevex.android.network.retrofit.dto.GeneratePhoneCodeRequest;
import com.bralevex.android.network.retrofit.dto.GetChatIdResponse;
import com.bralevex.android.network.retrofit.dto.GetChatMembersResponse;
import com.bralevex.android.network.retrofit.dto.GetChatMessagesResponse;
import com.bralevex.android.network.retrofit.dto.GetChatsResponse;
import com.bralevex.android.network.retrofit.dto.GetCheckSubscriptionResponse;
import com.bralevex.android.network.retrofit.dto.GetCountOfUnreadMessagesInChatResponse;
import com.bralevex.android.network.retrofit.dto.GetCountResponse;
import com.bralevex.android.network.retrofit.dto.GetEventAcceptedInvitationsResponse;
import com.bralevex.android.network.retrofit.dto.GetEventGuestsResponse;
import com.bralevex.android.network.retrofit.dto.GetEventPendingInvitationsResponse;
import com.bralevex.android.network.retrofit.dto.GetEventResponse;
import com.bralevex.android.network.retrofit.dto.GetEyeSpyResponse;
import com.bralevex.android.network.retrofit.dto.GetFeaturesResponse;
import com.bralevex.android.network.retrofit.dto.GetFutureEventsResponse;
import com.bralevex.android.network.retrofit.dto.GetMembersResponse;
import com.bralevex.android.network.retrofit.dto.GetMyMatchesResponse;
import com.bralevex.android.network.retrofit.dto.GetMyProfileResponse;
import com.bralevex.android.network.retrofit.dto.GetPastEventsResponse;
import com.bralevex.android.network.retrofit.dto.GetProfilesResponse;
import com.bralevex.android.network.retrofit.dto.GetRecentChatsResponse;
import com.bralevex.android.network.retrofit.dto.GetSettingsResponse;
import com.bralevex.android.network.retrofit.dto.GetSideMenuCountersResponse;
import com.bralevex.android.network.retrofit.dto.GuestsIdsRequest;
import com.bralevex.android.network.retrofit.dto.InitiateCoupleCreationRequest;
import com.bralevex.android.network.retrofit.dto.InviteEmailRequest;
import com.bralevex.android.network.retrofit.dto.InviteRequest;
import com.bralevex.android.network.retrofit.dto.LoginByEmailRequest;
import com.bralevex.android.network.retrofit.dto.LoginByPhoneRequest;
import com.bralevex.android.network.retrofit.dto.LoginResponse;
import com.bralevex.android.network.retrofit.dto.ReportEventRequest;
import com.bralevex.android.network.retrofit.dto.ReportRequest;
import com.bralevex.android.network.retrofit.dto.RestoreMemberRequest;
import com.bralevex.android.network.retrofit.dto.RestoreResponse;
import com.bralevex.android.network.retrofit.dto.RewindRequest;
import com.bralevex.android.network.retrofit.dto.SearchMembersRequest;
import com.bralevex.android.network.retrofit.dto.SearchMembersResponse;
import com.bralevex.android.network.retrofit.dto.SendChatMessageRequest;
import com.bralevex.android.network.retrofit.dto.SetLocationRequest;
import com.bralevex.android.network.retrofit.dto.SettingsData;
import com.bralevex.android.network.retrofit.dto.StatusRequest;
import com.bralevex.android.network.retrofit.dto.SubscribeToPushNotificationsRequest;
import com.bralevex.android.network.retrofit.dto.UpdateProfileRequest;
import com.bralevex.android.network.retrofit.dto.UploadPhotoResponse;
import com.bralevex.android.network.retrofit.dto.ValidateCodeRequest;
import com.bralevex.android.network.retrofit.dto.ValidatePhoneCodeRequest;
import com.bralevex.android.network.retrofit.dto.VerifyPaymentRequest;

import io.reactivex.Completable;
import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitApiIface {
    /**
     * Paths carry no leading slash, so Retrofit resolves each one against the path of the base URL
     * rather than the host root; a leading slash would discard any path segment the base URL has.
     */
    @POST("report/user")
    Completable reportUser(@Body ReportRequest request);

    @POST("report/event")
    Completable reportEvent(@Body ReportEventRequest request);

    /**
     * The request object goes in the body while paging goes in the URL, so searchMembers(req, 20,
     * 40) posts to search-members?limit=20&offset=40.
     */
    @POST("search-members")
    Single<SearchMembersResponse> searchMembers(@Body SearchMembersRequest request, @Query("limit") int limit,
                                              @Query("offset") int offset);

    @POST("event")
    @Multipart
    Single<GetEventResponse> createEvent(
            @Part("title") String title,
            @Part("capacity") int capacity,
            @Part("lat") double latitude,
            @Part("lon") double longitude,
            @Part("beverages") int beverages,
            @Part MultipartBody.Part image,
            @Part("about") String description,
            @Part("date") long date
    );

    /**
     * Sends the same fields as createEvent plus the event id in the path, so editEvent(7, ...)
     * posts to event/7. Unlike createEvent it returns no event, and a null image is again left out
     * of the form.
     */
    @POST("event/{eventId}")
    @Multipart
    Completable editEvent(
            @Path("eventId") int eventId,
            @Part("title") String title,
            @Part("capacity") int capacity,
            @Part("lat") double latitude,
            @Part("lon") double longitude,
            @Part("beverages") int beverages,
            @Part MultipartBody.Part image,
            @Part("about") String description,
            @Part("date") long date
    );

    @GET("my-matches")
    Single<GetMyMatchesResponse> getMyMatches();

    /**
     * getOtherProfiles(5) issues GET members/5, while getOwnProfileExt requests plain members with
     * no id.
     */
    @GET("members/{profileId}")
    Single<GetProfilesResponse> getOtherProfiles(@Path("profileId") int profileId);

    @GET("browse")
    Single<GetMembersResponse> getMembers();

    @POST("browse/like/{profileId}")
    Single<ResponseBody> like(@Path("profileId") int profileId);

    @POST("browse/dislike/{profileId}")
    Completable dislike(@Path("profileId") int profileId);

    @POST("browse/rewind")
    Completable rewind(@Body RewindRequest body);

    @POST("browse/drop-dislikes")
    Completable dropDislikes();

    /**
     * Returns the raw body in the same way as like, so no DTO mapping is applied at this level.
     */
    @POST("poke/{profileId}")
    Single<ResponseBody> poke(@Path("profileId") int profileId);

    @POST("logout")
    Completable logout();

    /**
     * All three login calls and both registration finish calls return the same LoginResponse DTO,
     * so a change to that class affects every sign-in path.
     */
    @POST("facebook-login")
    Single<LoginResponse> loginByFacebook(@Body FacebookLoginRequest body);

    @POST("login")
    Single<LoginResponse> loginByEmail(@Body LoginByEmailRequest body);

    @POST("auth/phone/login")
    Single<LoginResponse> loginByPhone(@Body LoginByPhoneRequest body);

    /**
     * The email flow uses the manage/code_* endpoints and the phone flow uses auth/phone/code_*.
     * In each flow, generate and validate only complete, and only the finish step returns a
     * LoginResponse.
     */
    @POST("manage/code_generate")
    Completable generateCode(@Body GenerateCodeRequest body);

    @POST("manage/code_finish")
    Single<LoginResponse> finishEmailRegistration(@Body FinishEmailRegistrationRequest body);

    @POST("auth/phone/code_generate")
    Completable generatePhoneCode(@Body GeneratePhoneCodeRequest body);

    @POST("auth/phone/code_finish")
    Single<LoginResponse> finishPhoneRegistration(@Body FinishPhoneRegistrationRequest body);

    @POST("manage/code_validate")
    Completable validateCode(@Body ValidateCodeRequest body);

    @POST("auth/phone/code_validate")
    Completable validatePhoneCode(@Body ValidatePhoneCodeRequest body);

    @DELETE("couple")
    Completable breakCouple();

    /**
     * The email goes into a path segment. Retrofit percent-encodes characters such as '/' and '?'
     * in it, so the value stays a single segment and cannot start a query string.
     */
    @GET("couple/check/{email}")
    Single<CoupleExistenceCheckResponse> checkForCoupleExistence(@Path("email") String email);

    @POST("couple/decline")
    Completable declineCoupleCreation(@Body DeclineCoupleCreationRequest body);

    @POST("couple/code_validate")
    Completable acceptCoupleCreation(@Body AcceptCoupleCreationRequest body);

    @GET("couple/check-invitation")
    Single<CheckForCoupleInvitationResponse> checkForCoupleInvitation();

    @POST("couple/code_create")
    Completable initiateCoupleCreation(@Body InitiateCoupleCreationRequest body);

    /**
     * Two overloads share this endpoint and differ only in the type of profile_data. Java picks
     * one from the static type of the second argument, so passing a bare null there fails to
     * compile as ambiguous. A null file part is left out of the form.
     */
    @Multipart
    @POST("create-member-and-set-couple")
    Completable finishCoupleRegistration(@Part MultipartBody.Part file,
                               @Part("profile_data") FinishCoupleRegistrationEmailRequestData body);

    @Multipart
    @POST("create-member-and-set-couple")
    Completable finishCoupleRegistration(@Part MultipartBody.Part file,
                               @Part("profile_data") FinishCoupleRegistrationPhoneRequestData body);

    @GET("event")
    Single<GetFutureEventsResponse> getFutureEvents();

    /**
     * getPastEvents(10, 0) requests event/past?limit=10&offset=0; both parameters are always sent
     * because an int cannot be null.
     */
    @GET("event/past")
    Single<GetPastEventsResponse> getPastEvents(@Query("limit") int limit, @Query("offset") int offset);

    @GET("event/{eventId}")
    Single<GetEventResponse> getEvent(@Path("eventId") int eventId);

    /**
     * These six reads differ only in the last path segment, and all parse the same
     * GetEventGuestsResponse DTO.
     */
    @GET("event/{eventId}/participants-list")
    Single<GetEventGuestsResponse> getEventParticipants(@Path("eventId") int eventId);

    @GET("event/{eventId}/invited-list")
    Single<GetEventGuestsResponse> getEventInvitedGuests(@Path("eventId") int eventId);

    @GET("event/{eventId}/suggested-list")
    Single<GetEventGuestsResponse> getEventSuggestedGuests(@Path("eventId") int eventId);

    @GET("event/{eventId}/guests")
    Single<GetEventGuestsResponse> getEventGuests(@Path("eventId") int eventId);

    @GET("event/{eventId}/members-for-invite")
    Single<GetEventGuestsResponse> getMembersToInviteToEvent(@Path("eventId") int eventId);

    @GET("event/{eventId}/members-for-suggest")
    Single<GetEventGuestsResponse> getMembersToSuggestToEvent(@Path("eventId") int eventId);

    /**
     * Invite and suggest post the same GuestsIdsRequest shape to different sub-paths. verifyUsers
     * further down reuses that DTO for members/verify, so changing it touches all three calls.
     */
    @POST("event/{eventId}/invite")
    Completable inviteMembersToEvent(@Path("eventId") int eventId, @Body GuestsIdsRequest body);

    @POST("event/{eventId}/suggest")
    Completable suggestMembersToEvent(@Path("eventId") int eventId, @Body GuestsIdsRequest body);

    /**
     * Takes two path parameters and no body, so acceptGuestSuggestionToEvent(7, 12) posts to
     * event/7/accept/12.
     */
    @POST("event/{eventId}/accept/{guestId}")
    Completable acceptGuestSuggestionToEvent(@Path("eventId") int eventId, @Path("guestId") int guestId);

    @POST("event/{eventId}/decline/{guestId}")
    Completable declineGuestSuggestionToEvent(@Path("eventId") int eventId, @Path("guestId") int guestId);

    /**
     * Unlike guest suggestions, event-reset actions send their identifiers in an
     * EventResetActionRequest body rather than in the path, and accept and decline share that DTO.
     */
    @POST("event-reset/accept")
    Completable acceptEventReset(@Body EventResetActionRequest body);

    @POST("event-reset/decline")
    Completable declineEventReset(@Body EventResetActionRequest body);

    @GET("invitation/pending")
    Single<GetEventPendingInvitationsResponse> getPendingEventInvitations();

    @GET("invitation/accepted")
    Single<GetEventAcceptedInvitationsResponse> getAcceptedEventInvitations();

    @GET("invitation/accepted-past")
    Single<GetEventAcceptedInvitationsResponse> getAcceptedPastEventInvitations(@Query("limit") int limit, @Query("offset") int offset);

    /**
     * set-status and change-status both send a StatusRequest for the event named in the path; only
     * the final segment decides which server action runs.
     */
    @POST("invitation/{eventId}/set-status")
    Completable setEventInvitationStatus(@Path("eventId") int eventId, @Body StatusRequest body);

    @POST("invitation/{eventId}/change-status")
    Completable changeEventInvitationStatus(@Path("eventId") int eventId, @Body StatusRequest body);

    /**
     * Removal is a DELETE on the same event/{eventId} path that getEvent reads with GET and
     * editEvent posts to.
     */
    @DELETE("event/{eventId}")
    Completable removeEvent(@Path("eventId") int eventId);

    @GET("spy-eye")
    Single<GetEyeSpyResponse> getEyeSpy();

    @GET("my-matches/unverified")
    Single<GetMyMatchesResponse> getMyUnverified();

    /**
     * This path is the plural members with no id, while getOwnProfile uses the singular member.
     * The two return different DTOs, so the one-letter difference matters when editing either of
     * them.
     */
    @GET("members")
    Single<GetProfilesResponse> getOwnProfileExt();

    @GET("member")
    Single<GetMyProfileResponse> getOwnProfile();

    @POST("member")
    Completable updateProfile(@Body UpdateProfileRequest body);

    /**
     * Returns an UploadPhotoResponse, whereas the couple photo upload further down only completes.
     */
    @Multipart
    @POST("member/photo")
    Single<UploadPhotoResponse> uploadPhoto(
            @Part MultipartBody.Part file);

    @DELETE("member/photo/{imageId}")
    Completable deleteImage(@Path("imageId") int imageId);

    @POST("member/avatar/{imageId}")
    Completable markImageAsAvatar(@Path("imageId") int imageId);

    @GET("member-features")
    Single<GetFeaturesResponse> getFeatures();

    @POST("couple/photo/{imageId}/set-main")
    Completable chooseMainCoupleImage(@Path("imageId") int imageId);

    @POST("manage/contact-us")
    Completable contactUs(@Body ContactUsRequest body);

    @Multipart
    @POST("couple/photo")
    Completable uploadCouplePhoto(@Part MultipartBody.Part file);

    @DELETE("couple/photo/{imageId}")
    Completable removeCouplePhoto(@Path("imageId") int imageId);

    @POST("member/change-password")
    Completable changePassword(@Body ChangePasswordRequest body);

    /**
     * The match count and the eye-spy count both parse the shared GetCountResponse DTO.
     */
    @GET("my-matches/count")
    Single<GetCountResponse> getMyMatchesCount();

    @GET("member-counters")
    Single<GetSideMenuCountersResponse> getSideMenuCounters();

    @GET("spy-eye/count")
    Single<GetCountResponse> getEyeSpyCount();

    @GET("members/{id}/chat")
    Single<GetChatIdResponse> getChatId(@Path("id") int id);

    @GET("chat")
    Single<GetChatsResponse> getChats();

    @GET("chat/{chatId}")
    Single<GetChatMessagesResponse> getTheLatestChatMessages(@Path("chatId") int chatId);

    /**
     * direction and date are Strings, so their text format is set by the caller. Retrofit drops a
     * query parameter whose value is null, so getChatMessages(3, null, null, 50) requests
     * chat/3/chat-messages?limit=50.
     */
    @GET("chat/{chatId}/chat-messages")
    Single<GetChatMessagesResponse> getChatMessages(@Path("chatId") int chatId, @Query("direction") String direction,
                                              @Query("date") String date, @Query("limit") int limit);

    /**
     * Both admin-chat methods call the same GET path. This one sends no query parameters, while
     * the next adds direction, date and limit, so the same path can be called with or without
     * paging.
     */
    @GET("admin-chat")
    Single<GetChatMessagesResponse> getAdminChatMessagesInitial();

    @GET("admin-chat")
    Single<GetChatMessagesResponse> getAdminChatMessagesSubsequent(@Query("direction") String direction,
                                                               @Query("date") String date, @Query("limit") int limit);

    /**
     * POST on chat/{chatId} sends a message, while GET on the same path in
     * getTheLatestChatMessages reads messages; only the verb tells them apart.
     */
    @POST("chat/{chatId}")
    Single<CreateChatMessageResponse> sendMessageToChat(@Path("chatId") int chatId, @Body SendChatMessageRequest body);

    @GET("chat/{chatId}/chat-members")
    Single<GetChatMembersResponse> getChatMembers(@Path("chatId") int chatId);

    @POST("chat/{chatId}/drop-unread")
    Completable dropUnreadMessagesCountInChat(@Path("chatId") int chatId);

    @GET("chat/unread-count")
    Single<GetCountOfUnreadMessagesInChatResponse> getCountOfUnreadMessagesInChat();

    @GET("get-members-interlocutors")
    Single<GetRecentChatsResponse> getCoupleChats();

    @DELETE("chat/{chatId}")
    Completable deleteChat(@Path("chatId") int chatId);

    /**
     * Account deletion is a POST to member/delete with no body, not a DELETE on member.
     */
    @POST("member/delete")
    Completable deleteMember();

    /**
     * Both phone invites send the same InviteRequest and differ only in the last path segment.
     */
    @POST("invite-friend/phone")
    Completable inviteByPhone(@Body InviteRequest body);

    @POST("invite-friend/phone-anonymous")
    Completable inviteByPhoneAnonymous(@Body InviteRequest body);

    @POST("invite-friend/email")
    Completable inviteByEmail(@Body InviteEmailRequest body);

    @POST("manage/check_if_was_deleted")
    Single<CheckIfDeletedResponse> checkIfDeleted(@Body CheckIfDeletedRequest body);

    @GET("couple/check-subscriptions")
    Single<GetCheckSubscriptionResponse> checkSubscription();

    @POST("payment/google")
    Completable verifyPayment(@Body VerifyPaymentRequest body);

    @POST("members/verify")
    Completable verifyUsers(@Body GuestsIdsRequest body);

    @POST("manage/restore_member")
    Single<RestoreResponse>  restoreMember(@Body RestoreMemberRequest body);

    @POST("member/location")
    Completable setLocation(@Body SetLocationRequest body);

    /**
     * Subscribing POSTs a body to android-push/subscribe, and unsubscribing sends a bare DELETE to
     * that same path, so no registration id is passed on removal.
     */
    @POST("android-push/subscribe")
    Completable subscribeToPushNotifications(@Body SubscribeToPushNotificationsRequest body);

    @DELETE("android-push/subscribe")
    Completable unsubscribeToPushNotifications();

    @GET("settings")
    Single<GetSettingsResponse> getSettings();

    /**
     * Retrofit turns the boolean into text, so unmatchChat(42, true) posts to
     * chat/42/un-match?show=true.
     */
    @POST("chat/{chatId}/un-match")
    Completable unmatchChat(@Path("chatId") int chatId, @Query("show") boolean show);

    /**
     * Retrofit binds by the name in the annotation, so the int argument, though named chatId,
     * fills the {profileId} segment: unmatchProfile(9, false) posts to
     * member/9/un-match?show=false.
     */
    @POST("member/{profileId}/un-match")
    Completable unmatchProfile(@Path("profileId") int chatId, @Query("show") boolean show);

    @POST("member/{profileId}/block")
    Completable blockProfile(@Path("profileId") int profileId);

    /**
     * Settings are read by GET settings as GetSettingsResponse but written by POST settings with a
     * different DTO, SettingsData.
     */
    @POST("settings")
    Completable changeSettings(@Body SettingsData body);

    /**
     * The request carries no body and no parameter, so the resulting value of the setting is
     * decided by the server alone.
     */
    @POST("settings/only-verified")
    Completable toggleVerify();
}
