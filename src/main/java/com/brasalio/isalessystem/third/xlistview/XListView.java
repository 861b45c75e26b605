/*
 * Adds a header row and a footer row, each a centered text that the list does not treat as a
 * selectable item. A vertical drag longer than 60dp becomes a refresh or a load-more call on one
 * OnRefreshLoadListener. The refreshing and loading flags block repeat calls until the owner calls
 * stopRefresh or stopLoadMore. A footer tap and an upward drag at the end both go through
 * startLoadMore, which also checks setPullLoadEnable.
 */
package com.brasalio.isalessystem.third.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasalio.isalessystem.R;

/**
 * A ListView with a refresh header row (position 0) and a load-more footer row. Pulling down at
 * the top refreshes; pulling up at the end, or tapping the footer, loads more.
 */
public class XListView extends ListView {

    public interface OnRefreshLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView headerView;
    private final TextView footerView;
    private final int pullDistance;
    private OnRefreshLoadListener listener;
    private boolean pullRefresh = true, pullLoad = true, refreshing, loading;
    private float downY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp in pixels, e.g. 120 px at density 2.0.
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = row(context, R.string.xlistview_refreshing);
        headerView.setVisibility(GONE);
        footerView = row(context, R.string.xlistview_load_more);
        FrameLayout header = new FrameLayout(context);
        header.addView(headerView);
        FrameLayout footer = new FrameLayout(context);
        footer.addView(footerView);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The header is position 0, so getFirstVisiblePosition() == 0 means the header is at least
        // partly on screen, with the list at its top.
        addHeaderView(header, null, false);
        // The footer is the last position, so getLastVisiblePosition() == getCount() - 1 means it
        // is on screen.
        addFooterView(footer, null, false);
    }

    private static TextView row(Context context, int text) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        row.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setText(text);
        return row;
    }

    public void setXListViewListener(OnRefreshLoadListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    /** Enabling shows the footer with its load-more text again. */
    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        if (enable) {
            footerView.setText(R.string.xlistview_load_more);
            showFooter();
        }
    }

    public void hideFooter() {
        footerView.setVisibility(GONE);
    }

    public void showFooter() {
        footerView.setVisibility(VISIBLE);
    }

    public void setFooterText(String text) {
        footerView.setText(text);
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    public void stopLoadMore() {
        // Resets the footer text only while a load is running, so a text set with setFooterText
        // outside a load stays.
        if (loading) {
            loading = false;
            footerView.setText(R.string.xlistview_load_more);
        }
    }

    private void startLoadMore() {
        // Does nothing while a load runs, when loading is off or when no listener is set. loading
        // stays true until stopLoadMore.
        if (pullLoad && !loading && listener != null) {
            loading = true;
            footerView.setText(R.string.xlistview_loading);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only the distance between the down and the up counts, not the path taken; a positive
            // dy is a downward drag. With pullDistance at 120 px, a 150 px downward drag at the
            // top refreshes.
            float dy = ev.getY() - downY;
            if (dy > pullDistance && pullRefresh && !refreshing && listener != null && getFirstVisiblePosition() == 0) {
                refreshing = true;
                // The header stays visible until stopRefresh hides it.
                headerView.setVisibility(VISIBLE);
                listener.onRefresh();
            } else if (dy < -pullDistance && getLastVisiblePosition() == getCount() - 1) {
                startLoadMore();
            }
        }
        // Every event also goes to ListView, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }
}
