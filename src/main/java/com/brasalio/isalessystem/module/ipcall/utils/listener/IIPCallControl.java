package com.brasalio.isalessystem.module.ipcall.utils.listener;

import com.brasalio.isalessystem.common.bean.IpCallSaveCusMark;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallBean;
import com.brasalio.isalessystem.module.ipcall.bean.IPCallRequestBean;

import rx.Subscriber;

/**
 * The callbacks between the call service, the call helpers and the screens, and the saving of call
 * records.
 */
public interface IIPCallControl {

    /** The service tells the call helper that the call ended (status CALL_FINISH or CALL_COMING). */
    interface OnServiceToUtilsListener {
        void OnEndClick(IPCallBean bean, int status);
    }

    /** Saves call progress and results to the backend. */
    interface IPCallModule {
        void saveInfoProgress(IPCallBean bean, Subscriber<IpCallSaveCusMark> subscriber);

        void saveMarkV2_2(IPCallRequestBean bean, int requestOrigin);

        void saveInfoResult(IPCallBean bean, Subscriber<IpCallSaveCusMark> subscriber);

        void saveMarkV2(IPCallRequestBean bean, int from, Subscriber<IpCallSaveCusMark> subscriber);

        void saveInfoProgress2(IPCallBean bean);

        void saveInfoResult2(IPCallBean bean);
    }

    /** The call helper tells the customer's screen how the call ended. */
    interface Utils2DetailActivityListener {
        void onTelComingExit(IPCallBean bean);

        void saveInfoResult2(IPCallBean bean);

        void showSelectTagPpw(IPCallBean bean, int status);
    }

    /** The tag popup hands the chosen tag, progress and note on to the screen. */
    interface PopToActivity {
        void onCallFinished(IPCallBean bean);
    }
}
