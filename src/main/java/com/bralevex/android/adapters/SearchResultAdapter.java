/*
 * Backs a list of search results, each drawn as a name with no avatar, one round avatar or a pair
 * of them; tapping an avatar opens that user's profile screen. setResults replaces the list and
 * addResults appends more results to it. getView reads the list by position and picks the avatar
 * layout from the number of URLs and whether the first two match. Neither setter calls
 * notifyDataSetChanged.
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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.android.models.SearchResult;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.utils.CircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Null until a setter runs, and getCount reports 0 while it is null.
     */
    private List<SearchResult> results;

    public SearchResultAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * When the current list is null or empty, a new ArrayList takes its place. Otherwise the
     * results are added to the existing list, which may be the very list passed to setResults, so
     * that list grows too. Example: setResults(a) with 10 items, then addResults(b) with 5, leaves
     * a itself holding 15.
     */
    public void addResults(List<SearchResult> results)
    {
        if ( this.results == null || this.results.isEmpty() ) {
            this.results = new ArrayList<>();
        }
        this.results.addAll(results);
    }

    /**
     * A non-empty list is kept by reference, not copied, while an empty one is swapped for a new
     * ArrayList that the adapter owns.
     */
    public void setResults(List<SearchResult> results)
    {
        if ( results.isEmpty() ) this.results = new ArrayList<>();
        else this.results = results;
    }

    @Override
    public int getCount() {
        return results==null?0:results.size();
    }

    @Override
    public Object getItem(int position)
    {
        return results.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions serve as ids, so they change with setResults or addResults.
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View layout = convertView;
        if ( layout == null ) {
            layout = View.inflate(context, R.layout.single_search_result, null);
        }

        TextView name = layout.findViewById(R.id.name);
        ImageView image = layout.findViewById(R.id.image);
        ImageView image1 = layout.findViewById(R.id.image1);
        ImageView image2 = layout.findViewById(R.id.image2);
        final RelativeLayout imageLayout = layout.findViewById(R.id.imageLayout);

        final SearchResult result = results.get(position);

        name.setText(result.getName());

        List<String> avatarUrls = result.getAvatarUrls();

        // Both avatar areas start hidden, so a recycled view drops the one its last row showed.
        imageLayout.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        // With no URL, any pending load into this view is cancelled and the image and its click
        // listener are cleared, leaving a blank visible image.
        if ( avatarUrls == null || avatarUrls.isEmpty() ) {
            Picasso.get().cancelRequest(image);
            image.setImageBitmap(null);
            image.setOnClickListener(null);
            image.setVisibility(View.VISIBLE);
        }
        else if ( avatarUrls.size() == 1 ) {
            RequestCreator creator = Picasso.get()
                    .load(avatarUrls.get(0));
            creator.fit();
            creator.centerCrop();
            creator.transform(new CircleTransformation());
            creator.into(image);
            image.setVisibility(View.VISIBLE);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    UserProfile.UserProfileBuilder builder = UserProfile.builder();
                    builder.name(result.getName());
                    builder.id(result.getId());
                    UserProfile profile = builder.build();
                    UserProfileActivity.startProfile(imageLayout.getContext(), profile, false, false);
                }
            });
        }
        else if ( avatarUrls.get(0) != null ) {
            // Equal first and second URLs show one avatar. Otherwise they fill image1 and image2,
            // and imageLayout takes the click. URLs after the second are never read.
            if ( avatarUrls.get(0).equals(avatarUrls.get(1)) ) {
                RequestCreator creator = Picasso.get()
                        .load(avatarUrls.get(0));
                creator.fit();
                creator.centerCrop();
                creator.transform(new CircleTransformation());
                creator.into(image);
                image.setVisibility(View.VISIBLE);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        UserProfile.UserProfileBuilder builder = UserProfile.builder();
                        builder.name(result.getName());
                        builder.id(result.getId());
                        UserProfile profile = builder.build();
                        UserProfileActivity.startProfile(imageLayout.getContext(), profile, false, false);
                    }
                });
            } else {
                RequestCreator creator1 = Picasso.get()
                        .load(avatarUrls.get(0));
                creator1.fit();
                creator1.centerCrop();
                creator1.transform(new CircleTransformation());
                creator1.into(image1);

                RequestCreator creator2 = Picasso.get()
                        .load(avatarUrls.get(1));
                creator2.fit();
                creator2.centerCrop();
                creator2.transform(new CircleTransformation());
                creator2.into(image2);

                imageLayout.setVisibility(View.VISIBLE);

                imageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        UserProfile.UserProfileBuilder builder = UserProfile.builder();
                        builder.name(result.getName());
                        builder.id(result.getId());
                        UserProfile profile = builder.build();
                        UserProfileActivity.startProfile(imageLayout.getContext(), profile, false, false);
                    }
                });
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
        return false;
    }
}
