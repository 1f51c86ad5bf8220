/*
 * Shows search results for one entry in a list of queries and lets the user step forward and back
 * through that list. Each step starts a new instance of this screen, passing the list, the new
 * position and the starting position as intent extras. setupQuicklist reads those extras, works
 * out the neighbouring positions and labels the navigation controls. The step methods then read
 * the stored positions. The list is treated as circular from the starting position, so a walk can
 * begin mid-list, wrap past the last index and end just before where it began.
 */
package com.lanronex.amazonfresh.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanronex.freshclient.R;
import com.lanronex.freshclient.SearchRequest;

import java.util.ArrayList;

public class QuicklistResultsActivity extends SearchResultsActivity {
    private static final String QUICKLIST = "QUICKLIST";
    private static final String QUICKLIST_FIRST_POSITION = "QUICKLIST_FIRST_POSITION";
    private ArrayList<String> quicklist;
    /**
     * Position where the walk began. It marks both the start and the end of the circular walk, and
     * defaults to the current position when the extra is absent.
     */
    private int firstQuicklistPos;
    /**
     * Set by setupQuicklist to -1 when there is no further entry to move to.
     */
    private int nextQuicklistPos;
    private int prevQuicklistPos;

    @Override
    protected void moveNextResultSet() {
        nextQuicklistItem( true );
    }

    @Override
    protected void movePreviousResultSet() {
        nextQuicklistItem( false );
    }

    @Override
    protected void buildFilterControls(ViewGroup parent) {
        super.buildFilterControls( parent );
        getLayoutInflater().inflate( R.layout.quicklist_navigation, parent, true);
        getLayoutInflater().inflate( R.layout.quicklist_options, parent, true);
    }

    @Override
    protected String setupTitle(Intent intent) {
        String query = getQuery( intent );

        // When there is no query, the search text of a serialized SearchRequest is used as the
        // title instead.
        SearchRequest request = (SearchRequest) intent.getSerializableExtra("SearchRequest");
        if ( query == null && request != null )
            query = request.getSearchText();

        return setupQuicklist( intent, query );
    }

    @Override
    protected String setupTitle(Intent intent, String query) {
        return setupQuicklist( intent, query );
    }

    private String setupQuicklist(Intent intent, String title)
    {
        View quicklistLayout = findViewById(R.id.search_quicklist_layout);
        quicklistLayout.setVisibility( View.VISIBLE );

        TextView nextQuicklistItem = (TextView)quicklistLayout.findViewById( R.id.search_quicklist_text_right );
        TextView prevQuicklistItem = (TextView)quicklistLayout.findViewById( R.id.search_quicklist_text_left );
        // The list must be present and non-empty, because its size is used as a modulus below.
        quicklist = intent.getStringArrayListExtra(QUICKLIST);
        int quicklistPos = intent.getIntExtra("LIST_POSITION", 0);
        firstQuicklistPos = intent.getIntExtra(QUICKLIST_FIRST_POSITION, quicklistPos);

        // -1 marks the end (or start) of the list, where navigation stops
        nextQuicklistPos = (quicklistPos + 1 ) % quicklist.size();
        // With 5 entries, a start of 3 and a current position of 2, next is (2+1)%5 = 3, which
        // equals the start, so the walk is done.
        if ( nextQuicklistPos == firstQuicklistPos )
        {
            nextQuicklistPos = -1;
            nextQuicklistItem.setText( R.string.search_quicklist_done );
        }
        else
        {
            nextQuicklistItem.setText( getString( R.string.search_quicklist_next, quicklistItemText(quicklist.get(nextQuicklistPos)) ) );
        }

        // Adding the size before the modulus keeps the result non-negative: at position 0 of 5,
        // (0-1+5)%5 gives 4.
        prevQuicklistPos = (quicklistPos - 1 + quicklist.size()) % quicklist.size();
        // This tests the current position rather than prev, because going back stops once the walk
        // is at its start.
        if ( quicklistPos == firstQuicklistPos )
        {
            prevQuicklistPos = -1;
            prevQuicklistItem.setText( R.string.search_quicklist_start );
        }
        else
        {
            prevQuicklistItem.setText(getString(R.string.search_quicklist_prev, quicklistItemText(quicklist.get(prevQuicklistPos)) ));
        }

        // The position is shown 1-based, e.g. index 2 of 5 displays as 3 of 5.
        return getString( R.string.quicklist_title, title, quicklistPos + 1, quicklist.size() );
    }

    private String quicklistItemText ( String text )
    {
        // Neighbour labels are cut to their first 12 characters; shorter text is unchanged.
        int max_length = 12;

        if ( text.length() > max_length )
        {
            text = text.substring(0, max_length);
        }

        return text;
    }

    /**
     * Click handler: a tag of "next" moves forward, any other non-null tag moves back, and a null
     * tag does nothing.
     */
    public void nextQuicklistItem(View v) {

        String tag = (String) v.getTag();
        if ( tag != null )
            nextQuicklistItem( tag.equals( "next" ) );

    }

    private void nextQuicklistItem ( boolean forward )
    {
        int next;
        if ( forward )
        {
            next = nextQuicklistPos;
            if (next == -1 )
            {
                // Moving forward past the end of the walk opens the cart instead of another entry.
                Intent i = new Intent(this, CartActivity.class);
                startActivity(i);
                return;
            }

        }
        else
        {
            next = prevQuicklistPos;
            if ( next == -1 )
                return;
        }

        Intent i = QuicklistResultsActivity.createIntent( this, quicklist.get(next), quicklist, next );
        // These puts replace the extras createIntent just set. In particular, the stored start
        // position replaces its default of 0, so the walk still ends where it began.
        i.putExtra("query", quicklist.get(next));
        i.putStringArrayListExtra(QUICKLIST, quicklist);
        i.putExtra("LIST_POSITION", next);
        i.putExtra(QUICKLIST_FIRST_POSITION, firstQuicklistPos);
        startActivity(i);
    }

    public static Intent createIntent( Context context, String query, ArrayList<String> quicklistItems, int listPosition )
    {
        return createIntent(context, query, quicklistItems, listPosition, 0);
    }

    public static Intent createIntent( Context context, String query, ArrayList<String> quicklistItems, int listPosition, int firstListPosition )
    {
        Intent i = new Intent(context, QuicklistResultsActivity.class);
        i.putExtra("query", query);
        i.putStringArrayListExtra(QUICKLIST, quicklistItems);
        i.putExtra("LIST_POSITION", listPosition);
        i.putExtra(QUICKLIST_FIRST_POSITION, firstListPosition);
        return i;
    }
}
