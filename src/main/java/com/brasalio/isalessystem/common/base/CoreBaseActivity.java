/*
 * Activity base that builds its presenter during onCreate, attaches itself as the presenter's view
 * and releases the presenter in onDestroy.
 */
package com.brasalio.isalessystem.common.base;

import android.content.Context;
import android.os.Bundle;

import com.brasalio.isalessystem.BaseActivity;

public abstract class CoreBaseActivity<P extends BasePresenter> extends BaseActivity implements BaseContract.View {

    protected Context context;
    protected String tag;
    public P presenter;
    private boolean injected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        tag = getClass().getSimpleName();
        this.context = this;
        // The layout is set before the presenter attaches, so the presenter's initialize runs
        // after the content view exists but before initView.
        super.setContentView(getLayoutId());
        presenter = (P) GenericFactory.getInstance(this, 0);
        // 判断是否绑定了View层
        if (this instanceof BaseContract.View) {
            presenter.attachView(this);
        }
        initView(savedInstanceState);
    }

    public abstract void initView(Bundle savedInstanceState);

    public abstract int getLayoutId();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detachView nulls the presenter's view and model references, while this activity's
        // presenter field stays set.
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
