/*
 * Image view that wraps every image it is given in a RoundedDrawable and pushes its corner radius,
 * border width and border color onto that drawable. setImageDrawable is the single wrapping point
 * that the resource and URI setters route through, and updateDrawable reapplies the stored
 * settings after each image change or setter call.
 */
package com.pririvel.app.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片，可设边框；图片都包装成 RoundedDrawable
 */
public class RoundedImageView extends ImageView {

    /**
     * 圆角半径(dp)
     */
    private static final float CORNER_RADIUS_DP = 5f;

    private float cornerRadius;
    private float borderWidth;
    private int borderColor;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 5dp converted to pixels: at density 3 the radius is 15px. This runs after the super
        // constructor, so a drawable already present at that point gets the radius too.
        cornerRadius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        updateDrawable();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        updateDrawable();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        updateDrawable();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable == null ? null : RoundedDrawable.fromDrawable(drawable));
        updateDrawable();
    }

    @Override
    public void setImageResource(int resId) {
        setImageDrawable(getResources().getDrawable(resId));
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // The loaded drawable is read back and passed through setImageDrawable so it is wrapped
        // and styled; if loading left no drawable, null clears the image.
        setImageDrawable(getDrawable());
    }

    private void updateDrawable() {
        // The cast holds because setImageDrawable wraps every non-null image; null means there is
        // no image and nothing to update.
        RoundedDrawable drawable = (RoundedDrawable) getDrawable();
        if (drawable != null) {
            drawable.setCornerRadius(cornerRadius);
            drawable.setBorderWidth(borderWidth);
            drawable.setBorderColor(borderColor);
        }
    }
}
