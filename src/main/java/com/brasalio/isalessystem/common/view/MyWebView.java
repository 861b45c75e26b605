/*
 * WebView whose height can be capped: after normal measuring, a height above maxHeight is cut down
 * to it.
 */
package com.brasalio.isalessystem.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可限制最大高度的webview
 */

public class MyWebView extends WebView {

    /**
     * -1 means no cap; zero or above turns the cap on.
     */
    private int maxHeight = -1;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 最大高度限制
     * @param maxHeight
     */
    public void setMaxHeight(int maxHeight){
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content measuring 800 with maxHeight 500 is set to 500, while 300 stays 300; the width
        // is kept as measured.
        if (maxHeight > -1 && getMeasuredHeight() > maxHeight) {
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
        }
    }


}
