/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): a vertical layout
 * around one scrolling content view. Pulling the content down at its top asks for a refresh,
 * pulling it up at its end asks for more, unless no more data is set; each stays in progress
 * until it is finished.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * This stub extends LinearLayout and draws no header or footer, unlike the library's own
 * ViewGroup, which shows them while a refresh or load runs.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean noMoreData, refreshing, loading;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    /**
     * This stub only clears the flag, while the library also animates its header closed.
     */
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            pulled(ev.getY() - downY);
        }
        return super.dispatchTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    private void pulled(float dy) {
        float distance = 60 * getResources().getDisplayMetrics().density;
        View content = getChildAt(0);
        if (dy > distance && !refreshing && refreshListener != null && (content == null || !content.canScrollVertically(-1))) {
            refreshing = true;
            refreshListener.onRefresh(this);
        } else if (dy < -distance && !loading && !noMoreData && loadMoreListener != null
                && (content == null || !content.canScrollVertically(1))) {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }
}
