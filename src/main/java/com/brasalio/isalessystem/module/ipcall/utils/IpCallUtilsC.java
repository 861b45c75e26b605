/*
 * Shows the post-call tag popup and reports the user's choice through a lazily created singleton.
 * showSelectTagPpw builds a new SelectTagPpw each time, routes both its commit and dismiss actions
 * to the same callback, and shows it anchored to the given view unless isTelComingBreak is set.
 * callback writes the tag, progress and message onto the bean and hands the bean to the
 * PopToActivity listener.
 */
package com.brasalio.isalessystem.module.ipcall.utils;

import android.app.Activity;
import android.view.View;

import com.brasalio.isalessystem.module.ipcall.bean.IPCallBean;
import com.brasalio.isalessystem.module.ipcall.utils.listener.IIPCallControl;
import com.brasalio.isalessystem.module.ipcall.utils.listener.OnSelectTagCommitListener;
import com.brasalio.isalessystem.module.ipcall.utils.ppw.SelectTagPpw;

/**
 * Shows the tag selection popup after a call and passes the result to the activity.
 */

public class IpCallUtilsC {
    private static IpCallUtilsC instance;

    private SelectTagPpw selectTagPpw;

    private boolean isShowSelectPpw = false;//是否显示反馈界面
    /**
     * When true, the popup is built but not shown, so neither callback fires.
     */
    private boolean isTelComingBreak = false;

    private IIPCallControl.PopToActivity popToActivity;

    private IpCallUtilsC() {}

    public static IpCallUtilsC getInstance() {
        if (instance == null) {
            instance = new IpCallUtilsC();
        }
        return instance;
    }

    public void setOnCallFinishListener(IIPCallControl.PopToActivity popToActivity) {
        this.popToActivity = popToActivity;
    }

    /**
     * A null activity does nothing; otherwise each call replaces any earlier popup object held in
     * selectTagPpw.
     */
    public void showSelectTagPpw(Activity context, View view, final IPCallBean callBean, int status) {
        if (context != null) {
            selectTagPpw = new SelectTagPpw(context, 1);
            selectTagPpw.setOnSelectTagCommitListener(new OnSelectTagCommitListener() {
                @Override
                public void OnselectTagCommit(String selectTag, String progress, String message) {
                    isShowSelectPpw = false;
                    callback(callBean, selectTag, progress, message);
                }

                @Override
                public void OnDismissClick(String selectTag, String progress, String message) {
                    isShowSelectPpw = false;
                    callback(callBean, selectTag, progress, message);
                }
            });
            if (!isTelComingBreak) {
                selectTagPpw.show(view);
                isShowSelectPpw = true;
            }
        }
    }

    /**
     * A null bean does nothing; with no listener set, the bean is still updated.
     */
    private void callback(IPCallBean bean, String selectTag, String progress, String message) {
        if (bean != null) {
            bean.setMarkText(selectTag);
            bean.setProgress(progress);
            bean.setRemark(message);
            if (popToActivity != null) {
                popToActivity.onCallFinished(bean);
            }
        }
    }

    /**
     * Clears the singleton only; the current popup and listener stay on the old object.
     */
    public void cancle(){
        if(instance!=null)instance=null;
    }
}
