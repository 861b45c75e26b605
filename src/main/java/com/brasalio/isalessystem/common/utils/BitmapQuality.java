/*
 * Re-encodes a bitmap as JPEG and lowers the quality step by step until the bytes fit the size
 * limit, then decodes those bytes into a new bitmap.
 */
package com.brasalio.isalessystem.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapQuality  {

    /**
     * 压缩图片，使图片大小控制在128KB以内
     */
    public static Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        //判断如果图片大于128K,进行压缩；质量降到0后不再继续
        while (baos.toByteArray().length / 1024 > 128 && options >= 0) {
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
    }

}
