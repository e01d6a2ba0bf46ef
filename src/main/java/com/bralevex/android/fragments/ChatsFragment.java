/*
 * Shows the user's chats, or an empty-state picture and text when there are none. Every onResume
 * and every one of five EventBus events triggers a full RestApi getChats reload. Each result
 * passes through updateChats, which picks the state and feeds the adapter. The events arrive only
 * between onStart and onStop, when the fragment is registered. Tapping a row opens ChatActivity.
 * Swiping a row shows one menu item chosen by the row's view type, and tapping it asks the
 * activity to show a dialog, passing a Bundle.
 */
package com.bralevex.android.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.bralevex.android.R;
import com.bralevex.android.activities.ChatActivity;
import com.bralevex.android.adapters.ChatsAdapter;
import com.bralevex.android.events.SaveEvent;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.models.Chat;
import com.bralevex.android.models.ChatLists;
import com.bralevex.android.network.ChatRealtimeApiIface;
import com.bralevex.android.network.RestApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatsFragment extends BaseFragment{

    SwipeMenuListView chatList;
    TextView emptyText1;
    TextView emptyText2;
    ImageView emptyImage;
    /**
     * Created in onCreateView after the click listener is set; every listener below reads it only
     * when a row is tapped or swiped.
     */
    ChatsAdapter chatsAdapter;
    View divider;

    private void showChatList() {
        chatList.setVisibility(View.VISIBLE);
        emptyText1.setVisibility(View.GONE);
        emptyText2.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        chatList.setVisibility(View.GONE);
        emptyText1.setVisibility(View.VISIBLE);
        emptyText2.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.VISIBLE);
        divider.setVisibility(View.GONE);
    }

    /**
     * The empty state is shown only when both lists are null or empty. For example, two past chats
     * and a null current list still show the list. In the empty branch the adapter is not updated,
     * so it keeps its old data behind the hidden list.
     */
    private void updateChats(final ChatLists chats) {
        if ((chats.getPastChatList() == null || chats.getPastChatList().isEmpty())
                && (chats.getChatList() == null || chats.getChatList().isEmpty())) {
            showEmptyState();
        }
        else {
            showChatList();
            chatsAdapter.setChats(chats);
            chatsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Gate for row taps: set in onResume and cleared when a chat is opened, so a second tap before
     * the fragment resumes again cannot start another ChatActivity.
     */
    boolean resumed = false;

    /**
     * Each event only triggers a reload and ignores the event's contents. ThreadMode.MAIN delivers
     * on the main thread, and the subscription is added to disposables so onDestroy cancels it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SaveEvent event) {
        disposables.add(RestApi.get().getChats().subscribe(this::updateChats, this::showError));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatCreatedEvent(ChatRealtimeApiIface.ChatCreatedEvent event) {
        disposables.add(RestApi.get().getChats().subscribe(this::updateChats, this::showError));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessageEvent(ChatRealtimeApiIface.ChatNewMessageEvent event) {
        disposables.add(RestApi.get().getChats().subscribe(this::updateChats, this::showError));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatDeletedEvent(ChatRealtimeApiIface.ChatDeletedEvent event) {
        disposables.add(RestApi.get().getChats().subscribe(this::updateChats, this::showError));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMakeChatReloadEvent(ChatRealtimeApiIface.MakeChatReloadEvent event) {
        disposables.add(RestApi.get().getChats().subscribe(this::updateChats, this::showError));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Resets the shared toolbar before the view exists; it needs only the activity, not this
        // fragment's layout.
        setupToolbar();
        View view =	inflater.inflate(R.layout.fragment_chats, container, false);
        chatList = (SwipeMenuListView) view.findViewById(R.id.listview);
        emptyText1 = (TextView) view.findViewById(R.id.text1);
        emptyText2 = (TextView) view.findViewById(R.id.text2);
        emptyImage = (ImageView) view.findViewById(R.id.image1);
        divider = view.findViewById(R.id.line);

        // Everything starts hidden so nothing flashes before the first getChats result picks a
        // state.
        chatList.setVisibility(View.GONE);
        emptyText1.setVisibility(View.GONE);
        emptyText2.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        //init listview
        chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View item,
                    int position, long id) {

                if (!resumed) return;

                // A null item is treated as the expand row: setShowAll(true) plus invalidateViews
                // redraws the rows. A non-null item is opened as a chat.
                Object o = chatsAdapter.getItem(position);
                if (null != o) {
                    resumed = false;

                    Chat chat = (Chat) o;

                    // The last argument is true when the chat id is -1 or the chat reports
                    // isNew().
                    ChatActivity.start(getActivity(), chat.getName(), chat.getId(), chat.getId() == -1 || chat.isNew());
                }
                else {
                    chatsAdapter.setShowAll(true);
                    chatList.invalidateViews();
                }
            }
        });

        chatsAdapter = new ChatsAdapter(getActivity(), new ChatsAdapter.OnChatsChangedListener() {

            @Override
            public void onChatsChanged() {
                // Redraws the visible rows whenever the adapter reports a change.
                chatList.invalidateViews();
            }
        });
        chatList.setAdapter(chatsAdapter);

        //swipe menu
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(com.baoyz.swipemenulistview.SwipeMenu menu) {
                // The view type is the adapter's type for the swiped row: type 1 gets the unmatch
                // item, type 2 the delete item, and any other type gets an empty menu.
                int viewType = menu.getViewType();
                switch (viewType) {
                    case 1:
                    SwipeMenuItem item = new SwipeMenuItem(
                            getActivity());

                    item.setBackground(new ColorDrawable(getResources().getColor(R.color.unmatchColor2)));

                    // Both menu items are 90 dp wide, converted to pixels for the current screen.
                    item.setWidth(Utils.dpToPx(getResources(), 90.0F));

                    item.setTitle(R.string.unmatch_button_text);

                    // The toolbar text size is read as a pixel dimension and converted with
                    // pixelsToSp before being passed to setTitleSize.
                    item.setTitleSize((int) Utils.pixelsToSp(getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar)));
                    item.setTitleColor(getResources().getColor(R.color.colorText));
                    item.setTitleGravity(1);
                    item.setTitleTypeface(Utils.loadBoldTypeface(getActivity()));

                    menu.addMenuItem(item);
                        break;
                    case 2:
                        SwipeMenuItem item2 = new SwipeMenuItem(
                                getActivity());
                        item2.setBackground(new ColorDrawable(getResources().getColor(R.color.deleteColor)));
                        item2.setWidth(Utils.dpToPx(getResources(), 90.0F));
                        item2.setTitle(R.string.delete);
                        item2.setTitleGravity(1);
                        item2.setTitleSize((int) Utils.pixelsToSp(getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar)));
                        item2.setTitleColor(getResources().getColor(R.color.colorText));
                        item2.setTitleTypeface(Utils.loadBoldTypeface(getActivity()));
                        menu.addMenuItem(item2);
                        break;
                    }
            }
            };        // set creator
 
        chatList.setMenuCreator(creator);

		chatList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, com.baoyz.swipemenulistview.SwipeMenu menu, int index) {
                // Casts without a null check, unlike the item click listener. Both menu types send
                // the chat id, and type 1 also adds the name to the Bundle.
                final Chat chat = (Chat) chatsAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putInt("id", chat.getId());
                int viewType = menu.getViewType();
                switch (viewType) {
                    case 1:
                        bundle.putString("name", chat.getName());
                        getActivity().showDialog(2, bundle);
                        break;
                    case 2:
                        getActivity().showDialog(3, bundle);
                        break;
                }
                return false;
            }
        });

        chatList.setSwipeDirection(1);
		return view;
	}

	
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // Reloads on every resume, so returning from ChatActivity shows current data.
        disposables.add(RestApi.get().getChats().subscribe(this::updateChats, this::showError));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps the pairs balanced; EventBus throws
        // if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
