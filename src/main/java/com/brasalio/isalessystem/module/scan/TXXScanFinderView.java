package com.brasalio.isalessystem.module.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws corner brackets, a mask outside the frame, and then either resultBitmap or a moving
 * gradient line with points. Nothing is drawn until both framingRect and previewFramingRect are set.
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
        refreshSizes();
        Rect framingRect = this.framingRect;
        Rect previewFramingRect = this.previewFramingRect;
        if (framingRect != null && previewFramingRect != null) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // 绘制四角
            paint.setColor(cornerColor);
            // Each corner is two bars along its edges. With a 600px-wide frame and cornerRatio
            // 0.1, each horizontal arm is 60px long and cornerThickness tall.
            canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + framingRect.width() * cornerRatio, framingRect.top + cornerThickness, paint);
            canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + cornerThickness, framingRect.top + framingRect.height() * cornerRatio, paint);
            canvas.drawRect(framingRect.right - framingRect.width() * cornerRatio, framingRect.top, framingRect.right, framingRect.top + cornerThickness, paint);
            canvas.drawRect(framingRect.right - cornerThickness, framingRect.top, framingRect.right, framingRect.top + framingRect.height() * cornerRatio, paint);
            canvas.drawRect(framingRect.left, framingRect.bottom - cornerThickness, framingRect.left + framingRect.width() * cornerRatio, framingRect.bottom, paint);
            canvas.drawRect(framingRect.left, framingRect.bottom - framingRect.height() * cornerRatio, framingRect.left + cornerThickness, framingRect.bottom, paint);
            canvas.drawRect(framingRect.right - framingRect.width() * cornerRatio, framingRect.bottom - cornerThickness, framingRect.right, framingRect.bottom, paint);
            canvas.drawRect(framingRect.right - cornerThickness, framingRect.bottom - framingRect.height() * cornerRatio, framingRect.right, framingRect.bottom, paint);

            // 遮罩
            paint.setColor(resultBitmap != null ? resultColor : maskColor);
            // 上
            canvas.drawRect(0, 0, width, framingRect.top, paint);
            // 中
            canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, paint);
            canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, paint);
            // 下
            canvas.drawRect(0, framingRect.bottom + 1, width, height, paint);

            // While resultBitmap is set it is drawn over the frame at alpha 160, and the scan line and points
            // are skipped.
            if (resultBitmap != null) {
                // Draw the opaque result bitmap over the scanning rectangle
                paint.setAlpha(160);
                canvas.drawBitmap(resultBitmap, null, framingRect, paint);
            } else {
                // 更新扫描线
                scanLineOffset += scanLineSpeed;
                // The offset restarts at 0 once it passes the frame height, so the line keeps
                // looping from top to bottom.
                if (scanLineOffset > framingRect.height()) {
                    scanLineOffset = 0;
                }
                // Rebuilt every frame because its y follows the offset. The shader is cleared
                // right after so that later fills with paint use plain colour.
                scanGradient = new LinearGradient(framingRect.left, framingRect.top + scanLineOffset, framingRect.right, framingRect.top + scanLineOffset, gradientColors, gradientStops, Shader.TileMode.CLAMP);
                paint.setShader(scanGradient);
                canvas.drawRect(framingRect.left, framingRect.top + scanLineOffset, framingRect.right, framingRect.top + scanLineOffset + scanLineThickness, paint);
                paint.setShader(null);
                // Maps preview coordinates into the frame. A 600px frame over a 400px preview
                // gives 1.5, so x = 100 lands at frameLeft + 150.
                float scaleX = framingRect.width() / (float) previewFramingRect.width();
                float scaleY = framingRect.height() / (float) previewFramingRect.height();
                List<ResultPoint> currentPossible = this.possibleResultPoints;
                List<ResultPoint> currentLast = this.lastPossibleResultPoints;
                int frameLeft = framingRect.left;
                int frameTop = framingRect.top;
                // Each point is drawn twice: large at alpha 160 in the frame it appears, then
                // small at alpha 80 in the next frame, then dropped. To do this, possibleResultPoints is
                // swapped for a fresh empty list and the drawn list moves to lastPossibleResultPoints.
                if (currentPossible.isEmpty()) {
                    this.lastPossibleResultPoints = null;
                } else {
                    this.possibleResultPoints = new ArrayList<ResultPoint>(5);
                    this.lastPossibleResultPoints = currentPossible;
                    paint.setAlpha(160);
                    paint.setColor(resultPointColor);
                    for (ResultPoint point : currentPossible) {
                        canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), 6.0f, paint);
                    }
                }
                if (currentLast != null) {
                    paint.setAlpha(80);
                    paint.setColor(resultPointColor);
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), 3.0f, paint);
                    }
                }
            }
            // Request another update at the animation interval, but only repaint the laser line,
            // not the entire viewfinder mask.
            postInvalidateDelayed(16, framingRect.left, framingRect.top, framingRect.right, framingRect.bottom);
        }
    }
}
