/*
 * Backs a list of matches in which each row shows a name, one or two circular avatars loaded
 * through Picasso, and yes/no buttons that post an EyeSpyEvent on the default EventBus. setItems
 * stores the full list with a parallel list of highlight flags and shows all of it. MatchFilter
 * can later replace the shown pair with a name-filtered copy built on the filter's worker thread.
 * A highlighted row fades from white into the guest background, and its flag is then cleared in
 * both the shown and the full list. The adapter's own lock keeps the full list and its flags read
 * and written as one pair.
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
import com.bralevex.android.models.EyeSpyEvent;
import com.bralevex.android.models.UserProfile;
import com.bralevex.android.models.UserMatch;
import com.bralevex.android.utils.Utils;
import com.bralevex.android.utils.CircleTransformation;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EyeSpyListAdapter extends BaseAdapter implements Filterable {

    /**
     * Full list as last passed to setItems; guestFlags holds one highlight flag for each entry, at
     * the same index.
     */
    private List<UserMatch> items;
    private List<Boolean> guestFlags;
    private Context context;
    /**
     * Handed out by getFilter; one instance per adapter.
     */
    private MatchFilter filter = new MatchFilter();
    /**
     * What the rows show: either the same lists as items and guestFlags, or copies produced by
     * MatchFilter, with filteredFlags again parallel by index.
     */
    private List<UserMatch> filteredItems;
    private List<Boolean> filteredFlags;
    /**
     * When false, filtering ignores the query and shows the full list.
     */
    private boolean filterEnabled;
    /**
     * Notified after each published filter result, when not null.
     */
    private OnFilterListener filterListener;

    public EyeSpyListAdapter(Context context, boolean filterEnabled) {
        this.context = context;
        this.filterEnabled = filterEnabled;
    }

    /**
     * Replaces the data and resets the view to the unfiltered list, dropping any earlier filter
     * result. A null list gives an empty flag list, and getCount then returns 0. Example: three
     * matches where only the second is highlighted give flags [false, true, false].
     */
    public void setItems(List<UserMatch> items) {
        List<Boolean> flags;

        if (items == null) {
            flags = new ArrayList<Boolean>();
        } else {
            flags = new ArrayList<Boolean>(items.size());
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isHighlighted()) flags.add(true);
                else flags.add(false);
            }
        }
        // Items and flags are swapped together under the adapter lock, so performFiltering, which
        // reads them on another thread, cannot pair a new list with old flags.
        synchronized (this) {
            this.items = items;
            guestFlags = flags;
        }
        filteredItems = this.items;
        filteredFlags = guestFlags;
    }

    @Override
    public int getCount() {
        return filteredItems == null ? 0 : filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        // position indexes the shown list, not the full one.
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change whenever filtering changes the rows;
        // hasStableIds reports false to match.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        // Rows are recycled, so each view below is reset for this position and no state carries
        // over from the row's previous item.
        if (rowView == null) {
            rowView = View.inflate(context, R.layout.single_match_spy_layout, null);
        }

        // The tag records which position this view currently shows; the animation listener
        // compares it to detect that the view has been reused for another row.
        rowView.setTag(Integer.valueOf(position));

        TextView name = (TextView) rowView.findViewById(R.id.name);
        final ImageView image = (ImageView) rowView.findViewById(R.id.image);
        final ImageView image1 = (ImageView) rowView.findViewById(R.id.image1);
        final ImageView image2 = (ImageView) rowView.findViewById(R.id.image2);
        final RelativeLayout imageLayout = (RelativeLayout) rowView.findViewById(R.id.imageLayout);

        final UserMatch match = filteredItems.get(position);

        name.setText(match.getName());

        List<String> avatarUrls = match.getAvatarUrls();

        // Both avatar holders start hidden, and the branches below reveal exactly one of them.
        imageLayout.setVisibility(View.GONE);
        image.setVisibility(View.GONE);

        // No avatar: cancel any load still pending for this recycled view, clear its picture and
        // click handler, and show an empty image.
        if (avatarUrls == null || avatarUrls.isEmpty()) {
            Picasso.get().cancelRequest(image);
            image.setImageBitmap(null);
            image.setOnClickListener(null);
            image.setVisibility(View.VISIBLE);
        } else if (avatarUrls.size() == 1){
            RequestCreator request = Picasso.get().load(avatarUrls.get(0));
            request.fit();
            request.centerCrop();
            request.transform(new CircleTransformation());
            request.into(image);
            image.setVisibility(View.VISIBLE);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfile.UserProfileBuilder builder = UserProfile.builder();
                    builder.name(match.getName());
                    builder.id(match.getId());
                    UserProfile user = builder.build();
                    UserProfileActivity.startProfile(imageLayout.getContext(), user, false, false);
                }
            });
        } else if (avatarUrls.get(0).equals(avatarUrls.get(1))) {
            RequestCreator request = Picasso.get().load(avatarUrls.get(0));
            request.fit();
            request.centerCrop();
            request.transform(new CircleTransformation());
            request.into(image);
            image.setVisibility(View.VISIBLE);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfile.UserProfileBuilder builder = UserProfile.builder();
                    builder.name(match.getName());
                    builder.id(match.getId());
                    UserProfile user = builder.build();
                    UserProfileActivity.startProfile(imageLayout.getContext(), user, false, false);
                }
            });
        } else {
            // Two different URLs: both are loaded into the paired holder, and tapping the pair
            // opens the profile; URLs after the second are ignored.
            RequestCreator firstRequest = Picasso.get().load(avatarUrls.get(0));
            firstRequest.fit();
            firstRequest.centerCrop();
            firstRequest.transform(new CircleTransformation());
            firstRequest.into(image1);

            RequestCreator secondRequest = Picasso.get().load(avatarUrls.get(1));
            secondRequest.fit();
            secondRequest.centerCrop();
            secondRequest.transform(new CircleTransformation());
            secondRequest.into(image2);

            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfile.UserProfileBuilder builder = UserProfile.builder();
                    builder.name(match.getName());
                    builder.id(match.getId());
                    UserProfile user = builder.build();
                    UserProfileActivity.startProfile(imageLayout.getContext(), user, false, false);
                }
            });
        }

        // A highlighted row animates from white to the guest background over 750 ms; other rows
        // get that colour at once, so both end in the same state.
        if (filteredFlags.get(position)) {
            int fromColor = Color.WHITE;
            final int toColor = context.getResources().getColor(R.color.guestBkg);

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
            colorAnimation.setDuration(750);

            final View f_rowView = rowView;
            final List<Boolean> f_flags = filteredFlags;

            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Frames are skipped once this recycled view has been rebound to another
                    // position, so the fade does not paint over a different row.
                    if (((Integer) f_rowView.getTag()) == position)
                        f_rowView.setBackgroundColor((int) animator.getAnimatedValue());
                }
            });

            colorAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the flag in the shown list and at the item's index in the full list
                    // makes the fade play only once, even across filtering. Failures, such as
                    // indexOf returning -1 when the item is no longer in the full list, are
                    // swallowed.
                    try {
                        f_flags.set(position, false);
                        synchronized (EyeSpyListAdapter.this) {
                            guestFlags.set(items.indexOf(match), false);
                        }
                    } catch (Exception ex) { }
                }
            });

            colorAnimation.start();
        } else {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.guestBkg));
        }

        final ImageView yes = (ImageView) rowView.findViewById(R.id.yes);
        final ImageView no = (ImageView) rowView.findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes posts an EyeSpyEvent with the match id and code 2; the no button below posts
                // code 1. Handling is left to EventBus subscribers.
                EventBus.getDefault().post(new EyeSpyEvent(match.getId(),2));
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EyeSpyEvent(match.getId(),1));
            }
        });

        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Carries the filtered items and their flags together through FilterResults.values to
     * publishResults.
     */
    private class FilterResultsHolder {
        public List<UserMatch> items;
        public List<Boolean> flags;
    }

    private class MatchFilter extends Filter {

        /**
         * Runs on the Filter's worker thread. Matching is a case-insensitive substring test on the
         * name, and each kept item takes its flag from the same index. Example: the query "An"
         * over Anna, Bob and Dana keeps Anna and Dana with their two flags.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            FilterResultsHolder holder = new FilterResultsHolder();
            List<UserMatch> allItems;
            List<Boolean> allFlags;
            // Both references are read under the same lock that setItems uses, so they belong to
            // the same call of setItems.
            synchronized (EyeSpyListAdapter.this) {
                allItems = items;
                allFlags = guestFlags;
            }
            // Filtering off: the full lists pass through unchanged, whatever the query.
            if (!filterEnabled) {
                holder.items = allItems;
                holder.flags = allFlags;
                results.values = holder;
                results.count = 0;
                return results;
            }

            List<UserMatch> filteredList = allItems == null ? new ArrayList<UserMatch>() : allItems;
            int size = filteredList.size();
            ArrayList<UserMatch> newList = new ArrayList<UserMatch>(size);
            ArrayList<Boolean> newFlags = new ArrayList<Boolean>(size);
            String filterString = constraint.toString().toLowerCase();

            // A query that Utils.isEmptyText treats as empty yields an empty result, so no rows
            // are shown rather than all of them.
            if (Utils.isEmptyText(filterString)) {
                holder.items = newList;
                holder.flags = newFlags;
                results.values = holder;
                results.count = 0;
                return results;
            }

            UserMatch match;

            for (int i = 0; i < size; i++) {
                match = filteredList.get(i);

                String filterable = match.getName();

                if (filterable.toLowerCase().contains(filterString)) {
                    newList.add(match);
                    newFlags.add(allFlags.get(i));
                }
            }

            holder.items = newList;
            holder.flags = newFlags;

            results.values = holder;
            // count stays 0; publishResults reads only the holder.
            results.count = 0;

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredItems = (ArrayList<UserMatch>) ((FilterResultsHolder) results.values).items;
            filteredFlags = (ArrayList<Boolean>) ((FilterResultsHolder) results.values).flags;
            notifyDataSetChanged();

            if (filterListener != null) {
                filterListener.onFiltered();
            }
        }
    }

    public interface OnFilterListener {
        public void onFiltered();
    }
}
