/*
 * Shows user matches that can be narrowed by a case-insensitive name search, and plays a one-time
 * background fade on rows flagged as highlighted. A master list and a parallel flag list,
 * index-aligned, sit beside a filtered pair, and getCount, getItem and getView read only the
 * filtered pair. setMatches builds the flags and points the filtered pair at the master lists.
 * MatchFilter copies the master pair under the adapter lock, builds new filtered lists off the UI
 * thread and swaps them in when publishing. A finished fade clears the flag in both pairs, so it
 * plays once.
 */
package com.bralevex.android.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.bralevex.android.R;
import com.bralevex.android.activities.UserProfileActivity;
import com.bralevex.android.models.UserMatch;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.CircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class MatchListAdapter extends BaseAdapter implements Filterable
{
    private Context context;
    /**
     * When false, filtering hands back the master lists unchanged, whatever the query.
     */
    private boolean filterEnabled;
    /**
     * Gates the verified badge; when false, the badge stays hidden even for verified matches.
     */
    private boolean showVerified;

    private List<UserMatch> matches;
    /**
     * flags.get(i) tells whether matches.get(i) still has its fade to play, so both lists must
     * always change together.
     */
    private List<Boolean> flags;
    /**
     * These are the same objects as matches and flags after setMatches, and become separate lists
     * once an enabled filter publishes.
     */
    private List<UserMatch> filteredMatches;
    private List<Boolean> filteredFlags;

    private MatchFilter matchFilter = new MatchFilter();

    /**
     * Optional; called after each published result, once notifyDataSetChanged has run.
     */
    private ResultsListener filterListener;

    @Override
    public Filter getFilter()
    {
        return matchFilter;
    }

    public MatchListAdapter(Context context, boolean filterEnabled, boolean showVerified)
    {
        this.context = context;
        this.filterEnabled = filterEnabled;
        this.showVerified = showVerified;
    }

    public interface ResultsListener
    {
        void onResultsPublished();
    }

    public MatchListAdapter(Context context, boolean filterEnabled, boolean showVerified, ResultsListener listener)
    {
        this(context, filterEnabled, showVerified);
        filterListener = listener;
    }

    /**
     * Drops entries with the given id from the master pair and then from the filtered pair,
     * removing the same index from each flag list to keep it aligned. It is synchronized so it
     * cannot run during the snapshot in performFiltering. When the filtered pair is the master
     * pair, the second loop finds nothing left, and notifyDataSetChanged is not called.
     */
    public synchronized void removeById(int id)
    {
        if ( matches == null ) return;

        for ( int i=0;i<matches.size();i++ ) {
            UserMatch match = matches.get(i);
            if ( match.getId() == id ) {
                matches.remove(i);
                flags.remove(i);
            }
        }

        for ( int i=0;i<filteredMatches.size();i++ ) {
            UserMatch match = filteredMatches.get(i);
            if ( match.getId() == id ) {
                filteredMatches.remove(i);
                filteredFlags.remove(i);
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
        if ( filteredMatches == null ) return 0;
        else return filteredMatches.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position)
    {
        return filteredMatches.get(position);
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

    /**
     * get how many view types your list need to display.
     *
     * @return A count of view types
     */
    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View layout;

        layout = convertView;
        if ( layout == null ) {
            layout = View.inflate(context, R.layout.single_match_layout, null);
        }

        // The position tag lets the fade animator check that this view still shows the row it
        // started for before painting it.
        layout.setTag(position);

        TextView name = layout.findViewById(R.id.name);
        ImageView image = layout.findViewById(R.id.image);
        ImageView image1 = layout.findViewById(R.id.image1);
        ImageView image2 = layout.findViewById(R.id.image2);
        ImageView verify = layout.findViewById(R.id.verify);
        final RelativeLayout imageLayout = layout.findViewById(R.id.imageLayout);

        final UserMatch match = filteredMatches.get(position);

        name.setText(match.getName());

        if ( showVerified )
            verify.setVisibility(match.isVerified() ? View.VISIBLE : View.GONE);
        else verify.setVisibility(View.GONE);

        List<String> avatarUrls = match.getAvatarUrls();

        // Both avatar areas are hidden first, and each branch below shows exactly one of them,
        // replacing what a recycled view last showed.
        imageLayout.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        if ( avatarUrls == null || avatarUrls.isEmpty() ) {
            // With no URL, any pending load into this view is cancelled so it cannot paint later,
            // and the image and its click listener are cleared.
            Picasso.get().cancelRequest(image);
            image.setOnClickListener(null);
            image.setImageBitmap(null);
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
                    builder.name(match.getName());
                    builder.id(match.getId());
                    UserProfile profile = builder.build();
                    UserProfileActivity.startProfile(imageLayout.getContext(), profile, false, false);
                }
            });
        }
        else if ( avatarUrls.get(0).equals(avatarUrls.get(1)) ) {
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
                    builder.name(match.getName());
                    builder.id(match.getId());
                    UserProfile profile = builder.build();
                    UserProfileActivity.startProfile(imageLayout.getContext(), profile, false, false);
                }
            });
        }
        else {
            // Different first and second URLs fill image1 and image2 inside imageLayout, which
            // then takes the profile click.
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
                    builder.name(match.getName());
                    builder.id(match.getId());
                    UserProfile profile = builder.build();
                    UserProfileActivity.startProfile(imageLayout.getContext(), profile, false, false);
                }
            });
        }

        // Highlighted rows fade from white to the guest background once
        if ( filteredFlags.get(position) ) {
            int guestBkgColor = context.getResources().getColor(R.color.guestBkg);
            // ArgbEvaluator interpolates each color channel separately, moving the background from
            // white to the guest background color over 750 ms.
            ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, guestBkgColor);
            colorAnim.setDuration(750);
            final View final_layout = layout;
            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator)
                {
                    // Skips painting once the view has been recycled for another position, so that
                    // row does not pick up this fade.
                    if ( (int)final_layout.getTag() == position )
                        final_layout.setBackgroundColor((int)animator.getAnimatedValue());
                }
            });
            colorAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Clears the flag for this match in the master list and in the shown list,
                    // so the fade does not replay on the next bind. Any exception is ignored.
                    try {
                        // Looked up with indexOf rather than by position, because filtering or
                        // removal may have moved the match while the fade ran.
                        int index = matches.indexOf(match);
                        if ( index >= 0 ) flags.set(index, false);
                        index = filteredMatches.indexOf(match);
                        if ( index >= 0 ) filteredFlags.set(index, false);
                    }
                    catch ( Exception e ) {}
                }
            });
            colorAnim.start();
        } else {
            // Non-highlighted rows get the end color at once, which also resets a recycled view
            // that stopped mid-fade.
            layout.setBackgroundColor(context.getResources().getColor(R.color.guestBkg));
        }

        return layout;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so the
     * master lists are read under the adapter lock and the filtered fields are replaced only when
     * publishing.
     */
    private class MatchFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();
            FilterData data = new FilterData();

            // With filtering disabled, the master lists pass through by reference, so the filtered
            // pair becomes the master pair again.
            if ( !filterEnabled ) {
                data.matches = matches;
                data.flags = flags;
                results.values = data;
                results.count = 0;
                return results;
            }

            List<UserMatch> filteredMatches;
            List<UserMatch> originalMatches;
            List<Boolean> filteredFlags;
            List<Boolean> originalFlags;

            // Copied under the same lock as setMatches and removeById, so both lists are taken at
            // one length and stay index-aligned.
            synchronized ( MatchListAdapter.this ) {
                originalMatches = MatchListAdapter.this.matches == null ? new ArrayList<>() : new ArrayList<>(MatchListAdapter.this.matches);
                originalFlags = new ArrayList<>(MatchListAdapter.this.flags);
            }

            int count = originalMatches.size();
            filteredMatches = new ArrayList<>(count);
            filteredFlags = new ArrayList<>(count);

            // Matching is a case-insensitive substring test on the name: "an" matches both "Anna"
            // and "Dan".
            String filterString = constraint.toString().toLowerCase();

            UserMatch filterableMatch;

            // A constraint that Utils.isEmptyText accepts gives an empty list, not the full
            // list.
            if ( Utils.isEmptyText(filterString) ) {
                data.matches = filteredMatches;
                data.flags = filteredFlags;
                results.values = data;
                results.count = 0;
                return results;
            }

            // Each kept match takes the flag at its own index, so the filtered pair stays aligned
            // and a pending fade still plays in the results.
            for ( int i = 0; i<count; i++) {
                filterableMatch = originalMatches.get(i);
                if ( filterableMatch.getName().toLowerCase().contains(filterString) ) {
                    filteredMatches.add(filterableMatch);
                    filteredFlags.add(originalFlags.get(i));
                }
            }

            data.matches = filteredMatches;
            data.flags = filteredFlags;
            results.values = data;
            results.count = 0;

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // The two lists are swapped as a pair, and observers are notified before the listener
            // runs.
            filteredMatches = (ArrayList<UserMatch>) ((FilterData)results.values).matches;
            filteredFlags = (ArrayList<Boolean>) ((FilterData)results.values).flags;
            notifyDataSetChanged();
            if ( filterListener != null ) filterListener.onResultsPublished();
        }
    }

    /**
     * Carries both lists in FilterResults.values so they travel together from the worker thread to
     * publishResults.
     */
    private class FilterData
    {
        public List<UserMatch> matches;
        public List<Boolean> flags;
    }

    /**
     * Keeps the caller's list by reference and builds one flag per match from isHighlighted: three
     * matches with only the second highlighted give [false, true, false]. A null list gives no
     * matches and an empty flag list. Both filtered fields then point at the master objects, so
     * everything shows until a filter publishes, and notifyDataSetChanged is not called.
     */
    public synchronized void setMatches(List<UserMatch> matches)
    {
        this.matches = matches;

        int length;
        if ( matches == null) {
            length = 0;
            flags = new ArrayList<>();
        }
        else {
            length =  matches.size();
            flags = new ArrayList<>(length);
        }

        for ( int i=0; i<length; i++ ) {
            UserMatch match = matches.get(i);
            if ( match.isHighlighted() ) {
                flags.add(true);
            } else {
                flags.add(false);
            }
        }
        filteredMatches = this.matches;
        filteredFlags = this.flags;
    }
}
