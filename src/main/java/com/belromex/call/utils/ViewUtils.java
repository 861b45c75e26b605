/*
 * Small helpers that set a view's background and take an activity window out of full-screen
 * layout, ignoring any errors.
 */
package com.belromex.call.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;

public class ViewUtils {
    
    public static void setBackground(View view, Drawable drawable) {
        try {
        	  // Any exception from setting the background is swallowed silently.
        	  view.setBackgroundDrawable(drawable);
        } catch (Exception e) {
        }
    }
    
    /**
     * 设置全屏，isFullScreen 为 false 时取消全屏
     * 
     * @param context
     */
    public static void setFullScreen(Activity context,boolean isFullScreen) {
    	// When false, FLAG_FULLSCREEN is cleared from the window attributes and
    	// FLAG_LAYOUT_NO_LIMITS is cleared from the window, so the status bar and normal layout
    	// limits return.
    	if(!isFullScreen){
    		try {
                WindowManager.LayoutParams params = context.getWindow().getAttributes();
                params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                context.getWindow().setAttributes(params);
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}
        
    }

    
}
