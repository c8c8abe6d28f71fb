/*
 * Gallery whose children are scaled down and faded by their distance from the gallery's center,
 * applied as static transformations when each child is drawn.
 */
package com.pririvel.app.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流：居中的项正常大小，离中心越远缩得越小、越透明
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    /**
     * 离中心一个项宽及以上时的缩放比例和透明度
     */
    private static final float UNSELECTED_SCALE = 0.8f;
    private static final float UNSELECTED_ALPHA = 0.5f;

    public FancyCoverFlow(Context context) {
        super(context);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Without this flag the Gallery would not call getChildStaticTransformation for its
        // children.
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int coverFlowCenter = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int childCenter = child.getLeft() + child.getWidth() / 2;
        // Distance is measured in child widths and capped at 1, and max(1, ...) avoids dividing by
        // zero for a zero-width child. Example: width 200 and 100px off center gives 0.5, so scale
        // 0.9 and alpha 0.75.
        float offset = Math.min(1f, Math.abs(childCenter - coverFlowCenter) / (float) Math.max(1, child.getWidth()));
        float scale = 1f - offset * (1f - UNSELECTED_SCALE);

        // Resets any earlier values before both alpha and matrix are set.
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - offset * (1f - UNSELECTED_ALPHA));
        // Scaling about the child's own center keeps it centered in its slot.
        t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        // Returning true tells the parent to apply this transformation.
        return true;
    }

    public static class LayoutParams extends Gallery.LayoutParams {

        public LayoutParams(int w, int h) {
            super(w, h);
        }
    }
}
