package com.brasalio.isalessystem.common.utils;

import android.widget.Toast;

import com.brasalio.isalessystem.App;

/** Short toasts on the application context. */
public class MyToast {
    public static void showShort(String msg) {
        Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
