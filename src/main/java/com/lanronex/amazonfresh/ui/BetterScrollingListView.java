/*
 * ListView subclass that keeps a list of Runnable listeners callers can add or remove; its
 * constructors only delegate to ListView, and nothing in this class runs the listeners.
 */
package com.lanronex.amazonfresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

public class BetterScrollingListView extends ListView {
    /**
     * Duplicates are allowed, and removeListener removes only the first equal entry.
     */
    List<Runnable> listeners = new LinkedList<Runnable>();

    public BetterScrollingListView(Context context) {
        super(context);
    }

    public BetterScrollingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BetterScrollingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addListener(Runnable r) {
        listeners.add(r);
    }

    public boolean removeListener(Runnable r) {
        return listeners.remove(r);
    }

}
