/*
 * Shows the members given to setMembers after construction, with zero rows until then. getView
 * reuses a recycled row when one is given, loads each avatar through Picasso cropped to the view
 * as a circle, and sets a click on the avatar that opens that member's profile.
 */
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
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.android.models.ChatMember;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.utils.CircleTransformation;

import java.util.List;

/**
 * Adapter for the members of a chat room in ChatMembersActivity:
 * one row per member with the avatar and the name.
 */
public class MembersAdapter extends BaseAdapter {
    private Context context;
    private List<ChatMember> members;

    public MembersAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, and nothing here refreshes the list view, so the caller must
     * do that after replacing it.
     */
    public void setMembers(List<ChatMember> members) {
        this.members = members;
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        // Called only for positions below getCount, which is zero while no list is set.
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(context, R.layout.single_chat_member, null);
        }

        TextView name = (TextView) v.findViewById(R.id.name);
        final ImageView image = (ImageView) v.findViewById(R.id.image);

        final ChatMember member = members.get(position);

        name.setText(member.getTitle());

        // A recycled row may still have a pending load or the bitmap of another member; cancelling
        // and clearing keeps that image off a member without an avatar.
        if (member.getAvatarUrl() == null) {
            Picasso.get().cancelRequest(image);
            image.setImageBitmap(null);
        } else {
            RequestCreator creator = Picasso.get().load(member.getAvatarUrl());
            creator.fit();
            creator.centerCrop();
            creator.transform(new CircleTransformation());
            creator.into(image);
        }

        // Tapping the avatar opens the member's profile built from only the name and id, as the
        // other member lists do.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile profile = UserProfile
                    .builder()
                    .name(member.getTitle())
                    .id(member.getId())
                    .build();
                UserProfileActivity.startProfile(image.getContext(), profile, false, false);
            }
        });

        return v;
    }
}
