/*
 * Action-bar action with the magnifying-glass icon; subclasses supply what happens on tap.
 */
package com.lanronex.amazonfresh.util;

import com.lanronex.freshclient.R;
import com.markupartist.android.widget.ActionBar;

public abstract class SearchActionBarActivity extends ActionBar.AbstractAction {
    public SearchActionBarActivity() {
        super(R.drawable.ic_magglass);
    }
}
