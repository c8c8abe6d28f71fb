/*
 * TextView that shows text with emoticon names replaced by inline images. insertGif scans the text
 * for names such as f000, looks each one up as a drawable in the app's own package, and lays an
 * ImageSpan sized to the line height over the matched characters.
 */
package com.pririvel.app.chat.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示带表情的文本
 */
public class GifTextView extends TextView {

    /**
     * 表情名(表情文件名去掉扩展名，如 f000)
     */
    private static final Pattern FACE_NAME = Pattern.compile("f\\d{3}");

    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示文本，其中的表情名替换为同名的表情图片
     */
    public void insertGif(String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = FACE_NAME.matcher(text);
        // Each image is scaled to a square of the current line height, so it fits inside one text
        // line.
        int size = getLineHeight();
        while (matcher.find()) {
            int resId = getResources().getIdentifier(matcher.group(), "drawable", getContext().getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so such matches stay as
            // plain text.
            if (resId != 0) {
                Drawable drawable = getResources().getDrawable(resId);
                drawable.setBounds(0, 0, size, size);
                // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge from being absorbed
                // into the image span.
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannable);
    }
}
