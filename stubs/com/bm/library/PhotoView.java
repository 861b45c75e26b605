/*
 * Stand-in for PhotoView (com.bm.library, a zoomable ImageView that no registry serves): an
 * ImageView that, once enable() is called, scales its image with a two-finger pinch. Clicks still
 * reach the click listener.
 */
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private ScaleGestureDetector scaleDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns pinch zoom on. */
    public void enable() {
        scaleDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = Math.max(1f, Math.min(getScaleX() * detector.getScaleFactor(), 4f));
                        setScaleX(scale);
                        setScaleY(scale);
                        return true;
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
