/*
 * Static helpers that encode a Bitmap to a JPEG file or PNG byte array and decode a drawable
 * resource; each catches exceptions and reports failure as false or null instead of throwing.
 */
package com.belromex.call.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

	public static boolean saveJpeg(File file, Bitmap bitmap) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 is the highest JPEG setting; the stream closes through
			// try-with-resources even when compress fails.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static byte[] toPngBytes(Bitmap btm) {
		if (btm != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				btm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				return baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached for a null bitmap or when compression throws.
		return null;
	}

	/**
	 * 读取资源文件
	 */
	public static Bitmap decodeResource(Context context, int id) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null if decoding threw.
		return bitmap;
	}

}
