/*
 * Draws up to three circular avatars side by side onto one transparent bitmap. Each entry is a
 * Bitmap, a Drawable (turned into a bitmap by drawableToBitmap) or a name String, which
 * getFirstLetter reduces to one character. A name string also sets the fill colour through
 * getColorForName, which hashes the string so the same name always gets the same colour.
 * createBitmap draws the entries from last to first, so index 0 is painted last and overlaps the
 * others. The single-item overload wraps its arguments in one-element arrays and delegates.
 */
package com.belromex.call.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

/**
 * 头像工具类，根据用户名创造唯一可以重复使用的图片
 */
public class ContactAvatarUtils {

    /**
     * Starting colour of the circle fill paint, and the fallback in getColorForName.
     */
    private static final int DEFAULT_COLOR = 0xFF54AE56;
    
    /**
     * Stroke colour used when the caller passes -1.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xFF54AE56;

    private static final int MAX_LETTERS = 2;

    /**
     * Used both for the avatar canvas and for drawable conversion; ARGB_8888 keeps an alpha
     * channel, so the area outside the circles stays transparent.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    
    /**
     * Fill colours chosen by name hash; getColorForName uses index 5 for an empty name.
     */
    private static final int[] PALETTE = new int[]{
            0xFFE26F41, 0xFFDD5847, 0xFF6E6BC8, 0xFF517BD1, 0xFF28BC92, 0xFF54AE56, 0xFFE9A63B
    };

    /**
     * 获取名称对应的图片，适用单头像
     *
     * @param resources    资源
     * @param sizePx       宽度
     * @param sizextPx     高度
     * @param res          名称、位图或Drawable
     * @param object       决定背景颜色的名称
     * @param strokeColor  描边颜色
     * @return
     */

    public static Bitmap createBitmap(Resources resources, int sizePx,int sizextPx, Object res,Object  object,
                                             int strokeColor) {
        // The colour argument must be a String (or null) at run time, because the array version
        // casts each colour entry to String.
        return createBitmap(resources, sizePx, sizextPx, new Object[]{res}, new Object[]{object}, strokeColor);
    }
    
    

    /**
     * 获取名称对应的图片。 如果传入的参数是字符串，那么填充颜色由名称确定 如果传入的参数是位图或抽屉，将直接采取这
     * 图片。
     *
     * @param resources 资源
     * @param sizePx 宽度
     * @param sizextPx 高度
     * @param resList 传进来的资源 
     * @param color 决定背景颜色的名称
     * @param strokeColor 描边颜色
     */

	public static Bitmap createBitmap(Resources resources, int sizePx,
			int sizextPx, Object[] resList, Object[] color, int strokeColor) {
		Bitmap bm = null;
		// A null list returns null. An empty array gives a blank bitmap, because the drawing loop
		// never runs.
		if (resList == null) {
			return bm;
		}
		int objectSize = resList.length;
		// Only the first three entries are drawn; any further entries are ignored.
		if (objectSize > 3) {
			objectSize = 3;
		}
		// Sizes are taken in dp and converted to pixels by the screen density, then truncated; for
		// example 40 dp at density 2.0 gives 80 px.
		float density = resources.getDisplayMetrics().density;
		int scaledSize = (int) (sizePx * density);
		int scaledHeight = (int) (sizextPx * density);

		int backColor = DEFAULT_COLOR;
		String displayName = "";
		boolean hasBm = false;
		Bitmap icon = null;
		Matrix matrix = null;
		BitmapShader bitmapShader = null;
		float scale;

		RectF rectF_BM = new RectF();
		RectF rectf_SM = new RectF();

		Paint coverPaint = new Paint();
		Paint iconPaint = new Paint();
		Paint paint_LINE = new Paint();
		Paint paint_ADD = new Paint();
		Paint textPaint = new Paint();

		// -1 selects the default, so the colour value -1 itself can't be requested.
		strokeColor = (strokeColor != -1) ? strokeColor : DEFAULT_TEXT_COLOR;
		// With a width of zero, the insets below leave rectf_SM equal to rectF_BM.
		int strokeWidth = 0;
		// 创建位图
		bm = Bitmap.createBitmap(scaledSize, scaledHeight, BITMAP_CONFIG);
		Canvas canvas = new Canvas(bm);
		// 画圆
		paint_ADD.setStyle(Paint.Style.FILL_AND_STROKE);
		paint_ADD.setAntiAlias(true);
		paint_ADD.setColor(DEFAULT_COLOR);
		// 设置文本的殊效
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFFFFFFFF);


		paint_LINE.setStyle(Paint.Style.STROKE);
		paint_LINE.setAntiAlias(true);
		paint_LINE.setColor(strokeColor);
		paint_LINE.setStrokeWidth(strokeWidth);

		coverPaint.setStyle(Paint.Style.STROKE);
		coverPaint.setAntiAlias(true);
		coverPaint.setColor(0x19000000);
		coverPaint.setStrokeWidth(1f);

		float ceneterX = 0;
		float ceneterY = 0;
		// Each circle's box is 3/(n+2) of the canvas in integer arithmetic: one item fills the
		// canvas, two use 3/4 and three use 3/5. For an 80 px canvas with two items, the box is
		// 240/4 = 60 px.
		rectF_BM.set(0, 0, scaledSize*3 / (objectSize + 2), 3
				* scaledHeight / (objectSize + 2));

		float len = (Math
				.min((rectF_BM.height() - strokeWidth - 1f) / 2.0f,
						(rectF_BM.width() - strokeWidth - 1f) / 2.0f));

		rectf_SM.set(rectF_BM);
		rectf_SM.inset(strokeWidth, strokeWidth);

		float h1 = rectf_SM.height() / 2;
		float w1 = rectf_SM.width() / 2;
		// The radius is half the shorter side of the box, so a 60x60 box gives a radius of 30.
		float widthScale = Math.min(h1, w1);
		float radius = widthScale;

		// 拼接效果
		float offset = 0;

		// Horizontal shift between circles, in integer pixels: 2/15 of the width for three items
		// and 1/8 for two. With 80 px and two items, the shift is 10, so the circles sit 10 px
		// left and right of centre.
		if (objectSize == 3) {
			offset = scaledSize*2/15+0;
		}
		if (objectSize == 2) {
			offset = scaledSize/8-0;
		}
		if (objectSize == 1) {
			offset = 0;
		}

		// Reverse order: the last index is drawn first and shifted right, a middle index (only
		// present with three items) is centred, and index 0 is drawn last and shifted left.
		for (int i = objectSize - 1; i >= 0; i--) {
			// The per-entry state is reset here, but backColor is not, so an entry with neither a
			// name nor a colour keeps the previous entry's colour.
			displayName = ""; icon = null; hasBm = false;
			if (resList[i] != null) {
				if (resList[i] instanceof Bitmap) {
					icon = (Bitmap) resList[i];
					hasBm = true;
				} else if (resList[i] instanceof Drawable) {
					icon = drawableToBitmap((Drawable) resList[i]);
					hasBm = true;
				} else if (resList[i] instanceof String) {
					// For strings hasBm stays false, so the later branches fill a coloured circle
					// instead of drawing an image.
					displayName = getFirstLetter((String) resList[i]);
					backColor =  getColorForName( (String) resList[i]);;
					if (TextUtils.isEmpty(displayName)) {
						hasBm = false;
					}
				}
			}
			// A colour entry overrides the colour taken from the name. The colour array needs an
			// entry at every drawn index, and each non-null entry is cast to String.
			if(color!=null&&color[i] != null )
				backColor =  getColorForName( (String) color[i]);;

			if (icon != null) {
				bitmapShader = new BitmapShader(icon, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);

				// Centre-crop scaling: the larger of the two fits is chosen so the image covers
				// the whole box. A 200x100 icon in a 60x60 box has 200*60 > 60*100, so scale =
				// 60/100 = 0.6, giving 120x60; the overflow is clipped by the circle.
				if (icon.getWidth() * rectf_SM.height() > rectf_SM.width()
						* icon.getHeight()) {
					scale = rectf_SM.height() / icon.getHeight();
				} else {
					scale = rectf_SM.width() / icon.getWidth();
				}
				matrix = new Matrix();
				matrix.setScale(scale, scale);
				bitmapShader.setLocalMatrix(matrix);

			}

			// Index 0 is drawn last, on top. It shows either a letter on a filled circle or an
			// image on a filled circle; if it has neither, nothing is drawn for it.
			if (i == 0) {

				ceneterX = scaledSize / 2;
				ceneterY = scaledHeight / 2;
				paint_ADD.setColor(backColor);
				if (!TextUtils.isEmpty(displayName)) {
					canvas.drawCircle(ceneterX - offset, ceneterY, radius,
							paint_ADD);
					// 字体
					textPaint.setTextSize(radius);
					// The text size equals the radius, and the measured glyph height is used to
					// centre the letter vertically.
					Rect textBounds = new Rect();
					textPaint.getTextBounds(displayName, 0, displayName
							.length(), textBounds);
					int text_y = textBounds.height();

					// The baseline is (glyph height + canvas height)/2 - density, which puts the
					// glyph's vertical middle near the canvas centre.
					canvas.drawText(displayName, ceneterX - offset,
							(text_y + scaledHeight) / 2 - density, textPaint);

				} else {
					if (icon != null) {

						// The shader starts at the canvas origin. This translation moves the
						// scaled image so the box is centred, then shifts it left by offset to
						// line it up with the circle.
						matrix.postTranslate(
								(scaledSize - rectf_SM.width()) / 2f - offset,
								(scaledHeight - rectf_SM.height()) / 2f);
						bitmapShader.setLocalMatrix(matrix);
						iconPaint.setShader(bitmapShader);
						// The colour circle is painted under the image, so transparent pixels in
						// the icon show the fill.
						canvas.drawCircle(ceneterX - offset, ceneterY, radius,
								paint_ADD);
						canvas.drawCircle(ceneterX - offset, ceneterY, radius,
								iconPaint);
					}
				}
			} else {
				// The last entry is drawn first, shifted right. An image here gets no fill circle
				// beneath it.
				if (i == objectSize - 1) {
					ceneterX = scaledSize / 2;
					ceneterY = scaledHeight / 2;

					if (hasBm && icon != null) {

						matrix.postTranslate(
								(scaledSize - rectf_SM.width()) / 2f +offset,
								(scaledHeight - rectf_SM.height()) / 2f);
						bitmapShader.setLocalMatrix(matrix);
						iconPaint.setShader(bitmapShader);
						canvas.drawCircle(ceneterX + offset, ceneterY, radius,
								iconPaint);
					} else {
						paint_ADD.setColor(backColor);
						canvas.drawCircle(ceneterX + offset, ceneterY, radius,
								paint_ADD);
					}

				} else {
					// With three items, the middle entry is centred without any shift.
					ceneterX = scaledSize / 2;
					ceneterY = scaledHeight / 2;

					if (hasBm && icon != null) {

						matrix
								.postTranslate((scaledSize
										- rectf_SM.width())
										/ 2f, (scaledHeight - rectf_SM
										.height()) / 2f);
						bitmapShader.setLocalMatrix(matrix);
						iconPaint.setShader(bitmapShader);
						canvas.drawCircle(ceneterX, ceneterY, radius, iconPaint);
					} else {
						paint_ADD.setColor(backColor);
						canvas.drawCircle(ceneterX, ceneterY, radius, paint_ADD);
					}

				}
			}

		}
	    return bm;

	}
	/**
     * 获取颜色，通过名称区间自动设置变色
     *
     * @param displayName
     * @return
     */
    public static int getColorForName(String displayName) {
        // Null or empty names use index 5. Other names use |hashCode| mod 7, so a given name
        // always maps to the same palette colour.
        int index = 5;
        if (!TextUtils.isEmpty(displayName)) {
            index = Math.abs(displayName.hashCode()) % PALETTE.length;

        }
        return index < PALETTE.length ? PALETTE[index] : DEFAULT_COLOR;

    }

    /**
     * The string is trimmed and its first char is kept; only ASCII a-z is uppercased, while digits
     * and other scripts pass through unchanged. Null or blank input gives "".
     */
    private static String getFirstLetter(String last) {
        String displayName;
        if (TextUtils.isEmpty(last)) {
            displayName = "";
        } else {
            last = last.trim();
            if (TextUtils.isEmpty(last)) {
                displayName = "";
            } else {
                displayName = last.substring(0, 1);
                char firstLetter = displayName.charAt(0);
                if ('a' <= firstLetter && firstLetter <= 'z') {
                    displayName = displayName.toUpperCase();
                }
            }
        }
        return displayName;
    }
    
    
    /**
     * A BitmapDrawable returns its own bitmap. For other drawables a bitmap is created and the
     * drawable is drawn into it: 2x2 for a ColorDrawable or a drawable without an intrinsic size,
     * intrinsic size otherwise.
     * Out of memory returns null.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmap = bitmapDrawable.getBitmap();
            } else {
                try {
                    if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                        bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                    } else {
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                    }
                    Canvas canvas = new Canvas(bitmap);
                    // The drawable's bounds are saved and restored, so drawing it here doesn't
                    // change its layout elsewhere.
                    Rect oldBounds = drawable.copyBounds();
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    drawable.setBounds(oldBounds);
                } catch (OutOfMemoryError e) {
                    Log.e("ContactHeaderUtils ", "getBitmapFromDrawable  OutOfMemoryError !");
                }
            }
        }
        return bitmap;
    }


    
  
}
