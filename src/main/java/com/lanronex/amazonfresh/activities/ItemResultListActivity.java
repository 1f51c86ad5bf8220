/*
 * Base screen for lists of DisplayItem results; subclasses supply the content through hook methods
 * that are empty by default. onCreate inflates search_widget, lets the subclass add filter
 * controls to a placeholder, installs the swipe detector and then calls start(). onResume routes
 * list scrolling to onScroll. Horizontal flings call moveNextResultSet or movePreviousResultSet.
 * displaySearchResults creates the adapter on first use and appends to it afterwards.
 */
package com.lanronex.amazonfresh.activities;

import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanronex.amazonfresh.AFBaseActivity;
import com.lanronex.amazonfresh.ui.BetterScrollingListView;
import com.lanronex.amazonfresh.ui.DisplayItemAdapter;
import com.lanronex.freshclient.DisplayItem;
import com.lanronex.freshclient.R;

import java.util.List;

public abstract class ItemResultListActivity extends AFBaseActivity {

    public static final String LIST_POSITION = "LIST_POSITION";
    public static final String SEARCH_TITLE = "SearchTitle";

    /**
     * Created by the first displaySearchResults call and reused afterwards, so later results are
     * added to earlier ones rather than replacing them.
     */
    private DisplayItemAdapter mSearchResultsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search_widget);

        ViewGroup filterContainers = (ViewGroup) findViewById(R.id.search_controls_placeholder);
        // The hook runs after setContentView, so the placeholder already exists when the subclass
        // fills it.
        buildFilterControls(filterContainers);

        setupSwipeGestures();

        // start() runs last, after filters and gestures are in place, so a subclass can begin
        // loading results here.
        start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forward scroll events of the result list to the subclass hook.
        BetterScrollingListView sv = getListView();
        // Installed again on every resume, replacing the listener set on the previous resume.
        sv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScroll(AbsListView view, int firstVisibleItem,
                                           int visibleItemCount, int totalItemCount) {
                ItemResultListActivity.this.onScroll(firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }

            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
        });
    }

    protected void buildFilterControls(ViewGroup parent) {}

    protected void start() {}

    protected final BetterScrollingListView getListView() {
        return (BetterScrollingListView) findViewById(android.R.id.list);
    }

    private final void clearSwipeGesture() {
        BetterScrollingListView searchList = (BetterScrollingListView) this
                .findViewById(android.R.id.list);
        // Clearing the old listener keeps repeated setup from leaving an earlier detector
        // attached.
        searchList.setOnTouchListener(null);
    }

    private final void setupSwipeGestures() {
        clearSwipeGesture();

        // Fast horizontal flings page to the next or previous result set.
        GestureDetectorCompat gestDetectorCompat = new GestureDetectorCompat(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                           float velocityY) {
                        boolean consumed = false;

                        // A fling counts only if it is mostly horizontal and faster than 2000
                        // px/s. For example, velocityX -2500 with velocityY 800 moves to the next
                        // set, +2500 moves to the previous set, and velocityX 1500 falls to the
                        // default handling.
                        if ((Math.abs(velocityX) > Math.abs(velocityY)) && (Math.abs(velocityX) > 2000)) {
                            if (velocityX < 0) {
                                moveNextResultSet();
                            } else {
                                movePreviousResultSet();
                            }
                            consumed = true;
                        } else {
                            // by default, return false
                            consumed = super.onFling(e1, e2, velocityX, velocityY);
                        }

                        return consumed;
                    }
                });

        BetterScrollingListView list = (BetterScrollingListView) this.findViewById(android.R.id.list);

        list.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pass activity on touch event to the gesture detector.
                gestDetectorCompat.onTouchEvent(motionEvent);
                // Returning false still lets the list handle the touch, so normal scrolling and
                // item taps keep working alongside the detector.
                return false;
            }
        });
    }

    protected void moveNextResultSet() {
    }

    protected void movePreviousResultSet() {
    }

    protected void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    protected final void displaySearchResults(List<DisplayItem> in) {
        // The empty view is hidden only when items arrive; a null or empty list leaves it as it
        // was.
        if (in != null) {
            if (!in.isEmpty()) {
                findViewById(android.R.id.empty).setVisibility(View.GONE);
            }
        }

        // On the first call the given list is handed to a new adapter. On later calls each item is
        // added in turn, so the list must not be null then, or the loop throws.
        if (mSearchResultsAdapter == null) {
            ListView searchList = (ListView) this.findViewById(android.R.id.list);
            mSearchResultsAdapter = new DisplayItemAdapter(this, 0, in);
            searchList.setAdapter(mSearchResultsAdapter);
        } else {
            for (DisplayItem i : in) {
                mSearchResultsAdapter.add(i);
            }
        }
    }

    protected void onAddToCartSuccess() {
    }

}
