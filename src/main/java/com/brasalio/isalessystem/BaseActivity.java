package com.brasalio.isalessystem;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Base of the host's screens: a shared progress dialog.
 */
public class BaseActivity extends Activity {

    private ProgressDialog progressDialog;

    public void showProgressDialog() {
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
