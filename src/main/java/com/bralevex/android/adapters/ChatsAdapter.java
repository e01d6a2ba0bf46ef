package com.bralevex.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.models.Chat;
import com.bralevex.android.models.ChatLists;
import com.bralevex.android.utils.CircleTransformation;
import com.bralevex.android.utils.Utils;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for the chat list of ChatsFragment.
 * The current chats come first, then the past chats. Until setShowAll(true) the past
 * chats are folded behind a single "show all" row, whose item is null.
 *
 * The view type chooses the swipe menu: 1 is a current chat (unmatch), 2 is a past chat (delete),
 * 0 is the chat with id -1 and 3 is the "show all" row; types 0 and 3 get no menu.
 */
public class ChatsAdapter extends BaseAdapter {

    public interface OnChatsChangedListener {
        void onChatsChanged();
    }

    private static final int TYPE_NO_MENU = 0;
    private static final int TYPE_CHAT = 1;
    private static final int TYPE_PAST_CHAT = 2;
    private static final int TYPE_SHOW_ALL = 3;

    private Context context;
    private OnChatsChangedListener listener;
    private List<Chat> chats = Collections.emptyList();
    private List<Chat> pastChats = Collections.emptyList();
    private boolean showAll;

    public ChatsAdapter(Context context, OnChatsChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The lists are kept by reference; a null list shows no rows. The listener is told after the
     * lists are replaced.
     */
    public void setChats(ChatLists lists) {
        this.chats = lists.getChatList() != null ? lists.getChatList() : Collections.<Chat>emptyList();
        this.pastChats = lists.getPastChatList() != null ? lists.getPastChatList() : Collections.<Chat>emptyList();
        if (listener != null) {
            listener.onChatsChanged();
        }
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    @Override
    public int getCount() {
        if (pastChats.isEmpty()) {
            return chats.size();
        }
        return chats.size() + (showAll ? pastChats.size() : 1);
    }

    /**
     * Null for the "show all" row.
     */
    @Override
    public Object getItem(int position) {
        if (position < chats.size()) {
            return chats.get(position);
        }
        if (!showAll) {
            return null;
        }
        return pastChats.get(position - chats.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Chat chat = (Chat) getItem(position);
        if (chat == null) {
            return TYPE_SHOW_ALL;
        }
        if (chat.getId() == -1) {
            return TYPE_NO_MENU;
        }
        return position < chats.size() ? TYPE_CHAT : TYPE_PAST_CHAT;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Chat chat = (Chat) getItem(position);

        if (chat == null) {
            View v = convertView;
            if (v == null) {
                v = View.inflate(context, R.layout.single_chat_show_all, null);
            }
            return v;
        }

        View v = convertView;
        if (v == null) {
            v = View.inflate(context, R.layout.single_chat, null);
        }

        TextView name = (TextView) v.findViewById(R.id.name);
        TextView message = (TextView) v.findViewById(R.id.message);
        TextView date = (TextView) v.findViewById(R.id.date);
        TextView counter = (TextView) v.findViewById(R.id.counter);
        ImageView image = (ImageView) v.findViewById(R.id.image);

        name.setText(chat.getName());
        message.setText(chat.getLastMessage());
        date.setText(Utils.formatDotDate(chat.getLastMessageDate()));

        // The counter is shown only while the chat has unread messages.
        if (chat.getNewMessagesCount() > 0) {
            counter.setText(Utils.formatBadgeCount(chat.getNewMessagesCount()));
            counter.setVisibility(View.VISIBLE);
        } else {
            counter.setVisibility(View.GONE);
        }

        // Only the first image is shown; with none the circle is cleared.
        List<String> imageUrls = chat.getImageUrls();
        if (imageUrls == null || imageUrls.isEmpty()) {
            Picasso.get().cancelRequest(image);
            image.setImageBitmap(null);
        } else {
            RequestCreator creator = Picasso.get().load(imageUrls.get(0));
            creator.fit();
            creator.centerCrop();
            creator.transform(new CircleTransformation());
            creator.into(image);
        }

        return v;
    }
}
