/*
 * Scroll listener that remembers whether the previous state was a fling and calls
 * notifyDataSetChanged only on a change from fling to idle. A touch scroll that stops, or a
 * repeated idle state, triggers nothing. Per-item scroll callbacks are ignored.
 */
package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/** Rebinds the visible rows once a fling comes to rest, so their photos match the rows shown. */
public final class FastScrollListener implements AbsListView.OnScrollListener {
    private final BaseAdapter adapter;
    private boolean flinging;

    public FastScrollListener(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && flinging) {
            adapter.notifyDataSetChanged();
        }
        flinging = scrollState == SCROLL_STATE_FLING;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
