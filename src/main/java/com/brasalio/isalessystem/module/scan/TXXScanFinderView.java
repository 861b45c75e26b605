package com.brasalio.isalessystem.module.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.zxing.q;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws corner brackets, a mask outside the frame, and then either the bitmap m or a moving
 * gradient line with points. Nothing is drawn until both v and w are set.
 */
public class TXXScanFinderView extends ViewfinderView {
    // 四角
    public float cornerRatio = 0.1f; // 占自身宽高的百分比
    /**
     * Field initializers run after the View constructor, so getResources() already works here. 2dp
     * becomes 6px at density 3.0.
     */
    public float cornerThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
    public int cornerColor = 0xffff5722;

    // 扫描线
    public int scanLineOffset = 0; // 距离top的偏移量
    public float scanLineThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    /**
     * scanLineOffset is an int, so adding this float truncates. At density 1.5 the speed is 4.5px,
     * and the offset goes 0, 4, 8, a real step of 4px per frame.
     */
    public float scanLineSpeed = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

    // 扫描线渐变
    public float[] gradientStops = new float[]{0.0f, 0.5f, 1.0f};
    /**
     * Transparent at both ends and opaque in the middle, so the line fades toward the frame's left
     * and right edges. Stops and colors must stay the same length.
     */
    public int[] gradientColors = new int[]{0x00ff5722, 0xffff5722, 0x00ff5722};

    // 扫描线渐变
    public LinearGradient scanGradient;

    public TXXScanFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        a();
        Rect framingRect = this.v;
        Rect previewFramingRect = this.w;
        if (framingRect != null && previewFramingRect != null) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // 绘制四角
            l.setColor(cornerColor);
            // Each corner is two bars along its edges. With a 600px-wide frame and cornerRatio
            // 0.1, each horizontal arm is 60px long and cornerThickness tall.
            canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + framingRect.width() * cornerRatio, framingRect.top + cornerThickness, l);
            canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + cornerThickness, framingRect.top + framingRect.height() * cornerRatio, l);
            canvas.drawRect(framingRect.right - framingRect.width() * cornerRatio, framingRect.top, framingRect.right, framingRect.top + cornerThickness, l);
            canvas.drawRect(framingRect.right - cornerThickness, framingRect.top, framingRect.right, framingRect.top + framingRect.height() * cornerRatio, l);
            canvas.drawRect(framingRect.left, framingRect.bottom - cornerThickness, framingRect.left + framingRect.width() * cornerRatio, framingRect.bottom, l);
            canvas.drawRect(framingRect.left, framingRect.bottom - framingRect.height() * cornerRatio, framingRect.left + cornerThickness, framingRect.bottom, l);
            canvas.drawRect(framingRect.right - framingRect.width() * cornerRatio, framingRect.bottom - cornerThickness, framingRect.right, framingRect.bottom, l);
            canvas.drawRect(framingRect.right - cornerThickness, framingRect.bottom - framingRect.height() * cornerRatio, framingRect.right, framingRect.bottom, l);

            // 遮罩
            l.setColor(m != null ? o : n);
            // 上
            canvas.drawRect(0, 0, width, framingRect.top, l);
            // 中
            canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, l);
            canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, l);
            // 下
            canvas.drawRect(0, framingRect.bottom + 1, width, height, l);

            // While m is set it is drawn over the frame at alpha 160, and the scan line and points
            // are skipped.
            if (m != null) {
                // Draw the opaque result bitmap over the scanning rectangle
                l.setAlpha(160);
                canvas.drawBitmap(m, null, framingRect, l);
            } else {
                // 更新扫描线
                scanLineOffset += scanLineSpeed;
                // The offset restarts at 0 once it passes the frame height, so the line keeps
                // looping from top to bottom.
                if (scanLineOffset > framingRect.height()) {
                    scanLineOffset = 0;
                }
                // Rebuilt every frame because its y follows the offset. The shader is cleared
                // right after so that later fills with l use plain colour.
                scanGradient = new LinearGradient(framingRect.left, framingRect.top + scanLineOffset, framingRect.right, framingRect.top + scanLineOffset, gradientColors, gradientStops, Shader.TileMode.CLAMP);
                l.setShader(scanGradient);
                canvas.drawRect(framingRect.left, framingRect.top + scanLineOffset, framingRect.right, framingRect.top + scanLineOffset + scanLineThickness, l);
                l.setShader(null);
                // Maps preview coordinates into the frame. A 600px frame over a 400px preview
                // gives 1.5, so x = 100 lands at frameLeft + 150.
                float scaleX = framingRect.width() / (float) previewFramingRect.width();
                float scaleY = framingRect.height() / (float) previewFramingRect.height();
                List<q> currentPossible = this.s;
                List<q> currentLast = this.t;
                int frameLeft = framingRect.left;
                int frameTop = framingRect.top;
                // Each point is drawn twice: large at alpha 160 in the frame it appears, then
                // small at alpha 80 in the next frame, then dropped. To do this, s is swapped for
                // a fresh empty list and the drawn list moves to t.
                if (currentPossible.isEmpty()) {
                    this.t = null;
                } else {
                    this.s = new ArrayList<q>(5);
                    this.t = currentPossible;
                    l.setAlpha(160);
                    l.setColor(q);
                    for (q point : currentPossible) {
                        canvas.drawCircle(frameLeft + (int) (point.a() * scaleX), frameTop + (int) (point.b() * scaleY), 6.0f, l);
                    }
                }
                if (currentLast != null) {
                    l.setAlpha(80);
                    l.setColor(q);
                    for (q point : currentLast) {
                        canvas.drawCircle(frameLeft + (int) (point.a() * scaleX), frameTop + (int) (point.b() * scaleY), 3.0f, l);
                    }
                }
            }
            // Request another update at the animation interval, but only repaint the laser line,
            // not the entire viewfinder mask.
            postInvalidateDelayed(16, framingRect.left, framingRect.top, framingRect.right, framingRect.bottom);
        }
    }
}
