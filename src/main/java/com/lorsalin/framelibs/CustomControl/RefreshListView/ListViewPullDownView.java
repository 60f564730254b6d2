/*
 * onInterceptTouchEvent records where a gesture starts and takes over a drag beyond the touch slop
 * when the list sits at its top or end. onTouchEvent then grows the header with the drag and moves
 * state between PULLING and RELEASE_TO_REFRESH. On release it either refreshes or resets, and may
 * load more. The shared fields state and downY carry the gesture between the two methods.
 * setOnPullDownListener must come before any refresh or load, because listener is called without a
 * null check.
 */
package com.lorsalin.framelibs.CustomControl.RefreshListView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list with pull-down refresh and a "load more" footer. Pulling the list down from its top by
 * more than the header height and letting go calls onRefresh() until onRefreshComplete(); the
 * footer, onMoreClick() or pulling the list up from its end calls onMore() until onNotifyDidMore().
 */
public class ListViewPullDownView extends LinearLayout {

    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }

    /**
     * While REFRESHING, both touch methods ignore gestures until onRefreshComplete sets IDLE.
     */
    private static final int IDLE = 0, PULLING = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;

    private final TextView header, footer;
    private final CustomListView listView;
    private final int headerHeight, touchSlop;
    private OnPullDownListener listener;
    private int state = IDLE;
    private float downY;

    public ListViewPullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 50dp in pixels; at density 2 this is 100 px. The same value is the footer height and the
        // pull threshold.
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        header = text(context, "下拉刷新");
        header.setGravity(Gravity.CENTER);
        // The header starts at height 0 and is shown only by setHeader.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        listView = new CustomListView(context);
        // Weight 1 makes the list fill the height left below the header.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        footer = text(context, "加载更多");
        footer.setHeight(headerHeight);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClick();
            }
        });
        // Not selectable as a list item, so only its own click listener reacts.
        listView.addFooterView(footer, null, false);
    }

    private static TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setTextSize(14);
        view.setText(text);
        return view;
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        this.listener = listener;
    }

    public CustomListView getListView() {
        return listView;
    }

    /**
     * Pulling up at the end still calls onMoreClick after the footer is removed.
     */
    public void setHideFooter() {
        listView.removeFooterView(footer);
    }

    /** Loads more as if the footer was clicked. */
    public void onMoreClick() {
        // The text stays until onNotifyDidMore.
        footer.setText("正在加载…");
        listener.onMore();
    }

    public void onNotifyDidMore() {
        footer.setText("加载更多");
    }

    public void onRefreshComplete() {
        state = IDLE;
        setHeader(0, "下拉刷新");
    }

    private boolean listAtTop() {
        // An empty list with no children counts as at its top.
        return listView.getFirstVisiblePosition() == 0 && (listView.getChildCount() == 0
                || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    private boolean listAtBottom() {
        // getCount includes the footer, so with the footer present the end means the footer is
        // fully shown.
        return listView.getLastVisiblePosition() == listView.getCount() - 1 && (listView.getChildCount() == 0
                || listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }

    private void setHeader(int height, String text) {
        // This edits the existing params in place; requestLayout applies the new height.
        header.getLayoutParams().height = height;
        header.setText(text);
        header.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The DOWN usually goes to the list, so downY is kept here for the later MOVE checks.
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // take over a downward drag that starts with the list at its top, or an upward one at its end
            return state != REFRESHING && (ev.getY() - downY > touchSlop && listAtTop()
                    || downY - ev.getY() > touchSlop && listAtBottom());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == REFRESHING) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN arrives here only when no child takes it.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The header grows by half the finger's travel, and upward drags clamp to 0. With
                // downY 200, a move to 440 and headerHeight 100, pulled is 120, which gives
                // RELEASE_TO_REFRESH.
                int pulled = (int) Math.max(0, (ev.getY() - downY) / 2);
                state = pulled >= headerHeight ? RELEASE_TO_REFRESH : PULLING;
                setHeader(pulled, state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL never starts a refresh.
                if (state == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
                    state = REFRESHING;
                    // The header stays at full height until onRefreshComplete.
                    setHeader(headerHeight, "正在刷新…");
                    listener.onRefresh();
                } else {
                    onRefreshComplete();
                    // An upward drag, such as DOWN at 200 and UP at -200, is 400 px, past the
                    // slop; with the list at its end it loads more.
                    if (ev.getAction() == MotionEvent.ACTION_UP && downY - ev.getY() > touchSlop && listAtBottom()) {
                        onMoreClick();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
