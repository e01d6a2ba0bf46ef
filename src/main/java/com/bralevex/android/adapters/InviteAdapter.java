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
import com.bralevex.android.models.RecentChat;
import com.bralevex.android.utils.CircleTransformation;

import java.util.List;

/**
 * Single-choice list of invites. At most one position is selected at a time.
 */
public class InviteAdapter extends BaseAdapter
{
    private Context context;
    private List<RecentChat> invites;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public InviteAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Tapping the selected position clears the selection, and tapping any other position moves it
     * there. The list is not redrawn here.
     */
    public void toggleSelection(int position)
    {
        if (position == selectedPosition)
        {
            selectedPosition = -1;
        }
        else
        {
            selectedPosition = position;
        }
    }

    public void setInvites(List<RecentChat> invites)
    {
        this.invites = invites;
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount()
    {
        if ( invites == null ) return 0;
        else return invites.size();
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
        // Returns null until setInvites has been given a list.
        if ( invites == null) return null;
        else return invites.get(position);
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
        return position;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View layout = convertView;
        if ( layout == null ) {
            layout = View.inflate(context, R.layout.single_invite, null);
        }

        RecentChat invite = (RecentChat)getItem(position);
        TextView name = layout.findViewById(R.id.name);
        TextView namePic = layout.findViewById(R.id.namePic);
        ImageView button = layout.findViewById(R.id.button);
        final ImageView image = layout.findViewById(R.id.image);

        namePic.setVisibility(View.GONE);

        name.setText(invite.getTitle());

        // If the button image cannot be decoded, the error is swallowed and the button keeps
        // whatever image the recycled view already had.
        try {
            if ( selectedPosition == position )
                button.setImageResource(R.mipmap.active);
            else button.setImageResource(R.mipmap.inactive);
        }
        catch ( OutOfMemoryError e ) {
            System.gc();
        }
        catch ( Exception e ) {
        }

        // With no avatar, the image is cleared so a recycled view does not keep the previous
        // avatar.
        if ( invite.getAvatar() == null || invite.getAvatar().isEmpty() ){
            Picasso.get().cancelRequest(image);
            image.setImageBitmap(null);
            image.setVisibility(View.VISIBLE);
        }
        else {
            RequestCreator creator = Picasso.get()
                    .load(invite.getAvatar());
            creator.fit();
            creator.centerCrop();
            creator.transform(new CircleTransformation());
            creator.into(image);
            image.setVisibility(View.VISIBLE);
        }

        return layout;
    }
}
