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

import e.b.b;
import e.b.u;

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

/**
 * Retrofit service. Paths have no leading slash, so Retrofit resolves them against the base URL's
 * path rather than the host root. Adding a slash would drop any base path.
 */
public interface RetrofitApiIface {
    @POST("report/user")
    b reportUser(@Body ReportRequest request);

    @POST("report/event")
    b reportEvent(@Body ReportEventRequest request);

    /**
     * POST with the search in the body and paging in the URL query string.
     */
    @POST("search-members")
    u<SearchMembersResponse> searchMembers(@Body SearchMembersRequest request, @Query("limit") int limit,
                                              @Query("offset") int offset);

    @POST("event")
    @Multipart
    u<GetEventResponse> createEvent(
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
     * Same fields as createEvent plus the id in the path, so keep the two part lists in step.
     * getEvent and removeEvent use the same path, told apart only by the HTTP method.
     */
    @POST("event/{eventId}")
    @Multipart
    b editEvent(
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
    u<GetMyMatchesResponse> getMyMatches();

    @GET("members/{profileId}")
    u<GetProfilesResponse> getOtherProfiles(@Path("profileId") int profileId);

    @GET("browse")
    u<GetMembersResponse> getMembers();

    /**
     * like and poke return the raw ResponseBody instead of a DTO, so the caller parses it. It must
     * also close it, because an OkHttp body holds its connection until read or closed.
     */
    @POST("browse/like/{profileId}")
    u<ResponseBody> like(@Path("profileId") int profileId);

    @POST("browse/dislike/{profileId}")
    b dislike(@Path("profileId") int profileId);

    @POST("browse/rewind")
    b rewind(@Body RewindRequest body);

    @POST("browse/drop-dislikes")
    b dropDislikes();

    @POST("poke/{profileId}")
    u<ResponseBody> poke(@Path("profileId") int profileId);

    @POST("logout")
    b logout();

    @POST("facebook-login")
    u<LoginResponse> loginByFacebook(@Body FacebookLoginRequest body);

    @POST("login")
    u<LoginResponse> loginByEmail(@Body LoginByEmailRequest body);

    @POST("auth/phone/login")
    u<LoginResponse> loginByPhone(@Body LoginByPhoneRequest body);

    @POST("manage/code_generate")
    b generateCode(@Body GenerateCodeRequest body);

    @POST("manage/code_finish")
    u<LoginResponse> finishEmailRegistration(@Body FinishEmailRegistrationRequest body);

    @POST("auth/phone/code_generate")
    b generatePhoneCode(@Body GeneratePhoneCodeRequest body);

    @POST("auth/phone/code_finish")
    u<LoginResponse> finishPhoneRegistration(@Body FinishPhoneRegistrationRequest body);

    @POST("manage/code_validate")
    b validateCode(@Body ValidateCodeRequest body);

    @POST("auth/phone/code_validate")
    b validatePhoneCode(@Body ValidatePhoneCodeRequest body);

    @DELETE("couple")
    b breakCouple();

    /**
     * The email goes into the URL path. Retrofit percent-encodes it, slashes included, so it stays
     * one segment.
     */
    @GET("couple/check/{email}")
    u<CoupleExistenceCheckResponse> checkForCoupleExistence(@Path("email") String email);

    @POST("couple/decline")
    b declineCoupleCreation(@Body DeclineCoupleCreationRequest body);

    @POST("couple/code_validate")
    b acceptCoupleCreation(@Body AcceptCoupleCreationRequest body);

    @GET("couple/check-invitation")
    u<CheckForCoupleInvitationResponse> checkForCoupleInvitation();

    @POST("couple/code_create")
    b initiateCoupleCreation(@Body InitiateCoupleCreationRequest body);

    /**
     * Two overloads post to the same endpoint and differ only in the profile_data DTO. The
     * compiler picks one by the static argument type, so an uncast null argument does not compile
     * as ambiguous.
     */
    @Multipart
    @POST("create-member-and-set-couple")
    b finishCoupleRegistration(@Part MultipartBody.Part file,
                               @Part("profile_data") FinishCoupleRegistrationEmailRequestData body);

    @Multipart
    @POST("create-member-and-set-couple")
    b finishCoupleRegistration(@Part MultipartBody.Part file,
                               @Part("profile_data") FinishCoupleRegistrationPhoneRequestData body);

    @GET("event")
    u<GetFutureEventsResponse> getFutureEvents();

    /**
     * limit and offset are always sent, as primitives cannot be null.
     */
    @GET("event/past")
    u<GetPastEventsResponse> getPastEvents(@Query("limit") int limit, @Query("offset") int offset);

    @GET("event/{eventId}")
    u<GetEventResponse> getEvent(@Path("eventId") int eventId);

    @GET("event/{eventId}/participants-list")
    u<GetEventGuestsResponse> getEventParticipants(@Path("eventId") int eventId);

    @GET("event/{eventId}/invited-list")
    u<GetEventGuestsResponse> getEventInvitedGuests(@Path("eventId") int eventId);

    @GET("event/{eventId}/suggested-list")
    u<GetEventGuestsResponse> getEventSuggestedGuests(@Path("eventId") int eventId);

    @GET("event/{eventId}/guests")
    u<GetEventGuestsResponse> getEventGuests(@Path("eventId") int eventId);

    @GET("event/{eventId}/members-for-invite")
    u<GetEventGuestsResponse> getMembersToInviteToEvent(@Path("eventId") int eventId);

    @GET("event/{eventId}/members-for-suggest")
    u<GetEventGuestsResponse> getMembersToSuggestToEvent(@Path("eventId") int eventId);

    @POST("event/{eventId}/invite")
    b inviteMembersToEvent(@Path("eventId") int eventId, @Body GuestsIdsRequest body);

    @POST("event/{eventId}/suggest")
    b suggestMembersToEvent(@Path("eventId") int eventId, @Body GuestsIdsRequest body);

    @POST("event/{eventId}/accept/{guestId}")
    b acceptGuestSuggestionToEvent(@Path("eventId") int eventId, @Path("guestId") int guestId);

    @POST("event/{eventId}/decline/{guestId}")
    b declineGuestSuggestionToEvent(@Path("eventId") int eventId, @Path("guestId") int guestId);

    @POST("event-reset/accept")
    b acceptEventReset(@Body EventResetActionRequest body);

    @POST("event-reset/decline")
    b declineEventReset(@Body EventResetActionRequest body);

    @GET("invitation/pending")
    u<GetEventPendingInvitationsResponse> getPendingEventInvitations();

    @GET("invitation/accepted")
    u<GetEventAcceptedInvitationsResponse> getAcceptedEventInvitations();

    @GET("invitation/accepted-past")
    u<GetEventAcceptedInvitationsResponse> getAcceptedPastEventInvitations(@Query("limit") int limit, @Query("offset") int offset);

    /**
     * set-status and change-status are separate endpoints that share StatusRequest.
     */
    @POST("invitation/{eventId}/set-status")
    b setEventInvitationStatus(@Path("eventId") int eventId, @Body StatusRequest body);

    @POST("invitation/{eventId}/change-status")
    b changeEventInvitationStatus(@Path("eventId") int eventId, @Body StatusRequest body);

    @DELETE("event/{eventId}")
    b removeEvent(@Path("eventId") int eventId);

    @GET("spy-eye")
    u<GetEyeSpyResponse> getEyeSpy();

    @GET("my-matches/unverified")
    u<GetMyMatchesResponse> getMyUnverified();

    /**
     * members with no id and the singular member are separate endpoints with different response
     * DTOs. getOtherProfiles uses members/{profileId}.
     */
    @GET("members")
    u<GetProfilesResponse> getOwnProfileExt();

    @GET("member")
    u<GetMyProfileResponse> getOwnProfile();

    @POST("member")
    b updateProfile(@Body UpdateProfileRequest body);

    @Multipart
    @POST("member/photo")
    u<UploadPhotoResponse> uploadPhoto(
            @Part MultipartBody.Part file);

    @DELETE("member/photo/{imageId}")
    b deleteImage(@Path("imageId") int imageId);

    @POST("member/avatar/{imageId}")
    b markImageAsAvatar(@Path("imageId") int imageId);

    @GET("member-features")
    u<GetFeaturesResponse> getFeatures();

    @POST("couple/photo/{imageId}/set-main")
    b chooseMainCoupleImage(@Path("imageId") int imageId);

    @POST("manage/contact-us")
    b contactUs(@Body ContactUsRequest body);

    @Multipart
    @POST("couple/photo")
    b uploadCouplePhoto(@Part MultipartBody.Part file);

    @DELETE("couple/photo/{imageId}")
    b removeCouplePhoto(@Path("imageId") int imageId);

    @POST("member/change-password")
    b changePassword(@Body ChangePasswordRequest body);

    @GET("my-matches/count")
    u<GetCountResponse> getMyMatchesCount();

    @GET("member-counters")
    u<GetSideMenuCountersResponse> getSideMenuCounters();

    @GET("spy-eye/count")
    u<GetCountResponse> getEyeSpyCount();

    @GET("members/{id}/chat")
    u<GetChatIdResponse> getChatId(@Path("id") int id);

    @GET("chat")
    u<GetChatsResponse> getChats();

    @GET("chat/{chatId}")
    u<GetChatMessagesResponse> getTheLatestChatMessages(@Path("chatId") int chatId);

    @GET("chat/{chatId}/chat-messages")
    u<GetChatMessagesResponse> getChatMessages(@Path("chatId") int chatId, @Query("direction") String direction,
                                              @Query("date") String date, @Query("limit") int limit);

    /**
     * Same endpoint as the next method. This one sends no query parameters, while the other sends
     * direction, date and limit.
     */
    @GET("admin-chat")
    u<GetChatMessagesResponse> getAdminChatMessagesInitial();

    @GET("admin-chat")
    u<GetChatMessagesResponse> getAdminChatMessagesSubsequent(@Query("direction") String direction,
                                                               @Query("date") String date, @Query("limit") int limit);

    @POST("chat/{chatId}")
    u<CreateChatMessageResponse> sendMessageToChat(@Path("chatId") int chatId, @Body SendChatMessageRequest body);

    @GET("chat/{chatId}/chat-members")
    u<GetChatMembersResponse> getChatMembers(@Path("chatId") int chatId);

    @POST("chat/{chatId}/drop-unread")
    b dropUnreadMessagesCountInChat(@Path("chatId") int chatId);

    @GET("chat/unread-count")
    u<GetCountOfUnreadMessagesInChatResponse> getCountOfUnreadMessagesInChat();

    @GET("get-members-interlocutors")
    u<GetRecentChatsResponse> getCoupleChats();

    @DELETE("chat/{chatId}")
    b deleteChat(@Path("chatId") int chatId);

    @POST("member/delete")
    b deleteMember();

    @POST("invite-friend/phone")
    b inviteByPhone(@Body InviteRequest body);

    @POST("invite-friend/phone-anonymous")
    b inviteByPhoneAnonymous(@Body InviteRequest body);

    @POST("invite-friend/email")
    b inviteByEmail(@Body InviteEmailRequest body);

    @POST("manage/check_if_was_deleted")
    u<CheckIfDeletedResponse> checkIfDeleted(@Body CheckIfDeletedRequest body);

    @GET("couple/check-subscriptions")
    u<GetCheckSubscriptionResponse> checkSubscription();

    @POST("payment/google")
    b verifyPayment(@Body VerifyPaymentRequest body);

    /**
     * Reuses GuestsIdsRequest from the event invite and suggest calls, so a change to that DTO
     * affects all three.
     */
    @POST("members/verify")
    b verifyUsers(@Body GuestsIdsRequest body);

    @POST("manage/restore_member")
    u<RestoreResponse>  restoreMember(@Body RestoreMemberRequest body);

    @POST("member/location")
    b setLocation(@Body SetLocationRequest body);

    /**
     * Subscribe and unsubscribe share this path and only the HTTP method tells them apart. The
     * DELETE sends no registration id.
     */
    @POST("android-push/subscribe")
    b subscribeToPushNotifications(@Body SubscribeToPushNotificationsRequest body);

    @DELETE("android-push/subscribe")
    b unsubscribeToPushNotifications();

    @GET("settings")
    u<GetSettingsResponse> getSettings();

    /**
     * show travels as a query value, rendered by Retrofit as true or false.
     */
    @POST("chat/{chatId}/un-match")
    b unmatchChat(@Path("chatId") int chatId, @Query("show") boolean show);

    /**
     * The template name profileId binds the value; Retrofit ignores the Java parameter name.
     */
    @POST("member/{profileId}/un-match")
    b unmatchProfile(@Path("profileId") int chatId, @Query("show") boolean show);

    @POST("member/{profileId}/block")
    b blockProfile(@Path("profileId") int profileId);

    @POST("settings")
    b changeSettings(@Body SettingsData body);

    @POST("settings/only-verified")
    b toggleVerify();
}
