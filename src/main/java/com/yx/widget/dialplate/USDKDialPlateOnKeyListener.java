/*
 * Receives the pressed key's character together with the view that was pressed.
 */
package com.yx.widget.dialplate;

import android.view.View;

public interface USDKDialPlateOnKeyListener {
    void onKeyListener(char key, View view);
}
