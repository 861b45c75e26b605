package com.yx.widget.dialplate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One key of the DTMF dial plate; its tag says which key it is.
 */
public class USDKDialPlateKey extends TextView {
    public USDKDialPlateKey(Context context) {
        super(context);
    }

    public USDKDialPlateKey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
