package com.brasalio.isalessystem.module.ipcall.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows views over other apps (the floating call bubble) through the window manager.
 */
public class FloatingViewManager {

    /**
     * Where a view is placed: its left and top in pixels; overMargin, how far its left may pass the
     * screen's left side (a negative margin keeps it that far inside).
     */
    public static class Configs {
        public int floatingViewX;
        public int floatingViewY;
        public int overMargin;
    }

    private final WindowManager windowManager;
    private final List<View> views = new ArrayList<>();

    /** The listener is for a view the user throws away; these views are only removed by code. */
    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void addFloatingView(View view, Configs configs) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = Math.max(configs.floatingViewX, -configs.overMargin);
        params.y = configs.floatingViewY;
        windowManager.addView(view, params);
        views.add(view);
    }

    public void removeAllFloatingView() {
        for (View view : views) {
            windowManager.removeViewImmediate(view);
        }
        views.clear();
    }
}
