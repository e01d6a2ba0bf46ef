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
import com.bralevex.android.models.EventInvitation;
import com.bralevex.android.utils.CircleTransformation;
import com.bralevex.android.utils.Utils;

import java.util.List;

/**
 * Adapter for the event invitations of EventsInvitationsFragment.
 *
 * The pending list (accepted == false) shows its items one per row. The accepted list shows the
 * first upcomingCount items, then one expand row (item null), then the remaining items, the past
 * invitations, while setShowPast(true) is on; the expand row is left out when there are no past
 * items.
 *
 * The view type chooses the swipe menu of the fragment: 1 offers will come and can't come (for a
 * "not sure" answer), 2 offers not sure and can't come (for a "will come" answer), 3 offers all
 * three; 0 (read-only and past invitations) and 4 (the expand row) get no menu.
 */
public class EventInvitationAdapter extends BaseAdapter {

    public interface DataChangeListener {
        void onDataChanged();
    }

    private static final int TYPE_NO_MENU = 0;
    private static final int TYPE_NOT_SURE = 1;
    private static final int TYPE_WILL_COME = 2;
    private static final int TYPE_ALL = 3;
    private static final int TYPE_EXPAND = 4;

    private Context context;
    private boolean accepted;
    private DataChangeListener listener;
    private List<EventInvitation> items;
    private int upcomingCount;
    private boolean showPast;

    public EventInvitationAdapter(Context context, boolean accepted, DataChangeListener listener) {
        this.context = context;
        this.accepted = accepted;
        this.listener = listener;
    }

    /**
     * The list is kept by reference. The listener, if any, is told after it is replaced.
     */
    public void setItems(List<EventInvitation> items) {
        this.items = items;
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    public void setUpcomingCount(int upcomingCount) {
        this.upcomingCount = upcomingCount;
    }

    public int getUpcomingCount() {
        return upcomingCount;
    }

    public void setShowPast(boolean showPast) {
        this.showPast = showPast;
    }

    private boolean hasExpandRow() {
        return accepted && items != null && items.size() > upcomingCount;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        if (!hasExpandRow()) {
            return items.size();
        }
        return showPast ? items.size() + 1 : upcomingCount + 1;
    }

    /**
     * Null for the expand row.
     */
    @Override
    public Object getItem(int position) {
        if (!accepted || position < upcomingCount) {
            return items.get(position);
        }
        if (position == upcomingCount) {
            return null;
        }
        return items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        EventInvitation invitation = (EventInvitation) getItem(position);
        if (invitation == null) {
            return TYPE_EXPAND;
        }
        if (invitation.isReadOnly() || (accepted && position > upcomingCount)) {
            return TYPE_NO_MENU;
        }
        if (!accepted) {
            return TYPE_ALL;
        }
        switch (invitation.getStatus()) {
            case 1:
                return TYPE_WILL_COME;
            case 2:
                return TYPE_NOT_SURE;
            default:
                return TYPE_ALL;
        }
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EventInvitation invitation = (EventInvitation) getItem(position);

        if (invitation == null) {
            View v = convertView;
            if (v == null) {
                v = View.inflate(context, R.layout.single_event_past_header, null);
            }
            TextView text = (TextView) v.findViewById(R.id.text);
            text.setText(showPast ? R.string.past_events : R.string.show_past_events);
            return v;
        }

        View v = convertView;
        if (v == null) {
            v = View.inflate(context, R.layout.single_event_invitation, null);
        }

        TextView name = (TextView) v.findViewById(R.id.name);
        TextView date = (TextView) v.findViewById(R.id.date);
        TextView host = (TextView) v.findViewById(R.id.host);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        TextView statusText = (TextView) v.findViewById(R.id.statusTxt);
        ImageView statusImage = (ImageView) v.findViewById(R.id.statusImg);

        name.setText(invitation.getEventTitle());
        date.setText(Utils.formatLongDate(invitation.getEventDate()));
        host.setText(invitation.getHostedBy());

        statusText.setText(Utils.statusName(context.getResources(), invitation.getStatus()));
        statusText.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.VISIBLE);

        // Statuses 1 to 3 show an icon with its text, as in GuestListAdapter; 0 hides both.
        switch (invitation.getStatus()) {
            case 1:
                statusImage.setImageResource(R.mipmap.willcomesmall);
                break;
            case 2:
                statusImage.setImageResource(R.mipmap.notsuresmall);
                break;
            case 3:
                statusImage.setImageResource(R.mipmap.cantcomesmall);
                break;
            case 0:
            default:
                statusImage.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                break;
        }

        String thumbnailUrl = invitation.getEventThumbnailUrl();
        if (thumbnailUrl == null) {
            Picasso.get().cancelRequest(image);
            image.setImageBitmap(null);
        } else {
            RequestCreator creator = Picasso.get().load(thumbnailUrl);
            creator.fit();
            creator.centerCrop();
            creator.transform(new CircleTransformation());
            creator.into(image);
        }

        return v;
    }
}
