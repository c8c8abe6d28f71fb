/*
 * Produces a copy of an image clipped to a chat-bubble outline. getBubbleImageBitmap first draws
 * the bubble drawable onto a blank bitmap the size of the source. It then draws the source with
 * SRC_IN, so only pixels where the bubble is opaque keep image content. getInstance creates one
 * shared instance lazily, and that instance keeps only the application context.
 */
package com.pririvel.app.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 把图片裁成聊天气泡的形状
 */
public class BubbleImageHelper {

    private static BubbleImageHelper instance;

    private Context context;

    private BubbleImageHelper(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public synchronized static BubbleImageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BubbleImageHelper(context);
        }
        return instance;
    }

    /**
     * @param src            原图，可为空
     * @param bubbleResId    气泡背景(.9图)
     * @return 气泡形状的新图，原图为空时返回空
     */
    public Bitmap getBubbleImageBitmap(Bitmap src, int bubbleResId) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        // ARGB_8888 has an alpha channel, so areas outside the bubble stay transparent in the
        // result instead of turning black.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // 先画气泡作为遮罩，再只在气泡不透明处画原图
        Drawable bubble = context.getResources().getDrawable(bubbleResId);
        bubble.setBounds(0, 0, width, height);
        bubble.draw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the source's colour only where the destination, here the bubble just drawn,
        // already has alpha, so the bubble acts purely as a mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawBitmap(src, rect, rect, paint);
        return result;
    }
}
