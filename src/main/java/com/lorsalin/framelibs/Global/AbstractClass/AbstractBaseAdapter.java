package com.lorsalin.framelibs.Global.AbstractClass;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Adapter that loads the images of the visible rows only while the list is not scrolling. It is
 * the list's OnScrollListener and forwards every scroll event to the one given to
 * setScrollListener.
 */
public abstract class AbstractBaseAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener scrollListener;
    private int scrollState = SCROLL_STATE_IDLE;
    private int shownFirst = -1, shownCount = -1, shownTotal = -1;

    public AbstractBaseAdapter(AbsListView listView) {
        listView.setOnScrollListener(this);
    }

    /**
     * Loads the images of the visible rows first (inclusive) to last (exclusive); with the list's
     * footer in view, last is one past the adapter's rows.
     */
    protected abstract void refreshImageView(AbsListView view, int first, int last) throws Exception;

    public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            refreshVisible(view);
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // a new layout while resting (first data, new rows) shows its images too; after the
        // layout pass, not inside it
        if (scrollState == SCROLL_STATE_IDLE && (firstVisibleItem != shownFirst
                || visibleItemCount != shownCount || totalItemCount != shownTotal)) {
            shownFirst = firstVisibleItem;
            shownCount = visibleItemCount;
            shownTotal = totalItemCount;
            view.post(new Runnable() {
                @Override
                public void run() {
                    refreshVisible(view);
                }
            });
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void refreshVisible(AbsListView view) {
        try {
            refreshImageView(view, view.getFirstVisiblePosition(), view.getLastVisiblePosition() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
