/*
 * Decodes an image file at reduced size in two passes. The first pass reads only the dimensions,
 * and the second decodes the pixels with a power-of-two sample size chosen from those dimensions.
 */
package com.pririvel.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具类
 */
public class BitmapUtils {
    /**
     * 按要求的宽高缩小采样解码图片文件, 宽高不小于要求值
     */
    public static Bitmap scaleFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles the sample size while the next halving still meets both targets. For
            // example, 4000x3000 with targets 1000x750 goes to 2, then 4, and stops before 8
            // because 500 < 1000. Non-positive targets keep 1, so the image decodes at full size.
            while (options.outWidth / (inSampleSize * 2) >= reqWidth
                    && options.outHeight / (inSampleSize * 2) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
