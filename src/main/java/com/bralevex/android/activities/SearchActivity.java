/*
 * Searches users from a text field with a one-second debounce, and loads more results as the list
 * is scrolled to its end. Each edit cancels the pending searchRunnable. A blank field resets the
 * screen to its placeholder; any other text reposts the runnable, which asks
 * RestApi.searchForUsers for a first page of 10. showResults replaces the adapter contents, and
 * the scroll listener later requests further pages that appendResults adds. The loading,
 * endReached and offset fields are shared by these paths, so page requests don't overlap and the
 * next page starts in the right place. A tutorial is shown once after a short delay.
 */
package com.bralevex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralevex.android.R;
import com.bralevex.android.BralevexApp;
import com.bralevex.android.adapters.SearchResultAdapter;
import com.bralevex.android.models.SearchResult;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.prefs.AppPreferences;
import com.bralevex.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends BaseActivity {

    @BindView(R.id.listview)
    ListView listView;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.searchEdit)
    EditText editText;
    /**
     * Posted 500 ms after onCreate, only when tutorial 8 has not been shown yet; kept so onPause
     * can remove it.
     */
    private Runnable tutorialRunnable;
    /**
     * Removed and then posted again on each non-blank edit, so only the last edit within a second
     * starts a search; onStop also removes it.
     */
    private Runnable searchRunnable;
    private SearchResultAdapter userAdapter;
    /**
     * Number of results already loaded, which is also the offset of the next page request.
     */
    private int offset;
    /**
     * True while a search or page request is pending; while it is set, the scroll listener sends
     * no further requests.
     */
    private boolean loading;
    /**
     * Set when no more pages should be requested: after an empty page or while the query is blank.
     * A new search clears it.
     */
    private boolean endReached;

    private void showTutorial() {
        TutorialActivity.start( this, 0, new int[]{ 8 } );
    }

    /**
     * Handles the first page. It replaces the adapter contents and sets offset to the count
     * received, e.g. 10 results give offset 10 for the next page.
     */
    private void showResults(List<SearchResult> items) {
        loading = false;
        if( items == null || items.isEmpty() ) {
            listView.setVisibility( View.GONE );
            image.setVisibility( View.VISIBLE );
            text1.setVisibility( View.VISIBLE );
            text2.setVisibility( View.GONE );
            text1.setText( R.string.search_fail );
            // disallow any further pagination since we have found no hits and thus no point in continuing
            endReached = true;
        } else {
            listView.setVisibility( View.VISIBLE );
            image.setVisibility( View.GONE );
            text1.setVisibility( View.GONE );
            text2.setVisibility( View.GONE );
            // bind all results
            userAdapter.setResults( items );
            userAdapter.notifyDataSetChanged();
            offset = items.size();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void handleError(Throwable error) {
        handleErrorWithMap(error, Collections.emptyMap());
        loading = false;
    }

    /**
     * Handles later pages. E.g. offset 10 plus a page of 10 gives 20, and the new results go after
     * the existing ones; an empty page adds nothing and stops paging.
     */
    private void appendResults(List<SearchResult> items) {
        loading = false;
        offset += items.size();
        if( items.size() == 0 ) {
            // disallow infinite looping when no results remain by stopping loading when 0 were returned
            endReached = true;
        }
        userAdapter.addResults( items );
        userAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        // do some layout blending
        getWindow().setBackgroundDrawableResource( R.mipmap.bg_darker );

        setupToolbarResource(R.string.search);

        searchRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads the field when the runnable fires, so the search uses the text present
                // after the delay, not the text that posted it.
                Editable searchText = editText.getEditableText();
                if( Utils.isEmptyText(searchText.toString().trim()) || searchText.toString().trim().length() < 1 ) {
                    // just show looking placeholder without any results
                    image.setVisibility( View.VISIBLE );
                    text1.setVisibility( View.VISIBLE );
                    text2.setVisibility( View.VISIBLE );
                    text1.setText( R.string.looking1 );
                    userAdapter.setResults( new ArrayList<>(  ) );
                    userAdapter.notifyDataSetChanged();
                    // no more results until we have searched for something
                    endReached = true;
                } else {
                    image.setVisibility( View.GONE );
                    text1.setVisibility( View.GONE );
                    text2.setVisibility( View.GONE );
                    // Earlier subscriptions held in disposables are cleared before the new request
                    // is added, and paging is reopened for the new query.
                    disposables.clear();
                    loading = true;
                    endReached  = false;
                    String qStr = searchText.toString().trim();
                    // A query that parses as an int is sent as "id" followed by the number, e.g.
                    // "0042" becomes "id42". Any other text makes parseInt throw, and the trimmed
                    // text is sent as it is. Both ask for 10 results from offset 0.
                    try {
                        int starId = Integer.parseInt( qStr );
                        disposables.add(RestApi.get().searchForUsers( "id" + starId, 10, 0 ).subscribe(SearchActivity.this::showResults, SearchActivity.this::handleError));
                    } catch( Exception err ) {
                        disposables.add(RestApi.get().searchForUsers( searchText.toString().trim(), 10, 0 ).subscribe(SearchActivity.this::showResults, SearchActivity.this::handleError));
                    }
                }
            }
        };

        editText.addTextChangedListener( new TextWatcher() {
                                                       @Override
                                                       public void beforeTextChanged(CharSequence s,
                                                                                     int start, int count, int after) {
                                                       }

                                                       @Override
                                                       public void onTextChanged(CharSequence s,
                                                                                 int start, int before, int count) {
                                                           // Removing the pending post first makes every edit
                                                           // restart the one-second wait.
                                                           BralevexApp.getHandler().removeCallbacks( searchRunnable );
                                                           if( Utils.isEmptyText(s.toString().trim()) || s.toString().trim().length() < 1 ) {
                                                               // just show looking placeholder without any results
                                                               image.setVisibility( View.VISIBLE );
                                                               text1.setVisibility( View.VISIBLE );
                                                               text2.setVisibility( View.VISIBLE );
                                                               text1.setText( R.string.looking1 );
                                                               userAdapter.setResults( new ArrayList<>(  ) );
                                                               userAdapter.notifyDataSetChanged();
                                                               // no more results until we have searched for something
                                                               endReached = true;
                                                               // Unlike the blank branch of searchRunnable, this
                                                               // branch also clears disposables and resets loading.
                                                               disposables.clear();
                                                               loading = false;
                                                           } else {
                                                               // run search request after 1sec delay to account for awaiting any more keystrokes
                                                               BralevexApp.getHandler().postDelayed( searchRunnable, 1000L );
                                                           }
                                                       }

                                                       @Override
                                                       public void afterTextChanged(Editable s) {
                                                       }
                                                   }
        );

        userAdapter = new SearchResultAdapter( this );
        listView.setAdapter( userAdapter );
        image.setVisibility( View.VISIBLE );
        text1.setVisibility( View.VISIBLE );
        text2.setVisibility( View.VISIBLE );

        findViewById( R.id.toolbar_layout ).requestFocus();

        // paginate results on scrolling
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Nothing is requested once endReached is set. Otherwise, e.g. 10 rows with
                // firstVisibleItem 4 and visibleItemCount 6 give 4 + 6 = 10, so the page at offset
                // 10 is requested. A first page of 7 rows never pages, because 7 is below 10.
                if( endReached ) {
                    return;
                }

                // we have reached the end of list when first + visible = total and total > 0
                if( visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount ) {
                    // no paging when total < page size
                    if( totalItemCount >= 10 ) {
                        // only page when not already requesting results
                        if( !loading ) {
                            // Set before the request, so scroll callbacks that arrive before the
                            // response don't ask for the same page again.
                            loading = true;

                            // Uses the same numeric "id" prefix rule as the first search, but
                            // starts at offset and hands the results to appendResults.
                            String qStr = editText.getEditableText().toString().trim();
                            try {
                                int starId = Integer.parseInt( qStr );
                                disposables.add(RestApi.get().searchForUsers( "id" + starId, 10, offset ).subscribe(SearchActivity.this::appendResults, SearchActivity.this::handleError));
                            } catch( Exception err ) {
                                disposables.add(RestApi.get().searchForUsers( editText.getEditableText().toString().trim(), 10, offset ).subscribe(SearchActivity.this::appendResults, SearchActivity.this::handleError));
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // ignored
            }
        });


        // Tutorial id 8 is the same id that showTutorial passes to TutorialActivity.
        if( !AppPreferences.getInstance(this).isTutorialShown(8)) {
            tutorialRunnable = new Runnable() {
                @Override
                public void run() {
                    showTutorial();
                }
            };
            BralevexApp.getHandler().postDelayed( tutorialRunnable, 500L );
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes a tutorial post that has not run yet when the screen pauses.
        if( tutorialRunnable != null ) BralevexApp.getHandler().removeCallbacks( tutorialRunnable );
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops a pending debounced search once the screen stops. It is not posted again on return
        // until the text changes.
        BralevexApp.getHandler().removeCallbacks( searchRunnable );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
