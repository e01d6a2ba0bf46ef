/*
 * Lists the tutorial topics and opens the one the user taps. onCreateView inflates and binds the
 * layout, sets up the toolbar through the base class, and loads nine strings from resources in a
 * fixed order. An ArrayAdapter shows these strings in a ListView, with rows built from the
 * tutorial_item layout. A tap passes the row's position to TutorialActivity.
 */
package com.bralevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.activities.TutorialActivity;

import java.util.Arrays;
import java.util.List;

public class TutorialFragment extends BaseFragment {

    @BindView(R.id.listview) ListView listView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ButterKnife.bind(this, view);
        setupToolbar();

        // Order matters, because each string's index is the position handed to TutorialActivity:
        // tut1 is position 0 and tut9 is position 8.
        final List<String> pages = Arrays.asList(
                getResources().getString(R.string.tut1),
                getResources().getString(R.string.tut2),
                getResources().getString(R.string.tut3),
                getResources().getString(R.string.tut4),
                getResources().getString(R.string.tut5),
                getResources().getString(R.string.tut6),
                getResources().getString(R.string.tut7),
                getResources().getString(R.string.tut8),
                getResources().getString(R.string.tut9));

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.tutorial_item, pages){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is and only a missing row is inflated. In both
                // cases the text is overwritten for the current position.
                if (convertView == null) {
                    final LayoutInflater inflater = LayoutInflater.from(getActivity());
                    convertView = inflater.inflate(R.layout.tutorial_item, parent, false);
                }
                // The text goes into the menuItemText child, so tutorial_item must contain a
                // TextView with that id.
                final TextView menuItemText = (TextView) convertView.findViewById(R.id.menuItemText);
                menuItemText.setText(pages.get(position));
                return convertView;
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                TutorialActivity.startFromFragment(TutorialFragment.this, position, null);
            }
        });

        return view;
    }
}
