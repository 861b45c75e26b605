/*
 * Empty marker interfaces that bound BasePresenter's model and view type parameters.
 */
package com.brasalio.isalessystem.common.base;

/**
 * BaseContract,规定各个模块的Model层和View层都要继承此基类,
 * <p>
 * 基类接口
 */
public interface BaseContract {
    interface Model {



    }

    interface View {

    }
}
