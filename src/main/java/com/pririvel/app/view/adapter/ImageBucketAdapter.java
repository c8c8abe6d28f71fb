/*
 * Album list adapter that binds each bucket's name, image count and cover. setData swaps in a new
 * list and triggers a redraw. getView reuses recycled rows through a ViewHolder kept in the view
 * tag and sets all three widgets on every bind, so no row keeps a previous bucket's values. The
 * cover is the first image, loaded from its local path by Universal Image Loader.
 */
package com.pririvel.app.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pririvel.app.R;
import com.pririvel.app.chat.bean.ImageBucket;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表：封面、相册名、图片数
 */
public class ImageBucketAdapter extends BaseAdapter {

    /**
     * Starts empty rather than null, so the adapter can be attached before setData is called.
     */
    private List<ImageBucket> data = new ArrayList<ImageBucket>();
    private LayoutInflater flater;

    public ImageBucketAdapter(Activity activity) {
        this.flater = LayoutInflater.from(activity);
    }

    public void setData(List<ImageBucket> data) {
        this.data = data;
        // The list is held by reference, so later edits to it appear only after another notify.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // setData may pass null, which reads as an empty list.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = flater.inflate(R.layout.layout_image_bucket_list_content, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.image_bucket_list_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.image_bucket_list_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.image_bucket_list_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageBucket bucket = data.get(pos);
        viewHolder.name.setText(bucket.bucketName);
        // String.valueOf is needed because setText with an int would look up a string resource id.
        viewHolder.count.setText(String.valueOf(bucket.imageList.size()));
        // 封面为相册第一张图片
        if (bucket.imageList.isEmpty()) {
            // Clearing is needed because a recycled row would otherwise still show the cover of
            // the bucket it last displayed.
            viewHolder.cover.setImageDrawable(null);
        } else {
            ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).getImagePath(), viewHolder.cover);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
    }
}
