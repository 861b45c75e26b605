/*
 * Fragment base that creates and attaches its presenter in onAttach, keeps its inflated layout
 * across view recreations and loads data lazily. loadData runs at most once per view lifetime, and
 * only when the fragment is both visible to the user and has a view. onViewCreated and
 * setUserVisibleHint both try the load, so whichever of them comes last triggers it. onDestroyView
 * resets the flags, so a recreated view loads again.
 */
package com.brasalio.isalessystem.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasalio.isalessystem.BaseFragment;
import com.brasalio.isalessystem.common.utils.MyLog;

public abstract class CoreBaseFragment<P extends BasePresenter> extends BaseFragment implements BaseContract.View {

    protected Context context;
    /**
     * 当前日志TAG
     */
    protected String tag;
    private View rootView;
    public Activity activity;
    public P presenter;
    private boolean injected = false;
    private boolean dataLoaded = false;
    private boolean viewCreated = false;

    @Override
    public void onAttach(Context context) {
        // The cast requires the host context to be an Activity.
        activity = (Activity) context;
        this.context = context;
        super.onAttach(context);
        tag = getClass().getSimpleName();
        // 创建presenter对象
        presenter = (P) GenericFactory.getInstance(this, 0);
        if (this instanceof BaseContract.View) {
            presenter.attachView(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        /**
         * 当前View已经创建完成
         */
        viewCreated = true;
        // A non-null custom view replaces the layout entirely and is never kept in rootView.
        if (getCustomView() != null) {
            return getCustomView();
        }
        // rootView survives onDestroyView, so later calls reuse it, but it must first be removed
        // from its old parent because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView(view, savedInstanceState);
        // 加载数据
        lazyLoad();
        super.onViewCreated(view, savedInstanceState);
    }

    public View getCustomView() {
        return null;
    }

    public abstract void initView(View view, @Nullable Bundle savedInstanceState);

    public abstract int getLayoutId();

    public abstract void loadData();

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        dataLoaded = false;
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    private void lazyLoad() {
        // Example: a fragment created offscreen in a pager has a false hint, so onViewCreated
        // skips the load; swiping to it gives a true hint, which loads once; later true hints find
        // dataLoaded set and skip.
        if (getUserVisibleHint() && !dataLoaded && viewCreated) {
            MyLog.wtf(tag, tag + " 加载数据");
            loadData();
            dataLoaded = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MyLog.wtf(tag, tag + "isVisibleToUser" + isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }
}
