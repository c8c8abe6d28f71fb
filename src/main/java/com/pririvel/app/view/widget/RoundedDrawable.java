/*
 * Draws a bitmap stretched to the drawable's bounds and clipped to a rounded rectangle, with an
 * optional stroke border kept inside the edge. The bitmap is painted through a clamped
 * BitmapShader whose local matrix is rebuilt by onBoundsChange, so draw needs only rect, the
 * shared radius and the two paints. fromDrawable turns any Drawable into one: it returns an
 * existing RoundedDrawable as is, reuses a BitmapDrawable's bitmap, or rasterizes anything else.
 * The setters change paint state and call invalidateSelf so the host redraws.
 */
package com.pririvel.app.view.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 圆角(带边框)的位图 Drawable
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap sourceBitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF rect = new RectF();

    private float cornerRadius;
    private float borderWidth;

    public RoundedDrawable(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // CLAMP repeats edge pixels past the bitmap, but the matrix set in onBoundsChange makes
        // the bitmap cover the whole rect, so the clamped area lies outside what draw paints.
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 把任意 Drawable 转成 RoundedDrawable
     */
    static RoundedDrawable fromDrawable(Drawable drawable) {
        if (drawable instanceof RoundedDrawable) {
            return (RoundedDrawable) drawable;
        }
        if (drawable instanceof BitmapDrawable) {
            return new RoundedDrawable(((BitmapDrawable) drawable).getBitmap());
        }
        // Drawables with no intrinsic size, such as a plain color, report -1, so the size is
        // clamped to 1 to give createBitmap a valid 1x1 target; setBounds below also changes the
        // passed drawable's own bounds.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new RoundedDrawable(bitmap);
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidateSelf();
    }

    void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        // Each axis is scaled separately, so aspect ratio is not kept: a 100x50 bitmap in 200x200
        // bounds gets scale 2 by 4, then is moved to the bounds' top-left.
        shaderMatrix.setScale(rect.width() / sourceBitmap.getWidth(), rect.height() / sourceBitmap.getHeight());
        shaderMatrix.postTranslate(rect.left, rect.top);
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bitmapPaint);
        if (borderWidth > 0) {
            // 边框画在图片内侧
            float half = borderWidth / 2;
            // Insetting by half the stroke width keeps the whole stroke inside rect: with width 4
            // the path sits 2px in, and the stroke covers 0 to 4px from the edge.
            RectF borderRect = new RectF(rect.left + half, rect.top + half, rect.right - half, rect.bottom - half);
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return sourceBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return sourceBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the rounded corners leave transparent pixels even when the bitmap is
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
