/*
 * Screens extending this get a single reusable progress dialog and automatic EventBus
 * registration: onCreate registers the screen if it has any @Subscribe method, and onDestroy
 * unregisters it and closes the dialog.
 */
package com.brasalio.isalessystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the host's screens: a shared progress dialog; a screen with @Subscribe methods is
 * registered with EventBus while it lives.
 */
public class BaseActivity extends Activity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getMethods lists only public methods, inherited ones included; EventBus register throws
        // for a class with no @Subscribe method, hence the check.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                // break makes the registration happen once even when several methods are
                // annotated.
                EventBus.getDefault().register(this);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering a screen that never registered would be skipped here rather than reach
        // EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Closes the dialog before the window goes away with the activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    public void showProgressDialog() {
        // The dialog is made once and reused; touching outside it does not close it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
