/*
 * Displays one chat conversation, or with chat id -1 an admin news feed, as a list filled over
 * RestApi. It loads the latest messages on open and on a bottom swipe, older pages of 25 when the
 * list reaches its top, and a fresh copy after each sent message. Live typing and new-message
 * events arrive through @Subscribe handlers on the main thread, and the user's own typing state
 * goes out through ChatRealtimeApi. Shared fields coordinate all of this: loadingMessages blocks
 * overlapping requests and live inserts, noMoreMessages ends paging, and memberInfos maps profile
 * ids to names and avatars. When opened from a profile, the chat id is resolved first and
 * onChatIdLoaded then does the loading.
 */
package com.bralevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.adapters.ChatAdapter;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.ChatMember;
import com.bralevex.android.models.ChatMessage;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.network.ChatRealtimeApi;
import com.bralevex.android.network.ChatRealtimeApiIface;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.CircleTransformation;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends BaseActivity {

    @BindView(R.id.write)
    EditText editText;
    @BindView(R.id.send)
    ImageView send;
    @BindView(R.id.listview)
    ListView listView;
    @BindView(R.id.swiperefresh)
    SwipyRefreshLayout swipe;
    @BindView(R.id.userIsTypingImage)
    ImageView userIsTypingImage;
    @BindView(R.id.userIsTypingLayout)
    RelativeLayout userIsTypingLayout;

    private TextView membersTitle;
    private ImageView membersIcon;
    private ChatAdapter adapter;
    /**
     * Chat being shown; -1 selects the admin feed in the load and refresh branches and blocks
     * sending. In profile mode it starts as the intent value and is replaced by the id resolved in
     * onChatIdLoaded.
     */
    private int chatId;
    private boolean fromProfile;
    /**
     * Intent id kept unchanged, so getChatId receives the intent value even after chatId has been
     * replaced.
     */
    private int intentChatId;
    /**
     * True while a message load is in flight. The initial, paging and refresh requests set it, and
     * showMessages, appendMessages and onLoadError clear it. While it is set, scroll paging, swipe
     * refresh and live message inserts are skipped.
     */
    private boolean loadingMessages;
    /**
     * Set once a load returns no messages; onScroll then stops requesting older pages.
     */
    private boolean noMoreMessages;
    private boolean sending;

    /**
     * Profile id to display name and avatar, rebuilt by onMembersLoaded. It fills in sender
     * details on live messages and decides whether a typing event is shown.
     */
    private Map<Integer, MemberInfo> memberInfos = new HashMap<>();
    /**
     * True after startTyping has been sent and before the matching endTyping, so each start is
     * paired with one end.
     */
    private boolean typingSent;

    /**
     * Runs 3000 ms after the last text change, because each change reschedules it, and ends the
     * typing state once the user pauses.
     */
    private Runnable stopTypingTask = new Runnable() {
        public void run() {
            typingSent = false;
            ChatRealtimeApi.get().endTyping(chatId);
        }
    };

    /**
     * Hides the input once a message carries the unmatched notice, matched as a substring anywhere
     * in the text.
     */
    private void checkUnmatched(final ChatMessage chatMessage) {
        if (chatMessage.getMessage().contains("You are unmatched. Communication is no longer available.")) {
            disableInput();
        }
    }

    /**
     * Profile-mode continuation of onCreate with the resolved id. It stores the id and clears
     * fromProfile so onResume registers the chat from then on. It marks the chat open, then
     * requests the members and either the latest messages or, for id -1, the admin feed. Members
     * are requested even for -1.
     */
    private void onChatIdLoaded(Integer chatId) {
        this.chatId = chatId;
        fromProfile = false;
        AppSession.getInstance().setOpenChatId(this.chatId);
        loadingMessages = true;
        disposables.add(
                RestApi.get().getChatMembers(chatId).subscribe(
                        this::onMembersLoaded,
                        this::onMembersError
                )
        );
        if (chatId != -1) {
            disposables.add(
                    RestApi.get().getTheLatestChatMessages(chatId).subscribe(
                            this::showMessages,
                            this::onLoadError
                    )
            );
        } else {
            disposables.add(
                    RestApi.get().getAdminChatMessages(true, null, 25).subscribe(
                            this::showMessages,
                            this::onLoadError
                    )
            );
        }
    }


    /**
     * Replaces the whole list with a fresh load. The list is reversed in place before the adapter
     * gets it, the list view becomes visible, and an empty result also ends paging.
     */
    private void showMessages(List<ChatMessage> result) {
        Collections.reverse(result);
        adapter.setMessages(result);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
        loadingMessages = false;
        if (result.size() == 0) {
            noMoreMessages = true;
        }
        // Stack from the bottom only when the messages do not fit on screen
        Runnable task = new Runnable() {
            public void run() {
                int lastItem = listView.getLastVisiblePosition();
                // Example: three short rows, the last at index 2 with bottom 400 in a 900 px list,
                // take the first branch and stay top-aligned. Once the last row is off screen or
                // reaches past the height, the list stacks from the bottom and scrolls to new
                // rows.
                if (lastItem == listView.getCount() - 1 &&
                        listView.getChildAt(lastItem) != null &&
                        listView.getChildAt(lastItem).getBottom() <= listView.getHeight()) {
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    listView.setStackFromBottom(false);
                } else {
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    listView.setStackFromBottom(true);
                }
            }
        };

        // Delayed 500 ms so the new rows are laid out before their positions are measured.
        listView.postDelayed(task, 500);
        // Stops the spinner started by a bottom swipe.
        swipe.setRefreshing(false);
    }

    /**
     * Inserts an older page above the current rows. The first visible row and its top offset are
     * read before the data changes, because afterwards the same row sits at a new position.
     */
    private void appendMessages(List<ChatMessage> result) {
        final int firstVisible = listView.getFirstVisiblePosition();
        final View item = listView.getChildAt(0);
        final int savedTop = (item == null) ? 0 : item.getTop();

        if (!result.isEmpty()) {
            final int oldItems = adapter.prependMessages(result);
            adapter.notifyDataSetChanged();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after the data change. Example: first visible row 0 at top
                    // -12, with prependMessages returning 25, lands on row 25 at -12.
                    listView.setSelectionFromTop(
                            firstVisible + oldItems,
                            savedTop
                    );
                }
            });
        } else {
            // An empty page means the start of history has been reached; loadingMessages is still
            // cleared below.
            noMoreMessages = true;
        }

        loadingMessages = false;
    }

    /**
     * Copies name and avatar from memberInfos onto a live message. A sender not in the map, for
     * example one arriving before members load, is left as received.
     */
    private void fillSenderInfo(ChatMessage chatMessage) {
        MemberInfo info = memberInfos.get(chatMessage.getSenderId());
        if (info != null) {
            chatMessage.setSenderName(info.name);
            chatMessage.setSenderImageUrl(info.avatarUrl);
        }
    }

    private void hideTypingIndicator() {
        userIsTypingLayout.setVisibility(View.INVISIBLE);
    }

    public void onMembersError(Throwable e) {

    }

    /**
     * Hides the send button and the text field, and drops the refresh layout's ABOVE rule so it is
     * no longer positioned above another view.
     */
    private void disableInput() {
        send.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) swipe.getLayoutParams();
        lp.removeRule(RelativeLayout.ABOVE);
    }

    /**
     * Shows the member count plus one for the current user; for example, 3 members gives "4 "
     * followed by the members string. The map is rebuilt from the result, and the current user's
     * own profile is added so their id resolves too.
     */
    private void onMembersLoaded(List<ChatMember> result) {
        int members = (result == null ? 0 : result.size());
        membersTitle.setText((members + 1) + " " + getString(R.string.members));
        membersIcon.setVisibility(View.VISIBLE);
        membersTitle.setVisibility(View.VISIBLE);

        memberInfos.clear();
        for (ChatMember member : result) {
            memberInfos.put(member.getId(), new MemberInfo(member.getId(),
                    member.getTitle(), member.getAvatarUrl()));
        }

        UserProfile profile = AppSession.getInstance().getProfile();
        memberInfos.put(profile.getId(), new MemberInfo(profile.getId(),
                profile.getName(), profile.getAvatarLargeUrl()));
    }

    /**
     * The sent message itself is not inserted. Instead the latest messages are reloaded and
     * replace the list, and id -1 skips the reload.
     */
    private void onMessageSent(final ChatMessage result) {
        if (chatId != -1)
            disposables.add(
                    RestApi.get().getTheLatestChatMessages(chatId).subscribe(
                            (chatMessages) -> showMessages(chatMessages),
                            this::handleError
                    )
            );
    }

    /**
     * Fires a latest-messages request for its side effect only: the result is discarded, errors
     * are swallowed, and the subscription is not added to disposables.
     */
    private void refreshLatestMessages() {
        RestApi.get().getTheLatestChatMessages(chatId).ignoreElement().onErrorComplete().subscribe();
    }

    /**
     * Makes the indicator visible and loads the avatar URL with Picasso, fitted to the view,
     * center-cropped and made round by CircleTransformation.
     */
    private void showTypingIndicator(String userName, String imageUrl) {

        userIsTypingLayout.setVisibility(View.VISIBLE);
        RequestCreator request = Picasso.get()
                .load(imageUrl);
        request.fit();
        request.centerCrop();
        request.transform(new CircleTransformation());
        request.into(userIsTypingImage);
    }


    /**
     * Extras use the keys onCreate reads. An id of -1 opens the admin news feed, and readOnly
     * hides the input.
     */
    public static void start(Context context, String title, int id, boolean readOnly) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("ChatActivity.extra_title", title);
        intent.putExtra("ChatActivity.extra_id", id);
        intent.putExtra("ChatActivity.extra_readonly", readOnly);
        context.startActivity(intent);
    }

    /**
     * Also stores fromProfileScene under the extra_profile_id key. When it is true, onCreate
     * passes the id to getChatId instead of loading that chat directly.
     */
    public static void startWithProfile(Context context, String title, int id, boolean readOnly, boolean fromProfileScene) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("ChatActivity.extra_title", title);
        intent.putExtra("ChatActivity.extra_id", id);
        intent.putExtra("ChatActivity.extra_readonly", readOnly);
        intent.putExtra("ChatActivity.extra_profile_id", fromProfileScene);
        context.startActivity(intent);
    }

    /**
     * Clears the loading flag and the spinner after the error is handled, so a later scroll or
     * swipe can retry.
     */
    public void onLoadError(Throwable e) {
        handleErrorWithMap(e, Collections.emptyMap());
        loadingMessages = false;
        swipe.setRefreshing(false);
    }

    /**
     * Clears sending, which the click handler checks before it sends.
     */
    public void onSendError(Throwable e) {
        sending = false;
        handleErrorWithMap(e, Collections.emptyMap());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatDeletedEvent(ChatRealtimeApiIface.ChatDeletedEvent chatDeletedEvent) {
        if (chatDeletedEvent.getChatId() == chatId) {
            disableInput();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_activity);
        getWindow().setBackgroundDrawableResource(R.mipmap.bg_darker);
        ButterKnife.bind(this);

        chatId = getIntent().getIntExtra("ChatActivity.extra_id", -1);
        intentChatId = getIntent().getIntExtra("ChatActivity.extra_id", -1);
        fromProfile = getIntent().getBooleanExtra("ChatActivity.extra_profile_id", false);

        // Without a session profile the activity closes; the return keeps the rest of setup from
        // using the null profile.
        if (AppSession.getInstance().getProfile() == null) {
            finish();
            return;
        }

        if (chatId != -1)
            setupToolbar(getIntent().getStringExtra("ChatActivity.extra_title"));
        else
            setupToolbarResource(R.string.bralevex_news);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a send is marked in progress.
                if (sending)
                    return;

                String text = editText.getEditableText().toString();

                // The admin feed, and text that Utils.isEmptyText rejects, send nothing.
                if (chatId != -1 && !Utils.isEmptyText(text)) {
                    disposables.add(RestApi.get().sendMessageToChat(chatId, text)
                            .subscribe(
                                    (chatMessage) -> onMessageSent(chatMessage),
                                    (error) -> onSendError(error)
                            )
                    );
                }
                // The field is cleared even when nothing was sent. Clearing fires onTextChanged
                // with length 0, which ends typing if it was started.
                editText.setText("");
            }
        });

        // The adapter gets the chat id known at this point, which in profile mode is still the
        // intent value, together with the current user's id.
        adapter = new ChatAdapter(this, chatId, AppSession.getInstance().getProfile().getId());
        listView.setAdapter(adapter);
        // Stays hidden until showMessages fills it.
        listView.setVisibility(View.GONE);

        //Remove focus from editText
        send.requestFocus();

        // Read-only chats hide the input from the start.
        if (getIntent().getBooleanExtra("ChatActivity.extra_readonly", false)) {
            disableInput();
        }

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        membersIcon = toolbar.findViewById(R.id.toolbar_image);
        membersTitle = toolbar.findViewById(R.id.toolbar_text);

        membersIcon.setImageResource(R.mipmap.members);
        // The members icon and count stay hidden until onMembersLoaded fills them.
        membersIcon.setVisibility(View.INVISIBLE);
        membersTitle.setVisibility(View.INVISIBLE);

        // The icon and the count both open the member list for the current chatId, which in
        // profile mode is the resolved id once that has loaded.
        membersIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMembersActivity.start(ChatActivity.this, chatId);
            }
        });

        membersTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMembersActivity.start(ChatActivity.this, chatId);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // After an empty page, scrolling no longer loads anything.
                if (noMoreMessages)
                    return;

                // Load older messages once the top of the list is reached
                if (firstVisibleItem == 0 && !loadingMessages &&
                        adapter.getFirstMessageDate() != null) {
                    // Set before the request so the next onScroll calls during the same fling do
                    // not start a second page.
                    loadingMessages = true;
                    // The adapter's first message date is passed with a count of 25. The result
                    // goes through appendMessages, which keeps the scroll position.
                    if (chatId != -1)
                        disposables.add(RestApi.get().getChatMessages(
                                chatId, true, adapter.getFirstMessageDate(), 25)
                                .subscribe(
                                        (result) -> appendMessages(result),
                                        (e) -> onLoadError(e)
                                )
                        );
                    else
                        disposables.add(RestApi.get().getAdminChatMessages(
                                true, adapter.getFirstMessageDate(), 25)
                                .subscribe(
                                        (result) -> appendMessages(result),
                                        (e) -> onLoadError(e)
                                )
                        );
                }
            }
        });

        // Pulling up at the bottom reloads the latest messages and replaces the list through
        // showMessages; it does nothing while another load is running.
        swipe.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        swipe.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (loadingMessages)
                    return;
                loadingMessages = true;
                if (chatId != -1)
                    disposables.add(RestApi.get().getTheLatestChatMessages(chatId)
                            .subscribe(
                                    (chatMessages) -> showMessages(chatMessages),
                                    (error) -> onLoadError(error)
                            )
                    );
                else
                    disposables.add(RestApi.get().getAdminChatMessages(true, null, 25)
                            .subscribe(
                                    (chatMessages) -> showMessages(chatMessages),
                                    (error) -> onLoadError(error)
                            )
                    );
            }
        });

        // In profile mode, members are requested later by onChatIdLoaded, once the resolved id is
        // known.
        if (chatId != -1 && !fromProfile) {
            disposables.add(
                    RestApi.get().getChatMembers(chatId).subscribe(
                            this::onMembersLoaded,
                            this::onMembersError
                    )
            );
        }

        // Normal mode loads at once; profile mode continues in onChatIdLoaded after getChatId
        // answers.
        if (!fromProfile) {
            loadingMessages = true;
            if (chatId != -1) {
                disposables.add(
                        RestApi.get().getTheLatestChatMessages(chatId).subscribe(
                                this::showMessages,
                                this::onLoadError
                        )
                );
            } else {
                disposables.add(
                        RestApi.get().getAdminChatMessages(true, null, 25).subscribe(
                                this::showMessages,
                                this::onLoadError
                        )
                );
            }
        } else {
            // Resolve the chat id before loading the chat
            disposables.add(
                    RestApi.get().getChatId(intentChatId).subscribe(
                            this::onChatIdLoaded,
                            this::onLoadError
                    )
            );
        }

        // Each change restarts the 3 s stop timer. Example: typing "h" sends startTyping and sets
        // typingSent, and further keys only reschedule the timer. After 3 s idle, stopTypingTask
        // ends typing, and the next key sends startTyping again. Deleting the text to empty ends
        // typing at once.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editText.removeCallbacks(stopTypingTask);
                editText.postDelayed(stopTypingTask, 3000);

                if (s.length() == 0 && typingSent) {
                    typingSent = false;
                    ChatRealtimeApi.get().endTyping(chatId);
                } else if (s.length() > 0 && !typingSent) {
                    typingSent = true;
                    ChatRealtimeApi.get().startTyping(chatId);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Resets the unread count for this chat before teardown. Errors are ignored, and the
        // request is not tied to disposables.
        RestApi.get().dropUnreadMessagesCountInChat(chatId).onErrorComplete().subscribe();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEndTypingEvent(ChatRealtimeApiIface.ChatEndTypingEvent chatEndTypingEvent) {
        // Hides the indicator for this chat whichever member stopped.
        if (chatEndTypingEvent.getChatId() == chatId) {
            hideTypingIndicator();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessageEvent(ChatRealtimeApiIface.ChatNewMessageEvent newMessageEvent) {
        ChatMessage chatMessage = newMessageEvent.getChatMessage();
        if (chatMessage.getChatId() == chatId) {

            // A live message is added only if the adapter reports it as new and no load is
            // running; otherwise this handler drops it. An added message gets sender details and
            // starts a background latest-messages request. It is then checked for the unmatched
            // notice.
            if (adapter.isNewMessage(chatMessage) && !loadingMessages) {
                fillSenderInfo(chatMessage);
                adapter.addMessage(chatMessage);
                adapter.notifyDataSetChanged();
                refreshLatestMessages();
                checkUnmatched(chatMessage);
            } else {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending timer and ends any open typing state, so the other side stops seeing
        // typing after the user leaves. An id of 0 records that no chat is open.
        editText.removeCallbacks(stopTypingTask);
        if (typingSent) {
            typingSent = false;
            ChatRealtimeApi.get().endTyping(chatId);
        }
        // Also hides any typing indicator shown for other members.
        userIsTypingLayout.setVisibility(View.INVISIBLE);
        AppSession.getInstance().setOpenChatId(0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In profile mode chatId may not be resolved yet; onChatIdLoaded sets the open chat id instead.
        if (!fromProfile)
            AppSession.getInstance().setOpenChatId(chatId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartTypingEvent(ChatRealtimeApiIface.ChatStartTypingEvent chatStartTypingEvent) {
        if (chatStartTypingEvent.getChatId() == chatId) {
            int profileId = chatStartTypingEvent.getProfileId();
            // Only profile ids in memberInfos show the indicator, so events that arrive before
            // members load, or from unknown ids, are ignored.
            if (memberInfos.containsKey(profileId)) {
                showTypingIndicator(memberInfos.get(profileId).name,
                        memberInfos.get(profileId).avatarUrl);
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Name and avatar URL for one member, as held in memberInfos.
     */
    private static class MemberInfo {
        private String name;
        private String avatarUrl;

        public MemberInfo(int profileId, String name, String imageUrl) {
            this.name = name;
            this.avatarUrl = imageUrl;
        }
    }
}
