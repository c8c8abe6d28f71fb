/*
 * Pager adapter that shows one large image per id, loaded from the given storage area. Each page
 * is a fresh ImageView added to the pager on instantiate and removed on destroy, and the view
 * itself serves as the page key. Tapping any page dismisses the dialog fragment that hosts the
 * pager.
 */
package com.pririvel.app.view.adapter;

import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.util.ImageUtil;

import java.util.ArrayList;

/**
 * 全屏看图：每页一张大图，点击关闭
 */
public class ImageFullScreenPageAdapter extends PagerAdapter {

    private ArrayList<String> uuidList;
    private FileAreaEnum area;
    private DialogFragment dialogFragment;

    public ImageFullScreenPageAdapter(ArrayList<String> uuidList, FileAreaEnum area, DialogFragment dialogFragment) {
        this.uuidList = uuidList;
        this.area = area;
        this.dialogFragment = dialogFragment;
    }

    @Override
    public int getCount() {
        // uuidList must be non-null, and its size fixes the page count.
        return uuidList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageUtil.loadImg(area, uuidList.get(position), ImageType.大图.getCode(), imageView, 0);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
            }
        });
        // The view is added at full width and height so FIT_CENTER scales the image within the
        // whole page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the ImageView that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view itself as its key.
        return view == object;
    }
}
