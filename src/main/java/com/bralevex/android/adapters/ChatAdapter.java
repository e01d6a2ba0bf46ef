/*
 * Turns a chat conversation into a flat list of rows for an Android list view, where a DATE row
 * heads each run of messages from the same calendar day. setMessages rebuilds the rows from an
 * oldest-first list, prependMessages inserts older messages at the top and addMessage appends one
 * at the bottom. All three write the shared rows list and start each day group with its DATE row,
 * and none of them calls notifyDataSetChanged. getView then shows one of three sub-layouts per
 * row, chosen by row type, by a sender id of -1, by an own user id of -1 and by whether the sender
 * is the partner.
 */
package com.bralevex.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.ChatMessage;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.CircleTransformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseAdapter
{
    /**
     * Used only to inflate the row layout in getView.
     */
    private Context context;
    /**
     * Null until setMessages, prependMessages or addMessage first runs, and getCount reports 0
     * while it is null. Rows run top to bottom, oldest first.
     */
    private List<ChatRow> rows;

    public enum RowType
    {
        MESSAGE,
        DATE
    }

    /**
     * A DATE row fills dateText and date and leaves message null, while a MESSAGE row fills only
     * message. As a non-static inner class, each instance holds a reference to its adapter.
     */
    public class ChatRow
    {
        public RowType type;
        public ChatMessage message;
        public String dateText;
        /**
         * Timestamp of the message that opened the day group. Only its calendar day is compared,
         * when prependMessages reads the top row.
         */
        public Date date;
    }

    /**
     * Compares the year, month and day-of-month fields from the deprecated Date getters, which use
     * the default time zone, so time of day is ignored: 23:50 and 00:10 of the next day give
     * false, while 00:10 and 23:50 of one day give true.
     */
    private boolean isSameDay(@NonNull Date date1, @NonNull Date date2)
    {
        if ( date1.getYear() == date2.getYear() &&
                date1.getMonth() == date2.getMonth() &&
                date1.getDate() == date2.getDate() ) return true;
        return false;
    }

    @NonNull
    private ArrayList<ChatRow> newRowList()
    {
        return new ArrayList<>(25);
    }

    /**
     * An own user id of -1 makes getView draw every message on the timeOther side, with the
     * launcher icon as avatar.
     */
    private int ownUserId;
    /**
     * Messages whose sender id equals this fill the timeOwn, textOwn and imageOwn views.
     */
    private int partnerId;

    public ChatAdapter(Context context, int ownUserId, int partnerId)
    {
        this.context = context;
        this.ownUserId = ownUserId;
        this.partnerId = partnerId;
    }

    /**
     * Inserts older messages above the current rows and returns how many rows were inserted, which
     * is also how far each existing row moved down. Messages must come newest first: each goes to
     * index 1, below the top DATE row, pushing earlier inserts down, and one from an earlier day
     * first puts a new DATE row at index 0. Example: rows [D(day 2), 10:00] and input [day 2
     * 09:00, day 1 20:00] give [D(day 1), 20:00, D(day 2), 09:00, 10:00] and return 3.
     */
    public int prependMessages(List<ChatMessage> messages)
    {
        ChatRow dateRow;
        ChatRow messageRow;

        Date lastDate;
        if ( rows == null ) {
            rows = newRowList();
            lastDate = null;
        }
        else {
            // The top row's date stands for the topmost day shown. A fresh list has no day yet, so
            // its first message always opens a group.
            lastDate = rows.get(0).date;
        }
        int addedMessages = 0;
        for ( ChatMessage message : messages ) {
            Date newDate = message.getCreatedAt();
            if ( lastDate == null || !isSameDay(newDate,lastDate) ) {
                dateRow = new ChatRow();
                dateRow.type = RowType.DATE;
                dateRow.dateText = Utils.formatLongDate(newDate);
                dateRow.date = newDate;
                rows.add(0, dateRow);

                messageRow = new ChatRow();
                messageRow.type = RowType.MESSAGE;
                messageRow.message = message;
                rows.add(1, messageRow);
                addedMessages+=2;

                lastDate = newDate;
            }
            else {
                messageRow = new ChatRow();
                messageRow.type = RowType.MESSAGE;
                messageRow.message = message;
                // Older messages of the top day go right below its date row
                rows.add(1, messageRow);
                addedMessages++;
            }
        }
        return addedMessages;
    }

    /**
     * Appends one message at the bottom, preceded by a date row when its day differs from the day
     * of the last row's message or when no row exists yet. A non-empty list must end with a
     * MESSAGE row. Returns the number
     * of rows added, either 1 or 2.
     */
    public int addMessage(ChatMessage message)
    {
        ChatRow dateRow;
        ChatRow messageRow;

        if ( rows == null ) rows = newRowList();

        ChatRow last = rows.isEmpty() ? null : rows.get(rows.size()-1);

        Date newDate = message.getCreatedAt();
        int added = 0;
        // Example: a last message at 23:59 of day 1 and a new one at 00:01 of day 2 add a DATE row
        // plus the message and return 2, while a new one at 08:00 of day 1 adds only the message
        // and returns 1.
        if ( last == null || !isSameDay(newDate,last.message.getCreatedAt()) ) {
            dateRow = new ChatRow();
            dateRow.type = RowType.DATE;
            dateRow.dateText = Utils.formatLongDate(newDate);
            dateRow.date = newDate;
            rows.add(dateRow);
            added = 1;
        }

        messageRow = new ChatRow();
        messageRow.type = RowType.MESSAGE;
        messageRow.message = message;
        rows.add(messageRow);

        if ( added == 1 ) return 2;
        else return 1;
    }

    /**
     * Walks down from the top and returns the creation time of the first MESSAGE row. It returns
     * null when there are no rows or only DATE rows.
     */
    public Date getFirstMessageDate()
    {
        if ( rows == null ) return null;

        for ( ChatRow row : rows ) {
            if ( row.type == RowType.MESSAGE ) return row.message.getCreatedAt();
        }
        return null;
    }

    /**
     * Returns false at the first MESSAGE row whose id equals the given message's id, which lets a
     * caller skip a message already shown. The scan cost grows with the row count, and before any
     * rows exist every message counts as new.
     */
    public boolean isNewMessage(ChatMessage message)
    {
        if ( rows == null ) return true;

        for ( ChatRow row : rows ) {
            if ( row.type == RowType.MESSAGE ) {
                if ( row.message.getId() == message.getId() ) return false;
            }
        }
        return true;
    }

    /**
     * Discards all rows and rebuilds them in the given order, which must be oldest first; a DATE
     * row is appended whenever a message's day differs from the current group's day. Example: [day
     * 1 10:00, day 1 11:00, day 2 09:00] gives D, M, M, D, M, while unsorted input repeats a
     * header for one day. An empty list leaves zero rows.
     */
    public void setMessages(List<ChatMessage> messages)
    {
        ChatRow dateRow;
        ChatRow messageRow;

        rows = newRowList();

        Date lastDate = null;
        for ( ChatMessage message : messages ) {
            Date newDate = message.getCreatedAt();
            if ( lastDate!=null && isSameDay(newDate,lastDate) ) {
                messageRow = new ChatRow();
                messageRow.type = RowType.MESSAGE;
                messageRow.message = message;
                rows.add(messageRow);
            }
            else {
                dateRow = new ChatRow();
                dateRow.type = RowType.DATE;
                dateRow.dateText = Utils.formatLongDate(newDate);
                dateRow.date = newDate;
                rows.add(dateRow);

                messageRow = new ChatRow();
                messageRow.type = RowType.MESSAGE;
                messageRow.message = message;
                rows.add(messageRow);

                lastDate = newDate;
            }
        }
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount()
    {
        return rows==null?0:rows.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     * data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position)
    {
        // Returns the ChatRow itself, not the ChatMessage.
        return rows.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position)
    {
        // Positions serve as ids, so ids shift whenever prependMessages inserts rows at the top.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View layout = convertView;
        if ( layout == null ) {
            layout = View.inflate(context, R.layout.single_chat_message, null);
        }

        RelativeLayout dateLayout = layout.findViewById(R.id.date_layout);
        RelativeLayout noUserLayout = layout.findViewById(R.id.no_user_layout);
        RelativeLayout messageLayout = layout.findViewById(R.id.message_layout);

        final ChatRow row = rows.get(position);

        // All three sub-layouts are hidden first because a recycled view keeps whichever one its
        // previous row showed.
        dateLayout.setVisibility(View.GONE);
        noUserLayout.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        if ( row.type == RowType.DATE ) {
            dateLayout.setVisibility(View.VISIBLE);
            TextView date1 = layout.findViewById(R.id.date1);
            date1.setText(row.dateText);
        }
        else if ( row.type == RowType.MESSAGE ) {
            // A sender id of -1 shows plain time and text in the no-user layout, with no avatar,
            // but only when the own user id is not -1.
            if ( row.message.getSenderId() == -1 && ownUserId != -1) {
                noUserLayout.setVisibility(View.VISIBLE);
                TextView time1 = layout.findViewById(R.id.time1);
                TextView text1 = layout.findViewById(R.id.text1);
                time1.setText(Utils.formatFullTime(row.message.getCreatedAt()));
                text1.setText(row.message.getMessage());
            }
            else if ( ownUserId == -1 ) {
                messageLayout.setVisibility(View.VISIBLE);
                TextView timeOwn = layout.findViewById(R.id.timeOwn);
                TextView textOwn = layout.findViewById(R.id.textOwn);
                ImageView imageOwn = layout.findViewById(R.id.imageOwn);
                TextView timeOther = layout.findViewById(R.id.timeOther);
                TextView textOther = layout.findViewById(R.id.textOther);
                ImageView imageOther = layout.findViewById(R.id.imageOther);

                imageOwn.setVisibility(View.GONE);
                textOwn.setVisibility(View.GONE);
                timeOwn.setVisibility(View.GONE);

                timeOther.setText(Utils.formatFullTime(row.message.getCreatedAt()));
                textOther.setText(row.message.getMessage());
                RequestCreator creator = Picasso.get()
                        .load(R.mipmap.ic_launcher);
                creator.fit();
                creator.centerCrop();
                creator.transform(new CircleTransformation());
                creator.into(imageOther);

                timeOther.setVisibility(View.VISIBLE);
                imageOther.setVisibility(View.VISIBLE);
                textOther.setVisibility(View.VISIBLE);
            }
            else {
                messageLayout.setVisibility(View.VISIBLE);
                TextView timeOwn = layout.findViewById(R.id.timeOwn);
                TextView textOwn = layout.findViewById(R.id.textOwn);
                ImageView imageOwn = layout.findViewById(R.id.imageOwn);
                TextView timeOther = layout.findViewById(R.id.timeOther);
                TextView textOther = layout.findViewById(R.id.textOther);
                ImageView imageOther = layout.findViewById(R.id.imageOther);

                // All six views start hidden, and exactly one side is made visible below depending
                // on the sender.
                imageOwn.setVisibility(View.GONE);
                textOwn.setVisibility(View.GONE);
                timeOwn.setVisibility(View.GONE);

                imageOther.setVisibility(View.GONE);
                textOther.setVisibility(View.GONE);
                timeOther.setVisibility(View.GONE);

                // Replacing the listener on each bind of this branch drops one that captured an
                // earlier row. The profile opened is built from the sender's name and id only.
                imageOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Opens the sender's profile unless the sender is the session profile.
                        if ( row.message.getSenderId() != AppSession.getInstance().getProfile().getId() ) {
                            UserProfile.UserProfileBuilder builder = UserProfile.builder();
                            builder.name(row.message.getSenderName());
                            builder.id(row.message.getSenderId());
                            UserProfile profile = builder.build();
                            UserProfileActivity.startProfile(dateLayout.getContext(), profile, false, false);
                        }
                    }
                });

                // Messages from the partner fill the Own views with the sender's image, and every
                // other sender fills the Other views.
                if ( row.message.getSenderId() == partnerId ) {
                    timeOwn.setText(Utils.formatFullTime(row.message.getCreatedAt()));
                    textOwn.setText(row.message.getMessage());

                    // Picasso fits the image to the view, center-crops it and applies the circle
                    // transformation, loading asynchronously into the view.
                    RequestCreator creator = Picasso.get()
                            .load(row.message.getSenderImageUrl());
                    creator.fit();
                    creator.centerCrop();
                    creator.transform(new CircleTransformation());
                    creator.into(imageOwn);

                    timeOwn.setVisibility(View.VISIBLE);
                    imageOwn.setVisibility(View.VISIBLE);
                    textOwn.setVisibility(View.VISIBLE);
                }
                else {
                    timeOther.setText(Utils.formatFullTime(row.message.getCreatedAt()));
                    textOther.setText(row.message.getMessage());

                    RequestCreator creator = Picasso.get()
                            .load(row.message.getSenderImageUrl());
                    creator.fit();
                    creator.centerCrop();
                    creator.transform(new CircleTransformation());
                    creator.into(imageOther);

                    timeOther.setVisibility(View.VISIBLE);
                    imageOther.setVisibility(View.VISIBLE);
                    textOther.setVisibility(View.VISIBLE);
                }
            }
        }

        return layout;
    }

    /**
     * Indicates whether the child ids are stable across changes to the underlying data.
     *
     * @return True if the same id always refers to the same object.
     */
    @Override
    public boolean hasStableIds()
    {
        // Ids are positions, which change when rows are prepended.
        return false;
    }
}
