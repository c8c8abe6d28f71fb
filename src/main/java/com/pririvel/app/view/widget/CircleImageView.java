/*
 * ImageView that replaces normal drawing with a circle filled by a bitmap shader of the current
 * drawable. The shader is rebuilt only when the drawable, or the bitmap inside a BitmapDrawable,
 * changes. Each draw recomputes a matrix that scales the bitmap to cover the view and centers it,
 * then paints a circle whose radius is half the shorter side.
 */
package com.pririvel.app.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像)，图片居中裁剪
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private Drawable shaderDrawable;
    private Bitmap bitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn before layout or without a drawable. super.onDraw is never called, so
        // the scale type has no effect.
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        // 同一个 BitmapDrawable 可能换了位图(setImageBitmap)
        if (drawable != shaderDrawable
                || (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != bitmap)) {
            shaderDrawable = drawable;
            // A non-bitmap drawable is rasterized once here and reused after later size changes,
            // resized only by the matrix.
            bitmap = toBitmap(drawable, width, height);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // Taking the larger ratio makes the bitmap cover the view. For a 100x100 view and a
        // 200x100 bitmap, the scale is 1, the x shift is -50, and the middle 100 columns show.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        paint.getShader().setLocalMatrix(shaderMatrix);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
    }

    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is used directly, not copied.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a ColorDrawable, fall back to the view
        // size.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
