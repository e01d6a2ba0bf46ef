/*
 * Implements the app's RestApiIface on top of the Retrofit proxy RetrofitApiIface. Each public
 * method builds a request DTO from its arguments, calls the matching proxy method, and maps the
 * response DTO into an app model with one of the private map helpers. Work runs on the io
 * scheduler and results arrive on the Android main thread. An OkHttp network interceptor reads the
 * token from AppSession for every request, so login, registration and restore store the token
 * before any later call can send it. Dates travel either as whole epoch seconds or as GMT strings
 * through one shared formatter.
 */
package com.bralevex.android.network.retrofit;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.events.ClearEvent;
import com.bralevex.android.models.Friend;
import com.bralevex.android.models.AvatarLinks;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.models.Chat;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.AppSession.UserSessionFeatures;
import com.bralevex.android.models.ChatLists;
import com.bralevex.android.models.ChatMember;
import com.bralevex.android.models.ChatMessage;
import com.bralevex.android.models.CheckForCoupleInvitationResult;
import com.bralevex.android.models.CheckSubscription;
import com.bralevex.android.models.Couple;
import com.bralevex.android.models.CoupleExistenceCheckResult;
import com.bralevex.android.models.CoupleImage;
import com.bralevex.android.models.Event;
import com.bralevex.android.models.EventGuest;
import com.bralevex.android.models.EventImage;
import com.bralevex.android.models.EventInvitation;
import com.bralevex.android.models.Suggestion;
import com.bralevex.android.models.ProfileSuggestion;
import com.bralevex.android.models.ProfileImage;
import com.bralevex.android.models.RecentChat;
import com.bralevex.android.models.SearchResult;
import com.bralevex.android.models.Settings;
import com.bralevex.android.models.SideMenuCounters;
import com.bralevex.android.models.UserMatch;
import com.bralevex.android.network.BrowseResult;
import com.bralevex.android.network.GetProfilesResult;
import com.bralevex.android.network.RestApiIface;
import com.bralevex.android.network.retrofit.dto.AcceptCoupleCreationRequest;
import com.bralevex.android.network.retrofit.dto.ActiveFeatureData;
import com.bralevex.android.network.retrofit.dto.ChangePasswordRequest;
import com.bralevex.android.network.retrofit.dto.ChatData;
import com.bralevex.android.network.retrofit.dto.ChatMessageData;
import com.bralevex.android.network.retrofit.dto.CheckForCoupleInvitationResponse;
import com.bralevex.android.network.retrofit.dto.CheckIfDeletedRequest;
import com.bralevex.android.network.retrofit.dto.CheckIfDeletedResponse;
import com.bralevex.android.network.retrofit.dto.ContactUsRequest;
import com.bralevex.android.network.retrofit.dto.CoupleExistenceCheckResponse;
import com.bralevex.android.network.retrofit.dto.CoupleSubscriptionData;
import com.bralevex.android.network.retrofit.dto.CreateChatMessageResponse;
import com.bralevex.android.network.retrofit.dto.DeclineCoupleCreationRequest;
import com.bralevex.android.network.retrofit.dto.EventAvatars;
import com.bralevex.android.network.retrofit.dto.EventGuestData;
import com.bralevex.android.network.retrofit.dto.EventInvitationData;
import com.bralevex.android.network.retrofit.dto.EventItem;
import com.bralevex.android.network.retrofit.dto.EventItemLocation;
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
import com.bralevex.android.network.retrofit.dto.InitiateCoupleCreationResponse;
import com.bralevex.android.network.retrofit.dto.InviteEmailRequest;
import com.bralevex.android.network.retrofit.dto.InviteRequest;
import com.bralevex.android.network.retrofit.dto.LoginByEmailRequest;
import com.bralevex.android.network.retrofit.dto.LoginByPhoneRequest;
import com.bralevex.android.network.retrofit.dto.LoginResponse;
import com.bralevex.android.network.retrofit.dto.MemberAvatarLinks;
import com.bralevex.android.network.retrofit.dto.MutualLikeResponse;
import com.bralevex.android.network.retrofit.dto.MyMatch;
import com.bralevex.android.network.retrofit.dto.RecentChatData;
import com.bralevex.android.network.retrofit.dto.ReportEventRequest;
import com.bralevex.android.network.retrofit.dto.ReportRequest;
import com.bralevex.android.network.retrofit.dto.ResponseProfile;
import com.bralevex.android.network.retrofit.dto.ResponseProfileImage;
import com.bralevex.android.network.retrofit.dto.RestoreMemberRequest;
import com.bralevex.android.network.retrofit.dto.RestoreResponse;
import com.bralevex.android.network.retrofit.dto.RewindRequest;
import com.bralevex.android.network.retrofit.dto.SearchMembersRequest;
import com.bralevex.android.network.retrofit.dto.SearchMembersResponse;
import com.bralevex.android.network.retrofit.dto.SendChatMessageRequest;
import com.bralevex.android.network.retrofit.dto.SetLocationRequest;
import com.bralevex.android.network.retrofit.dto.SettingsData;
import com.bralevex.android.network.retrofit.dto.SideMenuCountersData;
import com.bralevex.android.network.retrofit.dto.StatusRequest;
import com.bralevex.android.network.retrofit.dto.SubscribeToPushNotificationsRequest;
import com.bralevex.android.network.retrofit.dto.UpdateProfileRequest;
import com.bralevex.android.network.retrofit.dto.UploadPhotoResponse;
import com.bralevex.android.network.retrofit.dto.ValidateCodeRequest;
import com.bralevex.android.network.retrofit.dto.ValidatePhoneCodeRequest;
import com.bralevex.android.network.retrofit.dto.VerifyPaymentRequest;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Retrofit-backed RestApiIface that turns wire DTOs into app models. Several calls also write to
 * the shared AppSession: the auth token, the cached profile, poke availability and features.
 * Every endpoint method ends with the same pair of chained calls, and new endpoints should do the
 * same so they behave like the rest.
 */
public class RetrofitRestApi implements RestApiIface {
    private static final String TAG = RetrofitRestApi.class.getSimpleName();
    /**
     * One formatter serves both directions, turning a Date into "year-month-day
     * hour:minute:second" text and back. SimpleDateFormat keeps mutable parse state and is not
     * thread-safe. That is why dateToStr and strToDate are static synchronized: both lock on the
     * class, so calls from several io threads run one at a time.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Retrofit-generated proxy built once in the constructor. Every network call in this class
     * goes through it, so its client, converters and base URL apply to all endpoints alike.
     */
    private final RetrofitApiIface api;
    /**
     * Captured once at construction. The auth interceptor reads the token from it, and the login,
     * profile, browse and logout paths write to it. Replacing it after construction would split
     * readers and writers across two sessions.
     */
    private final AppSession userSession;
    /**
     * The same mapper handed to the Jackson converter. mapMutualLikeResponse reuses it to parse a
     * raw response body by hand, so both paths read JSON with the same configuration.
     */
    private ObjectMapper objectMapper;

    static {
        // Pins the formatter to GMT, so outgoing strings and parsed server dates do not shift with
        // the device's time zone. Without it, the cursor dates sent by getChatMessages would move
        // by the local offset.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Retrofit asks converter factories in the order they were added, so StringConverterFactory is
     * offered each type before the Jackson converter. The base URL comes from the system property
     * "bralevex.api.url" when set, otherwise from the built-in default. It is forced to end in a
     * slash because Retrofit rejects a base URL whose path does not end with "/".
     */
    public RetrofitRestApi(ObjectMapper mapper) {
        this.objectMapper = mapper;
        userSession = AppSession.getInstance();
        api = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .client(buildHttpClient())
                .baseUrl(ensureSlashEnding(System.getProperty("bralevex.api.url", "https://service.example/api/")))
                .build().create(RetrofitApiIface.class);
    }

    /**
     * Treats the first profile in the result as the logged-in user. It copies the couple
     * description and poke flag, which the server sends beside the profile list rather than inside
     * it, then stores that profile in the session. An empty profile list makes get(0) throw
     * IndexOutOfBoundsException. Inside doOnSuccess, that turns the Single into an error.
     */
    private void applyOwnProfileExtras(GetProfilesResult profile) throws Exception {
        UserProfile ownProfile = profile.getProfiles().get(0);
        ownProfile.setCoupleDescription(profile.getCoupleDescription());
        ownProfile.setPokeAvailable(profile.getIsPokeAvailable());
        userSession.setProfile(ownProfile);
    }

    /**
     * UpdateProfileRequest carries no poke flag and the update call returns no body. So the flag
     * is copied from the profile already held in the session before the edited profile replaces
     * it; otherwise the flag would reset to the edited object's value. This requires a profile to
     * be present in the session.
     */
    private void applyPokeAvailability(final UserProfile profile) throws Exception {
        profile.setPokeAvailable(userSession.getProfile().isPokeAvailable());
        userSession.setProfile(profile);
    }

    /**
     * Wraps addAuthHeader as an interceptor. The token is looked up when each request is sent, not
     * when the client is built, so a login after construction takes effect on the next call.
     */
    private Interceptor authInterceptor() {
        return chain -> addAuthHeader(chain);
    }

    /**
     * Connect and write time out after 20 seconds, reads after 30. The auth interceptor is added
     * as a network interceptor. OkHttp therefore runs it for each request that actually goes over
     * the wire, including follow-ups such as redirects, and each of them gets the header.
     */
    private OkHttpClient buildHttpClient() {
        final int connectionTimeout = 20;
        final int readTimeout = 30;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectionTimeout, TimeUnit.SECONDS)
                .writeTimeout(connectionTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .addNetworkInterceptor(authInterceptor());
        return builder.build();
    }

    /**
     * Wraps a file as the multipart field "photo", keeping the file's own name. A null file gives
     * a null part instead of throwing, so createEvent, editEvent, finishCoupleRegistration and the
     * upload calls can pass whatever file reference they were given.
     */
    private MultipartBody.Part buildPhotoMultipartParam(File file) {
        return file != null
                ? MultipartBody.Part.createFormData("photo", file.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), file))
                : null;
    }

    private HttpLoggingInterceptor createLoggingInterceptor() {
        return new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    /**
     * Formats in GMT through the shared formatter. A null date makes format throw
     * NullPointerException. getAdminChatMessages checks for null first; getChatMessages does not,
     * so its callers must pass a date.
     */
    private static synchronized String dateToStr(Date date) {
        return DATE_FORMAT.format(date);
    }

    /**
     * Converts milliseconds to whole seconds by integer division, dropping the fraction: 1,500 ms
     * becomes 1. Going back through timestampToDate gives 1,000 ms, so sub-second precision does
     * not survive a round trip.
     */
    private static long dateToTimestamp(Date date) {
        return date.getTime() / 1000L;
    }

    /**
     * Appends a slash only when missing: "host/api" becomes "host/api/", while "host/api/" is
     * returned unchanged.
     */
    private String ensureSlashEnding(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    private void keepProfileOfLoggedInUser(UserProfile profile) {
        userSession.setProfile(profile);
    }

    /**
     * Lighter mapping used for browse cards. It copies only the identity, lifestyle, age,
     * distance, verified flag, avatars and whoPoked. When a couple id is present, the couple gets
     * that id alone, with null title and images; mapCouple instead requires full couple data. A
     * null DTO yields a null entry in the caller's list.
     */
    private UserProfile mapBrowseProfileResponse(ResponseProfile response) {
        if (response == null) {
            return null;
        }
        UserProfile.UserProfileBuilder builder = UserProfile.builder();
        builder.id(response.getId());
        builder.name(response.getName());
        builder.lifestyle(response.getLifestyle());
        builder.age(response.getAge());
        builder.distance(response.getDistance());
        builder.verified(response.isVerified());
        builder.avatars(response.getAvatarImages());
        builder.whoPoked(response.isWhoPoked());
        if (response.getCoupleId() != null) {
            builder.couple(new Couple(response.getCoupleId(), null, null));
        }
        return builder.build();
    }

    /**
     * Copies image URLs into a fresh ArrayList, so the model does not share the DTO's list. A null
     * or empty list becomes Collections.emptyList(), which is immutable, so code that adds URLs to
     * a chat must not assume the list is mutable. The last-message date becomes null when its text
     * does not match the formatter's pattern.
     */
    public static Chat mapChat(ChatData dto) {
        Chat.ChatBuilder builder = Chat.builder();
        builder.id(dto.getId());
        builder.title(dto.getTitle());
        builder.lastMessage(dto.getLastMessage());
        builder.lastMessageDate(strToDate(dto.getLastMessageDateStr()));
        builder.imageUrls(dto.getImageUrls() != null && !dto.getImageUrls().isEmpty()
                ? new ArrayList<>(dto.getImageUrls()) : Collections.emptyList());
        builder.readOnly(dto.isReadOnly());
        builder.newMessagesCount(dto.getNewMessagesCount());
        builder.highlighted(dto.isHighlighted());
        return builder.build();
    }

    /**
     * Parses creation and update times with strToDate. Text that does not match the pattern gives
     * a null date instead of failing the whole message list. mapGetChatMessagesResponse and
     * mapSendMessageToChatResponse both reuse this mapping.
     */
    public static ChatMessage mapChatMessage(ChatMessageData dto) {
        ChatMessage.ChatMessageBuilder builder = ChatMessage.builder();
        builder.id(dto.getId());
        builder.chatId(dto.getChatId());
        builder.senderId(dto.getSenderId());
        builder.senderName(dto.getSenderName());
        builder.senderImageUrl(dto.getSenderImageUrl());
        builder.message(dto.getMessage());
        builder.createdAt(strToDate(dto.getCreatedAtStr()));
        builder.updatedAt(strToDate(dto.getUpdatedAtStr()));
        return builder.build();
    }

    private CoupleExistenceCheckResult mapCheckForCoupleExistenceResponse(CoupleExistenceCheckResponse response) {
        if (response.getData() == null) {
            return null;
        }
        return new CoupleExistenceCheckResult(response.getData().isCoupled(), response.getData().getName());
    }

    /**
     * Missing data yields a result whose inviter and code are both null, never a null result, so
     * callers test the fields. The inviter profile is mapped with chat id 0, since no chat is
     * involved here.
     */
    private CheckForCoupleInvitationResult mapCheckForCoupleInvitationResponse(CheckForCoupleInvitationResponse response) {
        if (response.getData() == null) {
            return new CheckForCoupleInvitationResult(null, null);
        }
        return new CheckForCoupleInvitationResult(mapProfileResponse(response.getData().getInviter(), 0),
                response.getData().getCode());
    }

    /**
     * Returns the id of the deleted account the server found. It returns null when data or the
     * account is absent, and checkIfDeleted passes that value straight through its map step.
     */
    private Integer mapCheckIfDeletedResponse(CheckIfDeletedResponse response) {
        if (response.getData() == null || response.getData().getAccount() == null) {
            return null;
        }
        return response.getData().getAccount().getId();
    }

    /**
     * Starts from result -1 with an empty name, which is what a null response returns. Otherwise
     * it compares subscription priorities. Equal priorities give 0 and the couple member's
     * subscription name. A higher current-member priority gives 1 and the current member's name. A
     * lower one gives 2 and the couple member's name. Example: current 3 against partner 1 gives
     * 1; current 1 against partner 3 gives 2.
     */
    private CheckSubscription mapCheckSubscription(GetCheckSubscriptionResponse response) {
        CheckSubscription.CheckSubscriptionBuilder builder = CheckSubscription.builder();
        builder.result(-1);
        builder.name("");
        CheckSubscription result = builder.build();
        if (response == null) {
            return result;
        }
        CoupleSubscriptionData.MemberData cm = response.getData().getCurrentMember();
        CoupleSubscriptionData.MemberData pm = response.getData().getCoupleMember();
        if (pm.getPriority() == cm.getPriority()) {
            result.setResult(0);
            result.setName(pm.getSubscription());
        } else if (cm.getPriority() > pm.getPriority()) {
            result.setResult(1);
            result.setName(cm.getSubscription());
        } else {
            result.setResult(2);
            result.setName(pm.getSubscription());
        }
        return result;
    }

    /**
     * A null response counts as 0. Otherwise the count in the data block is returned;
     * getEyeSpyCount and getUserMatchesCount share this mapper.
     */
    private int mapCountResponse(GetCountResponse response) {
        if (response == null) {
            return 0;
        } else {
            return response.getData().getCount();
        }
    }

    /**
     * Builds a full Couple only when both the id and the couple data are present; otherwise the
     * profile gets no couple at all. Couple images keep server order here, unlike mapCoupleImages,
     * which sorts them.
     */
    private Couple mapCouple(ResponseProfile response) {
        if (response.getCoupleId() == null || response.getCoupleData() == null) {
            return null;
        } else {
            return new Couple(response.getCoupleId(), response.getCoupleData().getTitle(),
                    mapResponseCoupleImages(response.getCoupleData().getCoupleImages()));
        }
    }

    /**
     * Sorts the images so main ones come first and the rest follow by ascending id. Example: ids
     * 7, 3 and 9, with only 9 marked main, come out as 9, 3, 7. Collections.sort is stable, so two
     * main images with equal ids keep their server order.
     */
    private List<CoupleImage> mapCoupleImages(List<GetProfilesResponse.CoupleImage> responses) {
        if (responses == null || responses.isEmpty()) {
            return Collections.emptyList();
        }
        List<CoupleImage> coupleImages = new ArrayList<>(responses.size());
        for (GetProfilesResponse.CoupleImage response : responses) {
            // The image DTO itself is passed where MemberAvatarLinks is expected, so its URL
            // fields supply the avatar links.
            coupleImages.add(new CoupleImage(response.getImageId(), mapMemberAvatarLinks(response), response.isMain()));
        }
        Collections.sort(coupleImages, new Comparator<CoupleImage>() {
            @Override
            public int compare(CoupleImage o1, CoupleImage o2) {
                if (o1.isMain() && !o2.isMain()) {
                    return -1;
                }
                if (!o1.isMain() && o2.isMain()) {
                    return 1;
                }
                if (o1.getId() == o2.getId()) {
                    return 0;
                }
                return o1.getId() >= o2.getId() ? 1 : -1;
            }
        });
        return coupleImages;
    }

    /**
     * Same conversion as mapCoupleImages, but for the couple data embedded in a profile. It does
     * no sorting, so the server's order is kept.
     */
    private List<CoupleImage> mapResponseCoupleImages(List<ResponseProfile.CoupleImage> responses) {
        if (responses == null || responses.isEmpty()) {
            return Collections.emptyList();
        }
        List<CoupleImage> coupleImages = new ArrayList<>(responses.size());
        for (ResponseProfile.CoupleImage response : responses) {
            coupleImages.add(new CoupleImage(response.getImageId(), mapMemberAvatarLinks(response), response.isMain()));
        }
        return coupleImages;
    }

    /**
     * The event date arrives as epoch seconds and goes through timestampToDate. happeningNow is
     * taken from the DTO's alreadyBegun. Without a location, both coordinates become 0.0, so a
     * missing location cannot be told apart from the point at 0,0 by coordinates alone.
     */
    private Event mapEvent(EventItem item) {
        Event event = Event.builder()
                .withId(item.getId())
                .withTitle(item.getTitle())
                .withAbout(item.getAbout())
                .withBeverages(item.getBeverages())
                .withDate(timestampToDate(item.getDate()))
                .withCapacity(item.getCapacity())
                .withParticipants(item.getParticipants())
                .withEventImage(mapEventAvatars(item.getEventAvatars()))
                .withHappeningNow(item.alreadyBegun())
                .withReadOnly(item.isReadOnly())
                .withCreatedAt(item.getCreatedAt())
                .withUpdatedAt(item.getUpdatedAt())
                .withDeletedAt(item.getDeletedAt())
                .withLongitude(mapEventLongitude(item.getLocation()))
                .withLatitude(mapEventLatitude(item.getLocation()))
                .withTimeZone(item.getTz()).withSuggested(item.getSuggested()).withOwnerName(item.getOwnerName())
                .withReset(item.isReset())
                .withDecision(item.isDecision())
                .build();
        return event;
    }

    /**
     * An absent data block and an empty or null accepted list all return an immutable empty list,
     * so callers never receive null. getAcceptedPastEventInvitations reuses this mapper for paged
     * results.
     */
    private List<EventInvitation> mapEventAcceptedInvitationsResponse(GetEventAcceptedInvitationsResponse response) {
        if (response.getData() == null
                || response.getData().getAccepted() == null
                || response.getData().getAccepted().isEmpty()) {
            return Collections.emptyList();
        }
        return mapEventInvitations(response.getData().getAccepted());
    }

    /**
     * Takes the original and extra-small URLs. The avatars object must not be null, because its
     * getters are called directly; mapEvent and mapEventInvitations both depend on this.
     */
    private EventImage mapEventAvatars(EventAvatars response) {
        return new EventImage(response.getOriginalUrl(), response.getExtraSmallUrl());
    }

    /**
     * Keeps the server's order, one EventInvitation per DTO. The list must not be null; both
     * callers filter out null and empty lists first.
     */
    private List<EventInvitation> mapEventInvitations(List<EventInvitationData> responses) {
        List<EventInvitation> invitations = new ArrayList<>(responses.size());
        for (EventInvitationData response : responses) {
            invitations.add(EventInvitation.builder()
                    .withEventId(response.getId())
                    .withEventTitle(response.getTitle())
                    .withEventImage(mapEventAvatars(response.getEventAvatars()))
                    .withHostedBy(response.getHostedBy())
                    .withEventDate(timestampToDate(response.getDate()))
                    .withStatus(response.getStatus())
                    .withUpdatedByHost(response.isUpdatedByHost())
                    .withHighlighted(response.isHighLighted())
                    .withReadOnly(response.isReadOnly())
                    .build());
        }
        return invitations;
    }

    /**
     * Reads index 1 of the coordinate array as latitude. The array is therefore ordered longitude
     * first, latitude second: [10.0, 20.0] gives latitude 20.0.
     */
    private double mapEventLatitude(EventItemLocation location) {
        return location != null ? location.getCoordinates()[1] : 0.0;
    }

    /**
     * Reads index 0 as longitude, so [10.0, 20.0] gives longitude 10.0. Swapping the two indexes
     * would transpose every event's position.
     */
    private double mapEventLongitude(EventItemLocation location) {
        return location != null ? location.getCoordinates()[0] : 0.0;
    }

    private List<EventInvitation> mapEventPendingInvitationsResponse(GetEventPendingInvitationsResponse response) {
        if (response.getData() == null
                || response.getData().getPending() == null
                || response.getData().getPending().isEmpty()) {
            return Collections.emptyList();
        }
        return mapEventInvitations(response.getData().getPending());
    }

    private List<Event> mapEvents(List<EventItem> responses) {
        List<Event> events = new ArrayList<>(responses.size());
        for (EventItem response : responses) {
            events.add(mapEvent(response));
        }
        return events;
    }

    /**
     * Builds a fresh feature set for the caller without touching the session; setFeatures does the
     * session update. The gate checks the features list, yet only the active features and the
     * trial flag are copied. A response without that list therefore returns a default
     * UserSessionFeatures, even when active features are present.
     */
    private UserSessionFeatures mapFeaturesResponse(GetFeaturesResponse response) {

        UserSessionFeatures features = new UserSessionFeatures();

        if(response == null || response.getData() == null || response.getData().getFeatures() == null){
            return features;
        }

        List<UserSessionFeatures.ActiveFeature> activeFeatures = new ArrayList<>();
        if(response.getData().getActiveFeatures() != null){
            for(ActiveFeatureData activeFeaturesData: response.getData().getActiveFeatures()){
                String logMsg = "Active feature: " + activeFeaturesData.getFeature();
                UserSessionFeatures.ActiveFeature activeFeature = new UserSessionFeatures.ActiveFeature();

                activeFeature.setFeature(activeFeaturesData.getFeature());
                activeFeature.setActive(activeFeaturesData.isActiveNow());
                activeFeature.setExpiresAt(activeFeaturesData.getExpiresAt());
                activeFeature.setTrialPeriod(activeFeaturesData.isTrialPeriod());

                activeFeatures.add(activeFeature);
            }
        }

        features.setTrialAvailable(response.getData().isTrialAvailable());
        features.setActiveFeatures(activeFeatures);

        return features;
    }

    /**
     * Absent data yields 0 instead of null, so getChatId always emits an integer.
     */
    private Integer mapGetChatIdResponse(GetChatIdResponse response) {
        if (response.getData() == null) {
            return 0;
        }
        return response.getData().getChatId();
    }

    private List<ChatMember> mapGetChatMembersResponse(GetChatMembersResponse response) {
        if (response.getData() == null || response.getData().getChatMembers() == null) {
            return Collections.emptyList();
        }
        List<ChatMember> result = new ArrayList<>();
        for (GetChatMembersResponse.ChatMemberData item : response.getData().getChatMembers()) {
            ChatMember.ChatMemberBuilder builder = ChatMember.builder();
            builder.id(item.getId());
            builder.title(item.getTitle());
            builder.avatarUrl(item.getAvatar());
            result.add(builder.build());
        }
        return result;
    }

    private List<ChatMessage> mapGetChatMessagesResponse(GetChatMessagesResponse response) {
        if (response.getData() == null || response.getData().getMessages() == null
                || response.getData().getMessages().isEmpty()) {
            return Collections.emptyList();
        } else {
            List<ChatMessage> messages = new ArrayList<>();
            for (ChatMessageData message : response.getData().getMessages()) {
                messages.add(mapChatMessage(message));
            }
            return messages;
        }
    }

    /**
     * Both lists start as mutable empty ArrayLists, so callers always get non-null lists they may
     * add to. Active chats go to chatList and past chats to pastChatList, each in server order.
     */
    private ChatLists mapGetChatsResponse(GetChatsResponse response) {
        ChatLists chatLists = new ChatLists();
        chatLists.setChatList(new ArrayList<>());
        chatLists.setPastChatList(new ArrayList<>());
        if (response.getData() == null || response.getData().getChats() == null) {
            return chatLists;
        }
        if (response.getData().getChats().getActiveChats() != null && !response.getData().getChats().getActiveChats().isEmpty()) {
            for (ChatData chat : response.getData().getChats().getActiveChats()) {
                chatLists.getChatList().add(mapChat(chat));
            }
        }
        if (response.getData().getChats().getPastChats() != null && !response.getData().getChats().getPastChats().isEmpty()) {
            for (ChatData chat : response.getData().getChats().getPastChats()) {
                chatLists.getPastChatList().add(mapChat(chat));
            }
        }
        return chatLists;
    }

    private int mapGetCountOfUnreadMessagesInChatResponse(GetCountOfUnreadMessagesInChatResponse response) {
        if (response.getData() == null) {
            return 0;
        } else {
            return response.getData().getCount();
        }
    }

    /**
     * Shared by every guest and member list endpoint for events. A null highlighted flag becomes
     * false. The avatar array is wrapped with Arrays.asList, a fixed-size view backed by that
     * array, so the list cannot grow or shrink.
     */
    private List<EventGuest> mapGetEventGuestsResponse(GetEventGuestsResponse response) {
        if (response.getData() == null
                || response.getData().getMembers() == null
                || response.getData().getMembers().isEmpty()) {
            return Collections.emptyList();
        }
        List<EventGuestData> guestsData = response.getData().getMembers();
        List<EventGuest> guests = new ArrayList<>(guestsData.size());
        for (EventGuestData guestData : guestsData) {
            EventGuest guest = EventGuest.builder()
                    .withId(guestData.getId())
                    .withName(guestData.getName())
                    .withSuggestedName(guestData.getSuggested())
                    .withAvatarUrls(Arrays.asList(guestData.getAvatars()))
                    .withHighlighted(guestData.getIsHighlighted() != null ? guestData.getIsHighlighted() : false)
                    .withAlreadySuggested(guestData.isAlreadySuggested())
                    .withInvitationStatus(guestData.getStatus())
                    .withReset(guestData.isReset())
                    .build();
            guests.add(guest);
        }
        return guests;
    }

    /**
     * Returns null when the data block or its event is absent; createEvent and getEvent both use
     * this path.
     */
    private Event mapGetEventResponse(GetEventResponse response) {
        GetEventResponse.EventData data = response.getData();
        if (data == null || data.getEvent() == null) {
            return null;
        } else {
            return mapEvent(data.getEvent());
        }
    }

    /**
     * Unlike mapGetUserMatchesResponse, the verified flag is not copied, so it keeps the builder's
     * default.
     */
    private List<UserMatch> mapGetEyeSpyResponse(GetEyeSpyResponse response) {
        if ((response == null) || (response.getData().getSpyEye() == null) || (response.getData().getSpyEye().isEmpty())) {
            return Collections.emptyList();
        }
        List<UserMatch> result = new ArrayList<>();
        for (MyMatch match : response.getData().getSpyEye()) {
            UserMatch.UserMatchBuilder b = UserMatch.builder();
            b.id(match.getId());
            b.name(match.getName());
            b.avatarUrls(match.getAvatarUrls());
            b.highlighted(match.isHighlighted());
            result.add(b.build());
        }
        return result;
    }

    private List<Event> mapGetFutureEventsResponse(GetFutureEventsResponse response) {
        GetFutureEventsResponse.EventsData data = response.getData();
        if (data == null || data.getEvents() == null || data.getEvents().isEmpty()) {
            return Collections.emptyList();
        } else {
            return mapEvents(data.getEvents());
        }
    }

    /**
     * Besides mapping, this updates the poke flag on the session's profile when the server sends
     * one. That happens inside map, so it runs on the io thread and needs a profile already stored
     * in the session. Missing data or profiles give a default BrowseResult.
     */
    private BrowseResult mapGetMembersResponse(GetMembersResponse response) {
        GetMembersResponse.BrowsingData data = response.getData();
        if (data != null && data.getProfiles() != null) {
            ArrayList<UserProfile> profiles = new ArrayList<>();
            for (ResponseProfile profileData : data.getProfiles()) {
                profiles.add(mapBrowseProfileResponse(profileData));
            }
            // update poke availability
            if (data.getIsPokeAvailable() != null) {
                userSession.getProfile().setPokeAvailable(data.getIsPokeAvailable());
            }

            return new BrowseResult(profiles, data.toDropDislikes(), data.isLastChunk());
        }
        return new BrowseResult();
    }

    /**
     * The poke, filled, purchase and conflicting-subscription values are optional Booleans. Each
     * one overrides the mapped profile only when present, so an omitted field keeps whatever
     * mapProfileResponse set. The profile is mapped with chat id 0.
     */
    private UserProfile mapGetMyProfileResponse(GetMyProfileResponse response) {
        if (response.getData() == null || response.getData().getProfile() == null) {
            return null;
        }
        UserProfile profile = mapProfileResponse(response.getData().getProfile(), 0);
        if (response.getData().getIsPokeAvailable() != null) {
            profile.setPokeAvailable(response.getData().getIsPokeAvailable());
        }
        if (response.getData().getProfileIsFilled() != null) {
            profile.setFilled(response.getData().getProfileIsFilled());
        }
        if (response.getData().getCanMakePurchases() != null) {
            profile.setCanMakePurchases(response.getData().getCanMakePurchases());

        }
        if(response.getData().getHasConflictingSubscriptions() != null){
            profile.setHasConflictingSubscriptions(response.getData().getHasConflictingSubscriptions());
        }
        return profile;
    }

    private List<Event> mapGetPastEventsResponse(GetPastEventsResponse response) {
        GetPastEventsResponse.EventsData data = response.getData();
        if (data == null || data.getEvents() == null || data.getEvents().isEmpty()) {
            return Collections.emptyList();
        } else {
            return mapEvents(data.getEvents());
        }
    }

    /**
     * The wrapper's chat id is stamped on every profile in the result as well as on the result
     * itself. A missing poke flag becomes false. The suggestions list must be non-null, since
     * mapSuggestions iterates it directly; a null wrapper returns null.
     */
    private GetProfilesResult mapGetProfilesResponse(GetProfilesResponse response) {
        GetProfilesResponse.ProfilesWrapper profilesWrapper = response.getData();
        if (profilesWrapper == null) {
            return null;
        }
        return GetProfilesResult.builder()
                .profiles(mapProfilesResponse(profilesWrapper.getProfiles(), profilesWrapper.getChatId()))
                .isMatched(profilesWrapper.isMatched())
                .coupleDescription(profilesWrapper.getCoupleDescription())
                .coupleImages(mapCoupleImages(profilesWrapper.getCoupleImages()))
                .suggestions(mapSuggestions(profilesWrapper.getSuggestions()))
                .chatId(profilesWrapper.getChatId())
                .isPokeAvailable(profilesWrapper.getIsPokeAvailable() != null ? profilesWrapper.getIsPokeAvailable() : false)
                .create();
    }

    private List<RecentChat> mapGetRecentChatResponse(GetRecentChatsResponse response) {
        if (response.getData() == null || response.getData().getInterlocutors() == null
                || response.getData().getInterlocutors().isEmpty()) {
            return Collections.emptyList();
        }
        List<RecentChat> result = new ArrayList<>();
        for (RecentChatData item : response.getData().getInterlocutors()) {
            RecentChat.RecentChatBuilder builder = RecentChat.builder();
            builder.id(item.getId());
            builder.title(item.getTitle());
            builder.avatar(item.getAvatar());
            builder.email(item.getEmail());
            builder.phone(item.getPhone());
            result.add(builder.build());
        }
        return result;
    }

    /**
     * Missing data gives a Settings with builder defaults. Missing metrics default to miles;
     * otherwise Settings.parseUnit turns the text into a unit.
     */
    private Settings mapGetSettingsResponse(GetSettingsResponse response) {
        SettingsData settingsData = response.getData();
        if (settingsData == null) {
            return Settings.builder().build();
        }
        Settings.SettingsBuilder builder = Settings.builder();
        builder.distance(settingsData.getDistance());
        builder.minAgeLimit(settingsData.getMinAgeLimit());
        builder.maxAgeLimit(settingsData.getMaxAgeLimit());
        builder.allAgeRange(settingsData.isAllAgeRange());
        builder.interests(settingsData.getInterests());
        builder.showOnlyVerified(settingsData.isShowOnlyVerified());
        builder.metrics(settingsData.getMetrics() != null ? Settings.parseUnit(settingsData.getMetrics()) : Settings.DistanceUnit.MILES);
        return builder.build();
    }

    private SideMenuCounters mapGetSideMenuCountersResponse(GetSideMenuCountersResponse response) {
        if (response.getData() == null || response.getData().getCounters() == null) {
            return new SideMenuCounters();
        }
        return mapSideMenuCounters(response.getData().getCounters());
    }

    /**
     * Copies id, name, verified flag, avatars and highlight for each match, in server order.
     * getUserMatches uses this mapper.
     */
    private List<UserMatch> mapGetUserMatchesResponse(GetMyMatchesResponse response) {
        if ((response == null) || (response.getData().getMatches() == null) || (response.getData().getMatches().isEmpty())) {
            return Collections.emptyList();
        }
        List<UserMatch> result = new ArrayList<>();
        for (MyMatch match : response.getData().getMatches()) {
            UserMatch.UserMatchBuilder b = UserMatch.builder();
            b.id(match.getId());
            b.name(match.getName());
            b.verified(match.isVerified());
            b.avatarUrls(match.getAvatarUrls());
            b.highlighted(match.isHighlighted());
            result.add(b.build());
        }
        return result;
    }

    /**
     * Identical to mapGetUserMatchesResponse except that the verified flag is not copied and keeps
     * the builder default; getUnverified uses this one.
     */
    private List<UserMatch> mapGetUserMatchesVerifiedResponse(GetMyMatchesResponse response) {
        if ((response == null) || (response.getData().getMatches() == null) || (response.getData().getMatches().isEmpty())) {
            return Collections.emptyList();
        }
        List<UserMatch> result = new ArrayList<>();
        for (MyMatch match : response.getData().getMatches()) {
            UserMatch.UserMatchBuilder b = UserMatch.builder();
            b.id(match.getId());
            b.name(match.getName());
            b.avatarUrls(match.getAvatarUrls());
            b.highlighted(match.isHighlighted());
            result.add(b.build());
        }
        return result;
    }

    private Integer mapInitiateCoupleCreationResponse(InitiateCoupleCreationResponse response) {
        if (response.getData() == null) {
            return null;
        }
        return response.getData().getCode();
    }

    /**
     * The data block and its profile must be present. The profile is mapped with chat id 0, and
     * the filled flag from the login data overrides the profile's own only when it is sent. All
     * login and registration calls share this mapping.
     */
    private UserProfile mapLoginResponse(LoginResponse loginResponse) {
        ResponseProfile profile = loginResponse.getData().getProfile();
        UserProfile userProfile = mapProfileResponse(profile, 0);
        Boolean profileIsFilled = loginResponse.getData().getProfileIsFilled();
        if (profileIsFilled != null) {
            userProfile.setFilled(profileIsFilled);
        }
        return userProfile;
    }

    /**
     * A null link set gives null. Otherwise all four sizes are copied; any size the server omits
     * stays null.
     */
    private AvatarLinks mapMemberAvatarLinks(MemberAvatarLinks response) {
        if (response == null) {
            return null;
        }
        AvatarLinks.AvatarLinksBuilder builder = AvatarLinks.builder();
        builder.largeUrl(response.getLargeUrl());
        builder.smallUrl(response.getSmallUrl());
        builder.extraSmallUrl(response.getExtraSmallUrl());
        builder.superSmallUrl(response.getSuperSmallUrl());

        return builder.build();
    }


    /**
     * like and poke return a raw body, parsed here with the shared mapper. No data, or an empty
     * match name, gives Suggestion.empty(), meaning there was no mutual match. Read and parse
     * failures also give Suggestion.empty(), since Jackson's parse exceptions extend IOException.
     * So only transport errors fail the Single. string() consumes the body, so it can be read only
     * once.
     */
    private Suggestion mapMutualLikeResponse(ResponseBody response) {
        try {
            String strResponse = response.string();
            MutualLikeResponse likeResponse = objectMapper.readValue(strResponse, MutualLikeResponse.class);
            MutualLikeResponse.MutualLikeWrapper wrapper = likeResponse.getData();
            if (wrapper == null || Utils.isEmptyText(wrapper.getMatchName())) {
                return Suggestion.empty();
            }
            return Suggestion.of(wrapper.getMatchName(), wrapper.getMatchAvatars(), wrapper.getMyName(),
                    wrapper.getMyAvatars(), wrapper.getChatId());
        } catch (IOException ignored) {
            return Suggestion.empty();
        }
    }

    private ProfileImage mapProfileImage(ResponseProfileImage response) {
        return new ProfileImage(response.getId(), mapMemberAvatarLinks(response), response.isAvatar());
    }

    /**
     * Puts the avatar image first and orders the rest by ascending id. Example: ids 5, 2 and 8,
     * with 8 marked as avatar, come out as 8, 2, 5. Null and empty lists both become an immutable
     * empty list.
     */
    private List<ProfileImage> mapProfileImages(List<ResponseProfileImage> responses) {
        if (responses == null || responses.isEmpty()) {
            return Collections.emptyList();
        }
        List<ProfileImage> profileImages = new ArrayList<>(responses.size());
        for (ResponseProfileImage response : responses) {
            profileImages.add(mapProfileImage(response));
        }

        Collections.sort(profileImages, new Comparator<ProfileImage>() {
            @Override
            public int compare(ProfileImage o1, ProfileImage o2) {
                if (o1.isAvatar() && !o2.isAvatar()) {
                    return -1;
                }
                if (!o1.isAvatar() && o2.isAvatar()) {
                    return 1;
                }
                if (o1.getId() == o2.getId()) {
                    return 0;
                }
                return o1.getId() >= o2.getId() ? 1 : -1;
            }
        });

        return profileImages;
    }

    /**
     * Sends only the editable text and choice fields. Images, avatar, poke flag and couple data
     * are not part of the update request.
     */
    private UpdateProfileRequest mapProfileRequest(UserProfile profile) {
        return new UpdateProfileRequest(profile.getName(), profile.getBirthdate(), profile.getSex(),
                profile.getAboutMe(), profile.getLifestyle(), profile.getInterests(), profile.getCoupleDescription());
    }

    /**
     * Stamps the given chat id on the profile; getOwnProfileExt and getOtherProfiles pass the
     * wrapper's id, and other callers pass 0. The birthdate is unwrapped from its DTO, with null
     * kept as null. Images are sorted by mapProfileImages, and the couple is filled only when full
     * couple data is present.
     */
    private UserProfile mapProfileResponse(ResponseProfile profile, int chatId) {
        if (profile == null) {
            return null;
        }
        UserProfile.UserProfileBuilder builder = UserProfile.builder();
        builder.id(profile.getId());
        builder.name(profile.getName());
        builder.email(profile.getEmail());
        builder.phone(profile.getPhone());
        builder.birthdate(profile.getBirthdate() != null ? profile.getBirthdate().getDate() : null);
        builder.sex(profile.getSex());
        builder.aboutMe(profile.getAboutMe());
        builder.verified(profile.isVerified());
        builder.lifestyle(profile.getLifestyle());
        builder.interests(profile.getInterests());
        builder.avatarLinks(mapMemberAvatarLinks(profile.getAvatarLinks()));
        builder.distance(profile.getDistance());
        builder.images(mapProfileImages(profile.getImages()));
        builder.couple(mapCouple(profile));
        builder.isFilled(profile.isFilled());
        builder.isDisabled(profile.isDisabled());
        builder.whoPoked(profile.isWhoPoked());
        builder.chatId(chatId);
        return builder.build();
    }

    /**
     * Null or empty input gives an immutable empty list; otherwise each profile is mapped with the
     * same chat id, in server order.
     */
    private List<UserProfile> mapProfilesResponse(List<ResponseProfile> responses, int chatId) {
        if (responses == null || responses.isEmpty()) {
            return Collections.emptyList();
        }
        List<UserProfile> profiles = new ArrayList<>(responses.size());
        for (ResponseProfile response : responses) {
            profiles.add(mapProfileResponse(response, chatId));
        }
        return profiles;
    }

    /**
     * A null response gives an empty string. Otherwise it returns the same token that setAuthToken
     * already stored during doOnSuccess.
     */
    private String mapRestoreResponse(RestoreResponse response) {
        if (response == null) {
            return "";
        }
        return response.getData().getAuthToken();
    }

    private List<SearchResult> mapSearchMembersResponse(SearchMembersResponse searchMembersResponse) {
        if (searchMembersResponse.getData() == null
                || searchMembersResponse.getData().getSearch() == null
                || searchMembersResponse.getData().getSearch().isEmpty()) {
            return Collections.emptyList();
        }
        List<SearchResult> result = new ArrayList<>();
        for (SearchMembersResponse.SearchItem user : searchMembersResponse.getData().getSearch()) {
            SearchResult.SearchResultBuilder builder = SearchResult.builder();
            builder.id(user.getId());
            builder.name(user.getName());
            builder.avatarUrls(user.getAvatarUrls());
            result.add(builder.build());
        }
        return result;
    }

    /**
     * Returns null when the created message is absent; otherwise the message is mapped with the
     * same rules as fetched messages.
     */
    private ChatMessage mapSendMessageToChatResponse(CreateChatMessageResponse response) {
        if (response.getData() == null || response.getData().getMessage() == null) {
            return null;
        }
        return mapChatMessage(response.getData().getMessage());
    }

    /**
     * Arguments are passed by position, so their order must stay events, event notifications,
     * matches, spy-eye count and updated events, matching the SideMenuCounters constructor.
     */
    public static SideMenuCounters mapSideMenuCounters(SideMenuCountersData responseData) {
        return new SideMenuCounters(responseData.getEvents(), responseData.getEventNotifications(),
                responseData.getMatches(), responseData.getSpyEye(), responseData.getUpdatedEvents());
    }

    /**
     * Keeps id, title and name for each suggestion, in server order. The list must be non-null.
     */
    private List<ProfileSuggestion> mapSuggestions(List<GetProfilesResponse.SuggestionData> responses) {
        List<ProfileSuggestion> suggestions = new ArrayList<>(responses.size());

        for (GetProfilesResponse.SuggestionData response : responses) {
            suggestions.add(new ProfileSuggestion(response.getId(), response.getTitle(), response.getName()));
        }
        return suggestions;
    }

    /**
     * The data block and its image must be present. The uploaded image then goes through the same
     * mapping as profile images.
     */
    private ProfileImage mapUploadPhotoResponse(UploadPhotoResponse response) {
        return mapProfileImage(response.getData().getImage());
    }

    /**
     * Stores the token in two places: in the in-memory session, which the interceptor reads, and
     * in AppPreferences, where it persists. It runs in doOnSuccess before map, so the token is
     * kept even if mapping the profile fails afterwards.
     */
    private void setAuthToken(LoginResponse loginResponse) {
        userSession.setToken(loginResponse.getData().getAuthToken());
        AppPreferences.getInstance(BralevexApp.getAppContext()).setAuth(loginResponse.getData().getAuthToken());
    }

    /**
     * Returns early, leaving the session untouched and posting nothing, when data or the features
     * list is absent. Otherwise it replaces the session's features and then posts a ClearEvent on
     * the default EventBus. It runs in doOnSuccess before observeOn, so the post happens on an io
     * thread.
     */
    private void setFeatures(GetFeaturesResponse response) {

        UserSessionFeatures features = new UserSessionFeatures();

        if(response == null || response.getData() == null || response.getData().getFeatures() == null){
            return;
        }

        List<UserSessionFeatures.ActiveFeature> activeFeatures = new ArrayList();
        if(response.getData().getActiveFeatures() != null){
            for(ActiveFeatureData activeFeaturesData: response.getData().getActiveFeatures()){
                String logMsg = "Active feature: " + activeFeaturesData.getFeature();
                UserSessionFeatures.ActiveFeature activeFeature = new UserSessionFeatures.ActiveFeature();

                activeFeature.setFeature(activeFeaturesData.getFeature());
                activeFeature.setActive(activeFeaturesData.isActiveNow());
                activeFeature.setExpiresAt(activeFeaturesData.getExpiresAt());
                activeFeature.setTrialPeriod(activeFeaturesData.isTrialPeriod());

                activeFeatures.add(activeFeature);
            }
        }

        features.setActiveFeatures(activeFeatures);
        features.setTrialAvailable(response.getData().isTrialAvailable());

        AppSession.getInstance().setFeatures(features);

        EventBus.getDefault().post(new ClearEvent());
    }

    /**
     * Only ParseException is caught and turned into null. A null argument makes parse throw
     * NullPointerException, which propagates to the Single as an error.
     */
    private static synchronized Date strToDate(String date) {
        try {
            return DATE_FORMAT.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Multiplies seconds by 1000 as a long, so large timestamps do not overflow int arithmetic: 1
     * becomes 1,000 ms.
     */
    private static Date timestampToDate(long ts) {
        return new Date(ts * 1000L);
    }

    /**
     * With a token, it adds X-Auth-Token and an Accept header for JSON. Without a token, the
     * request goes out unchanged, so unauthenticated calls such as login carry neither header.
     * addHeader appends rather than replaces, so a request that already had either header would
     * carry two values.
     */
    private Response addAuthHeader(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (userSession.hasToken()) {
            Request newRequest = request.newBuilder()
                    .addHeader("X-Auth-Token", userSession.getToken())
                    .addHeader("Accept", "application/json")
                    .build();
            return chain.proceed(newRequest);
        } else {
            return chain.proceed(request);
        }
    }

    @Override
    public Completable acceptCoupleCreation(int imWaytingCode) {
        return api.acceptCoupleCreation(new AcceptCoupleCreationRequest(imWaytingCode))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable acceptEventReset(int eventId, int guestId) {
        return api.acceptEventReset(new EventResetActionRequest(eventId, guestId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable acceptGuestSuggestionToEvent(int eventId, int guestId) {
        return api.acceptGuestSuggestionToEvent(eventId, guestId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable blockProfile(int profileId) {
        return api.blockProfile(profileId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable breakCouple() {
        return api.breakCouple().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The mapping step also refreshes the session profile's poke flag. After mapping, the browsed
     * profiles are stored in AppSession, so other screens can read the same batch.
     */
    @Override
    public Single<BrowseResult> browse() {
        return api.getMembers()
                .map(response -> mapGetMembersResponse(response))
                .doOnSuccess(response -> AppSession.getInstance()
                        .setProfiles(response.getProfiles()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable changeEventInvitationStatus(int eventId, int status) {
        // Sends the status in a JSON body and the event id in the path.
        return api.changeEventInvitationStatus(eventId, new StatusRequest(status)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable changePassword(String oldPwd, String newPwd) {
        // Sends the new password twice, filling both the new-password and confirmation fields of
        // the request, so callers supply it once.
        return api.changePassword(new ChangePasswordRequest(oldPwd, newPwd, newPwd)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable changeSettings(Settings settings) {
        // Units are written with Settings.unitToString, the counterpart of the parseUnit used in
        // mapGetSettingsResponse.
        return api.changeSettings(new SettingsData(settings.getDistance(), settings.getMinAgeLimit(),
                settings.getMaxAgeLimit(), settings.isAllAgeRange(), settings.getInterests(), Settings.unitToString(settings.getMetrics()),
                settings.isShowOnlyVerified())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<CheckForCoupleInvitationResult> checkForCoupleInvitation() {
        // Never emits null: missing data gives a result with null inviter and code.
        return api.checkForCoupleInvitation().map(response -> mapCheckForCoupleInvitationResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Integer> checkIfDeleted(String email, String phone, String userName) {
        return api.checkIfDeleted(new CheckIfDeletedRequest(email, phone, userName))
                .map(response -> mapCheckIfDeletedResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<CheckSubscription> checkSubscription() {
        // A null response gives result -1 with an empty name. The other outcomes are 0, 1 or 2, as
        // worked out in mapCheckSubscription.
        return api.checkSubscription().map(response -> mapCheckSubscription(response)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable chooseMainCoupleImage(int imageId) {
        return api.chooseMainCoupleImage(imageId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable contactUs(String name, String phone, String text) {
        return api.contactUs(new ContactUsRequest(name, phone, text)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The event's date must be non-null and is sent as whole epoch seconds. The photo is optional.
     * The created event is read back from the response, so the returned object holds the server's
     * id and fields, not the argument.
     */
    @Override
    public Single<Event> createEvent(Event event, File file) {
        return api.createEvent(event.getTitle(), event.getCapacity(), event.getLatitude(), event.getLongitude(),
                event.getBeverages(), buildPhotoMultipartParam(file), event.getAbout(), dateToTimestamp(event.getDate()))
                .map(response -> mapGetEventResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable declineCouple(int imWaitingCode) {
        return api.declineCoupleCreation(new DeclineCoupleCreationRequest(imWaitingCode))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable declineEventReset(int eventId, int guestId) {
        return api.declineEventReset(new EventResetActionRequest(eventId, guestId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable declineGuestSuggestionToEvent(int eventId, int guestId) {
        return api.declineGuestSuggestionToEvent(eventId, guestId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable deleteChat(int chatId) {
        return api.deleteChat(chatId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable deleteMember() {
        return api.deleteMember().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable deleteProfileImage(int imageId) {
        return api.deleteImage(imageId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable dislike(int profileId) {
        return api.dislike(profileId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable dropDislikes() {
        return api.dropDislikes().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable dropUnreadMessagesCountInChat(int chatId) {
        return api.dropUnreadMessagesCountInChat(chatId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the same fields as createEvent plus the event id. A null file sends no new photo.
     * Nothing is read back, so callers keep their local event object.
     */
    @Override
    public Completable editEvent(Event event, File file) {
        return api.editEvent(event.getId(), event.getTitle(), event.getCapacity(), event.getLatitude(),
                event.getLongitude(), event.getBeverages(), buildPhotoMultipartParam(file), event.getAbout(),
                dateToTimestamp(event.getDate()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The code is sent as decimal text. emailUserName chooses whether the user name is sent in the
     * email-shaped or the phone-shaped request body; both go to the same proxy method with the
     * optional avatar part.
     */
    @Override
    public Completable finishCoupleRegistration(int code, String userName, boolean emailUserName, String title,
                                      int lifestyle, int sex, Date birthdate, String aboutMe, String coupleDescription,
                                      List<Integer> interests, File avatar) {
        if (emailUserName) {
            return api.finishCoupleRegistration(buildPhotoMultipartParam(avatar), new FinishCoupleRegistrationEmailRequestData(Integer.toString(code), userName, title,
                    lifestyle, sex, birthdate, aboutMe, coupleDescription, interests))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        } else {
            return api.finishCoupleRegistration(buildPhotoMultipartParam(avatar), new FinishCoupleRegistrationPhoneRequestData(Integer.toString(code), userName, title,
                    lifestyle, sex, birthdate, aboutMe, coupleDescription, interests))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }

    @Override
    public Single<UserProfile> finishEmailRegistration(String userName, int code, String password, boolean rememberMe) {
        // Stores the token first, then maps the profile, then keeps it in the session. Storing the
        // token first means any request triggered from the result is already authenticated.
        return api.finishEmailRegistration(new FinishEmailRegistrationRequest(userName, code, password, rememberMe))
                .doOnSuccess(response -> setAuthToken(response))
                .map(response -> mapLoginResponse(response))
                .doOnSuccess(profile -> keepProfileOfLoggedInUser(profile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<UserProfile> finishPhoneRegistration(String userName, int code, String password, boolean rememberMe) {
        // Same three-step order as finishEmailRegistration, using the phone request body.
        return api.finishPhoneRegistration(new FinishPhoneRegistrationRequest(userName, code, password, rememberMe))
                .doOnSuccess(response -> setAuthToken(response))
                .map(response -> mapLoginResponse(response))
                .doOnSuccess(profile -> keepProfileOfLoggedInUser(profile))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable generateCode(String userName, boolean isForgotPassword) {
        // The purpose text tells the server whether the code is for password recovery or for
        // registration.
        return api.generateCode(new GenerateCodeRequest(userName, isForgotPassword ? "forgotpassword" : "registration"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable generatePhoneCode(String phone, boolean isForgotPassword) {
        // Same purpose switch as generateCode, sent with a phone number.
        return api.generatePhoneCode(new GeneratePhoneCodeRequest(phone, isForgotPassword ? "forgotpassword" : "registration"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<EventInvitation>> getAcceptedEventInvitations() {
        return api.getAcceptedEventInvitations()
                .map(response -> mapEventAcceptedInvitationsResponse(response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<EventInvitation>> getAcceptedPastEventInvitations(int page, int pageSize) {
        // Reuses the accepted-invitation mapping for one page; page and pageSize are passed
        // through unchanged.
        return api.getAcceptedPastEventInvitations(page, pageSize)
                .map(response -> mapEventAcceptedInvitationsResponse(response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null date fetches the first batch. Otherwise the date is a cursor: messages older or newer
     * than that GMT-formatted time, up to count, depending on getOldMessages.
     */
    @Override
    public Single<List<ChatMessage>> getAdminChatMessages(boolean getOldMessages, Date date, int count) {
        Single<GetChatMessagesResponse> endPoint;
        if (date == null) {
            endPoint = api.getAdminChatMessagesInitial();
        } else {
            endPoint = api.getAdminChatMessagesSubsequent(getOldMessages ? "old" : "new", dateToStr(date), count);
        }
        return endPoint.map(response -> mapGetChatMessagesResponse(response))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Integer> getChatId(int profileId) {
        return api.getChatId(profileId).map(response -> mapGetChatIdResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<ChatMember>> getChatMembers(int chatId) {
        return api.getChatMembers(chatId).map(response -> mapGetChatMembersResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<ChatMessage>> getChatMessages(int chatId, boolean getOldMessages, Date date, int count) {
        // Unlike getAdminChatMessages, there is no initial variant here; the date is always
        // formatted, so it must be non-null.
        return api.getChatMessages(chatId, getOldMessages ? "old" : "new", dateToStr(date), count)
                .map(response -> mapGetChatMessagesResponse(response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<ChatLists> getChats() {
        return api.getChats().map(response -> mapGetChatsResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Integer> getCountOfUnreadMessagesInChat() {
        return api.getCountOfUnreadMessagesInChat()
                .map(response -> mapGetCountOfUnreadMessagesInChatResponse(response))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<RecentChat>> getCoupleChats() {
        return api.getCoupleChats().map(response -> mapGetRecentChatResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Event> getEvent(int eventId) {
        return api.getEvent(eventId).map(response -> mapGetEventResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<EventGuest>> getEventGuests(int eventId) {
        return api.getEventGuests(eventId).map(response -> mapGetEventGuestsResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<EventGuest>> getEventInvitedGuests(int eventId) {
        return api.getEventInvitedGuests(eventId).map(response -> mapGetEventGuestsResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<EventGuest>> getEventParticipants(int eventId) {
        return api.getEventParticipants(eventId).map(response -> mapGetEventGuestsResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<EventGuest>> getEventSuggestedGuests(int eventId) {
        return api.getEventSuggestedGuests(eventId).map(response -> mapGetEventGuestsResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<UserMatch>> getEyeSpy() {
        return api.getEyeSpy().map(response -> mapGetEyeSpyResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Integer> getEyeSpyCount() {
        return api.getEyeSpyCount().map(response -> mapCountResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<UserSessionFeatures> getFeatures() {
        // Stores a session copy and posts ClearEvent first, then builds a separate feature object
        // to return. Changing the returned object does not change what the session holds.
        return api.getFeatures()
                .doOnSuccess(response -> setFeatures(response))
                .map(response -> mapFeaturesResponse(response))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<Event>> getFutureEvents() {
        return api.getFutureEvents()
                .map(response -> mapGetFutureEventsResponse(response))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<EventGuest>> getMembersToInviteToEvent(int eventId) {
        return api.getMembersToInviteToEvent(eventId)
                .map(response -> mapGetEventGuestsResponse(response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<EventGuest>> getMembersToSuggestToEvent(int eventId) {
        return api.getMembersToSuggestToEvent(eventId)
                .map(response -> mapGetEventGuestsResponse(response))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<GetProfilesResult> getOtherProfiles(int profileId) {
        return api.getOtherProfiles(profileId)
                .map(response -> mapGetProfilesResponse(response))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<UserProfile> getOwnProfile() {
        // Replaces the session profile with the freshly mapped one, including the server's poke
        // and filled flags.
        return api.getOwnProfile()
                .map(response -> mapGetMyProfileResponse(response))
                .doOnSuccess(userSession::setProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<GetProfilesResult> getOwnProfileExt() {
        // Besides returning the full result, this stores its first profile as the user's own, with
        // couple description and poke flag attached.
        return api.getOwnProfileExt()
                .map(response -> mapGetProfilesResponse(response))
                .doOnSuccess(profile -> applyOwnProfileExtras(profile))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<Event>> getPastEvents(int page, int pageSize) {
        return api.getPastEvents(page, pageSize).map(response -> mapGetPastEventsResponse(response))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<EventInvitation>> getPendingEventInvitations() {
        return api.getPendingEventInvitations().map(response -> mapEventPendingInvitationsResponse(response))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Settings> getSettings() {
        return api.getSettings().map(response -> mapGetSettingsResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<SideMenuCounters> getSideMenuCounters() {
        return api.getSideMenuCounters().map(response -> mapGetSideMenuCountersResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<ChatMessage>> getTheLatestChatMessages(int chatId) {
        return api.getTheLatestChatMessages(chatId).map(response -> mapGetChatMessagesResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<UserMatch>> getUnverified() {
        // Uses the mapping that omits the verified flag, so every returned match keeps the builder
        // default for it.
        return api.getMyUnverified().map(response -> mapGetUserMatchesVerifiedResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<UserMatch>> getUserMatches() {
        return api.getMyMatches().map(response -> mapGetUserMatchesResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Integer> getUserMatchesCount() {
        return api.getMyMatchesCount().map(response -> mapCountResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable initiateCoupleCreation(String userName, boolean emailUserName) {
        // The request names the identifier type, "email" or "phone", so the server knows how to
        // interpret userName.
        String userNameType;
        if (emailUserName) {
            userNameType = "email";
        } else {
            userNameType = "phone";
        }
        return api.initiateCoupleCreation(new InitiateCoupleCreationRequest(
                userName, userNameType)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable inviteByEmail(String email) {
        return api.inviteByEmail(new InviteEmailRequest(email)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable inviteByPhone(List<Friend> contacts) {
        return api.inviteByPhone(new InviteRequest(contacts)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable inviteByPhoneAnonymous(List<Friend> contacts) {
        return api.inviteByPhoneAnonymous(new InviteRequest(contacts)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable inviteGuestsToEvent(int eventId, List<Integer> guestIds) {
        return api.inviteMembersToEvent(eventId, new GuestsIdsRequest(guestIds)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Suggestion> like(int profileId) {
        // Emits Suggestion.empty() when the like produced no mutual match or the body could not be
        // parsed.
        return api.like(profileId)
                .map(response -> mapMutualLikeResponse(response))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<UserProfile> loginByEmail(String email, String password) {
        return api.loginByEmail(new LoginByEmailRequest(email, password))
                .doOnSuccess(loginResponse -> setAuthToken(loginResponse))
                .map(loginResponse -> mapLoginResponse(loginResponse))
                .doOnSuccess(profile -> keepProfileOfLoggedInUser(profile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<UserProfile> loginByFacebook(String fbToken, boolean rememberMe) {
        return api.loginByFacebook(new FacebookLoginRequest(fbToken, rememberMe))
                .doOnSuccess(response -> setAuthToken(response))
                .map(response -> mapLoginResponse(response))
                .doOnSuccess(profile -> keepProfileOfLoggedInUser(profile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<UserProfile> loginByPhone(String phone, String password) {
        return api.loginByPhone(new LoginByPhoneRequest(phone, password))
                .doOnSuccess(response -> setAuthToken(response))
                .map(response -> mapLoginResponse(response))
                .doOnSuccess(profile -> keepProfileOfLoggedInUser(profile))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable logout() {
        // The session is cleared only after the server confirms. On an error the session, and with
        // it the token, stays in place. The token saved in AppPreferences is not cleared here.
        return api.logout()
                .doOnComplete(userSession::clearSession)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable markProfileImageAsAvatar(int id) {
        return api.markImageAsAvatar(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Suggestion> poke(int profileId) {
        // Shares the mutual-like mapping with like, so a poke that completes a match also returns
        // a Suggestion with chat details.
        return api.poke(profileId)
                .map(response -> mapMutualLikeResponse(response))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable removeCoupleImage(int imageId) {
        return api.removeCouplePhoto(imageId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable removeEvent(Event event) {
        return api.removeEvent(event.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable reportEvent(final int id, final String message, final int reason) {
        return api.reportEvent(new ReportEventRequest(id, message, reason)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable reportUser(final int id, final String message, final int reason, final boolean block) {
        return api.reportUser(new ReportRequest(id, message, reason, block)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<String> restoreMember(int id, Integer coupleId, String userName, String userPass, boolean emailUserName) {
        // Uses the RestoreResponse overload of setAuthToken, then emits that same token as a
        // string.
        return api.restoreMember(new RestoreMemberRequest(id, coupleId, userName, userPass, emailUserName))
                .doOnSuccess(response -> setAuthToken(response))
                .map(response -> mapRestoreResponse(response)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable rewind(int profileId, int suggestionId) {
        return api.rewind(new RewindRequest(profileId, suggestionId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<SearchResult>> searchForUsers(String query, int limit, int offset) {
        // The query goes in the body; limit and offset page through results and are passed
        // unchanged.
        return api.searchMembers(new SearchMembersRequest(query), limit, offset)
                .map(response -> mapSearchMembersResponse(response))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<ChatMessage> sendMessageToChat(int chatId, String text) {
        // Emits the created message as the server stored it, with its id and timestamps.
        return api.sendMessageToChat(chatId, new SendChatMessageRequest(text))
                .map(response -> mapSendMessageToChatResponse(response))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable setEventInvitationStatus(int eventId, int status) {
        return api.setEventInvitationStatus(eventId, new StatusRequest(status)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable setLocation(final double latitude, final double longitude) {
        return api.setLocation(new SetLocationRequest(latitude, longitude)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable subscribeToPushNotifications(String registrationId) {
        return api.subscribeToPushNotifications(new SubscribeToPushNotificationsRequest(registrationId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable suggestGuestsToEvent(int eventId, List<Integer> guestIds) {
        return api.suggestMembersToEvent(eventId, new GuestsIdsRequest(guestIds)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable toggleVerify() {
        return api.toggleVerify().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable unmatchChat(int chatId, boolean blocked) {
        return api.unmatchChat(chatId, blocked).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable unmatchProfile(int profileId, boolean blocked) {
        return api.unmatchProfile(profileId, blocked).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable unsubscribeToPushNotifications() {
        return api.unsubscribeToPushNotifications().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable updateProfile(UserProfile profile) {
        // After the server accepts the update, the edited profile becomes the session profile,
        // carrying over the poke flag it already had.
        return api.updateProfile(mapProfileRequest(profile))
                .doOnComplete(() -> applyPokeAvailability(profile))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable uploadCoupleImage(File photo) {
        return api.uploadCouplePhoto(buildPhotoMultipartParam(photo))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<ProfileImage> uploadImage(File photo) {
        // Returns the uploaded image as the server mapped it; the image list on the session
        // profile is not updated here.
        return api.uploadPhoto(buildPhotoMultipartParam(photo))
                .map(response -> mapUploadPhotoResponse(response))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable validateCode(String userName, int code) {
        return api.validateCode(new ValidateCodeRequest(userName, code))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable validatePhoneCode(String phone, int code) {
        return api.validatePhoneCode(new ValidatePhoneCodeRequest(phone, code))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable verifyPayment(String receipt, String productId) {
        return api.verifyPayment(new VerifyPaymentRequest(receipt, productId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable verifyUsers(List<Integer> guestIds) {
        return api.verifyUsers(new GuestsIdsRequest(guestIds)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Overload for the restore flow, storing the token in the session and in AppPreferences
     * exactly as the login overload does. Both places must be written so the interceptor and later
     * launches agree.
     */
    private void setAuthToken(RestoreResponse response) {
        userSession.setToken(response.getData().getAuthToken());
        AppPreferences.getInstance(BralevexApp.getAppContext()).setAuth(response.getData().getAuthToken());
    }
}
