/*
 * Presenter base that holds one model and one view; attachView stores the view before calling
 * initialize, and detachView clears both references.
 */
package com.brasalio.isalessystem.common.base;

/**
 * MVP中的Presenter基类
 *
 */

public abstract class BasePresenter<M extends BaseContract.Model, V extends BaseContract.View> {

    public M model;
    public V view;


    /**
     * 绑定View后进行初始化
     */
    public abstract void initialize();

    public void attachView(V mView) {
        view = mView;
        initialize();
    }

    public void detachView() {
        view = null;
        model = null;
    }
}
