package com.brasalio.isalessystem.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/** A dialog that shows one of the app's dialog layouts. */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void showDialog(int layoutId) {
        setContentView(layoutId);
        show();
    }

    /** Shows the layout sized to fractions of the screen's height and width; 0 keeps a side as it is. */
    public void showDialog(int layoutId, double heightScale, double widthScale) {
        setContentView(layoutId);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (heightScale > 0) {
            lp.height = (int) (dm.heightPixels * heightScale);
        }
        if (widthScale > 0) {
            lp.width = (int) (dm.widthPixels * widthScale);
        }
        getWindow().setAttributes(lp);
        show();
    }
}
