/*
 * Lists the matches held by AppSession, with a filter field and a swipe menu for chatting or
 * unmatching. Text changes go to the adapter's filter, and the adapter's ResultsListener switches
 * between the list and the placeholder text whenever filtered results are published. Choosing
 * unmatch records the match id in pendingUnmatchId and opens managed dialog 2, whose buttons
 * onPrepareDialog rebinds to RestApi calls. A successful call posts a SaveEvent, and
 * onMessageEvent then removes the recorded match and applies the current filter again.
 */
package com.bralevex.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevex.android.R;
import com.bralevex.android.adapters.MatchListAdapter;
import com.bralevex.android.events.SaveEvent;
import com.bralevex.android.models.AppSession;
import com.bralevex.android.models.UserMatch;
import com.bralevex.android.network.RestApi;
import com.bralevex.android.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchMatchActivity extends BaseActivity {

    @BindView(R.id.listview)
    SwipeMenuListView listView;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.searchEdit)
    EditText editText;

    private MatchListAdapter adapter;
    /**
     * Id of the match whose unmatch dialog was last opened, or -1 when none is pending;
     * onMessageEvent reads it and resets it.
     */
    private int pendingUnmatchId = -1;

    /**
     * Posts a SaveEvent on the default EventBus after a successful unmatch call, for main-thread
     * subscribers such as onMessageEvent.
     */
    private void notifyMatchesChanged() {
        EventBus.getDefault().post(new SaveEvent());
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchMatchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the search screen layout, so the same view ids are bound as in the user search.
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        // do some layout blending
        getWindow().setBackgroundDrawableResource( R.mipmap.bg_darker );

        setupToolbarResource(R.string.looking_matches_title);

        editText.addTextChangedListener( new TextWatcher() {
                                             @Override
                                             public void beforeTextChanged(CharSequence s,
                                                                           int start, int count, int after) {
                                             }

                                             @Override
                                             public void onTextChanged(CharSequence s,
                                                                       int start, int before, int count) {
                                                 // Filtering runs through the adapter's Filter; the
                                                 // ResultsListener below reacts once the results are
                                                 // published.
                                                 adapter.getFilter().filter(s.toString());
                                             }

                                             @Override
                                             public void afterTextChanged(Editable s) {
                                             }
                                         }
        );
        adapter = new MatchListAdapter(this, true, true,
                new MatchListAdapter.ResultsListener() {
                    @Override
                    public void onResultsPublished() {
                        // Empty results show the empty-list prompt when the filter text is blank
                        // and the no-results text otherwise. text2 is only ever hidden here, never
                        // shown again.
                        if( adapter.getCount() == 0 ) {
                            if( Utils.isEmptyText( editText.getText().toString() ) ) {
                                text1.setText( R.string.looking_matches1 );
                                text1.setVisibility( View.VISIBLE );
                                image.setVisibility( View.VISIBLE );
                            } else {
                                text1.setText( R.string.no_matches_search );
                                text1.setVisibility( View.VISIBLE );
                                image.setVisibility( View.VISIBLE );
                            }
                        } else {
                            text1.setVisibility( View.GONE );
                            text2.setVisibility( View.GONE );
                            image.setVisibility( View.GONE );
                        }
                    }
                });
        // Matches are read from AppSession once here; later removals go through removeById.
        adapter.setMatches( AppSession.getInstance().getMatches() );
        adapter.getFilter().filter("");
        listView.setAdapter( adapter );
        adapter.notifyDataSetChanged();

        // These placeholder settings apply before the asynchronous filter publishes its results;
        // the listener then adjusts them.
        image.setVisibility( View.VISIBLE );
        text1.setVisibility( View.VISIBLE );
        text2.setVisibility( View.VISIBLE );
        text1.setText( R.string.looking_matches1 );
        text2.setText( R.string.looking_matches2 );

        findViewById( R.id.toolbar_layout ).requestFocus();

        // enable swipe options
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Only rows of view type 0 get menu items. The order of addMenuItem sets the index
                // passed to onMenuItemClick: 0 for chat, 1 for unmatch.
                if (menu.getViewType() == 0) {
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            SearchMatchActivity.this);
                    openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.chatColor)));
                    // The width is 80 dp converted to pixels, and the title size is the toolbar
                    // text dimension converted from pixels to sp.
                    openItem.setWidth( Utils.dpToPx( getResources(), 80.0F ) );
                    openItem.setTitle( R.string.chat_option );
                    openItem.setTitleSize((int) Utils.pixelsToSp( getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar) ));
                    openItem.setTitleGravity( 1 );
                    openItem.setTitleColor( getResources().getColor(R.color.colorText ));
                    openItem.setTitleTypeface( Utils.loadBoldTypeface( SearchMatchActivity.this ) );
                    menu.addMenuItem(openItem);

                    // create "unmatch" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            SearchMatchActivity.this);
                    deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.unmatchColor2)));
                    deleteItem.setWidth( Utils.dpToPx( getResources(), 80.0F ) );
                    deleteItem.setTitle( R.string.unmatch_button_text );
                    deleteItem.setTitleSize((int) Utils.pixelsToSp( getResources(), getResources().getDimensionPixelSize(R.dimen.text_size_toolbar) ));
                    deleteItem.setTitleGravity( 1 );
                    deleteItem.setTitleColor( getResources().getColor(R.color.colorText ));
                    deleteItem.setTitleTypeface( Utils.loadBoldTypeface( SearchMatchActivity.this ) );
                    menu.addMenuItem(deleteItem);
                }
            }
        };

        // set creator
        listView.setMenuCreator(creator);

        // handle menu item selected
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // A null item returns with no action.
                Object item = adapter.getItem( position );
                if( item == null ) {
                    return false;
                }
                UserMatch userMatch = (UserMatch) item;
                Bundle bundle;

                switch (index) {
                    case 0:
                        // chat
                        ChatActivity.startWithProfile( SearchMatchActivity.this, userMatch.getName(), userMatch.getId(), false, true );
                        break;
                    case 1:
                        bundle = new Bundle();
                        // The bundle carries the id and name for the dialog. "user" is always true
                        // from this menu, so the dialog buttons take the unmatchProfile branch.
                        int matchId = userMatch.getId();
                        bundle.putInt("id",  matchId);
                        bundle.putString( "name", userMatch.getName() );
                        bundle.putBoolean( "user", true );
                        // control flow continues to dialog creator and binding method
                        showDialog(2, bundle);
                        // act on deleting item when unmatch completes successfully
                        pendingUnmatchId = matchId;
                        break;
                }

                return false;
            }
        });

        listView.setSwipeDirection( 1 );
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Android calls this once for dialog id 2 and caches the result. The message and the null
     * listeners set here are replaced in onPrepareDialog, which runs before every showing with
     * that call's bundle.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (id == 2) {

            String name = bundle.getString( "name" );

            builder.setMessage(String.format( getResources().getString(R.string.unmatch_warning), name ));
            builder.setPositiveButton(R.string.unmatch_dont, null); // click handler bound in onPrepareDialog
            builder.setNegativeButton( R.string.unmatch_cancel, null);
            builder.setNeutralButton( R.string.unmatch_sugg, null );
        }
        return builder.create();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, final Bundle args) {

        // The cached dialog is reused for every match, so the name and the button handlers are
        // rebound from args each time; without this they would keep acting on the first match
        // shown.
        if (id == 2) {
            AlertDialog alertDialog = ((AlertDialog) dialog);

            String name = args.getString( "name" );
            alertDialog.setMessage(String.format( getResources().getString(R.string.unmatch_warning), name ));
            alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString( R.string.unmatch_dont ),
                    new DialogInterface.OnClickListener() { // click handler for unmatch button
                        public void onClick(DialogInterface dialog, int which) {
                            // Positive button: sends the unmatch call with false as its second
                            // argument, and success posts a SaveEvent.
                            int id = args.getInt( "id" );
                            if( args.getBoolean( "user", false ) ) {
                                RestApi.get().unmatchProfile( id, false )
                                        .subscribe( SearchMatchActivity.this::notifyMatchesChanged, SearchMatchActivity.this::handleError );
                            } else {
                                // unmatch
                                RestApi.get().unmatchChat( id, false )
                                        .subscribe( SearchMatchActivity.this::notifyMatchesChanged, SearchMatchActivity.this::handleError );
                            }
                        }
                    });
            alertDialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    getString( R.string.unmatch_cancel ),
                    new DialogInterface.OnClickListener() { // click handler to cancel button
                        // Cancel only dismisses the dialog; pendingUnmatchId keeps its id until a
                        // later SaveEvent.
                        public void onClick(DialogInterface dialog, int which) {
                            // close and resume
                        }
                    });
            alertDialog.setButton( AlertDialog.BUTTON_NEUTRAL,
                    getString( R.string.unmatch_sugg ),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Neutral button: same id as the positive button, but with true as the
                            // second argument.
                            int id = args.getInt( "id" );
                            if( args.getBoolean( "user", false ) ) {
                                RestApi.get().unmatchProfile( id, true )
                                        .subscribe( SearchMatchActivity.this::notifyMatchesChanged, SearchMatchActivity.this::handleError );
                            } else {
                                RestApi.get().unmatchChat( id, true )
                                        .subscribe( SearchMatchActivity.this::notifyMatchesChanged, SearchMatchActivity.this::handleError );
                            }
                        }
                    });
        }
    }

    /**
     * Executes in UI thread
     * @param event the {@link SaveEvent} instance to handle
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onMessageEvent(SaveEvent event) {
        // update unmatch state by removing match from list
        adapter.removeById( pendingUnmatchId );
        // Applying the current filter text again refreshes the shown list under the same query;
        // the pending id is then reset to -1.
        adapter.getFilter().filter( editText.getEditableText().toString() );
        pendingUnmatchId = -1;
    }
}
