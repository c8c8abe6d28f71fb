/*
 * List adapter that shows one thumbnail per event photo. It inflates a row only when no recycled
 * view is offered and caches the row's ImageView in a ViewHolder stored as the view tag. The list
 * is kept as the reference passed in, and a null list shows nothing.
 */
package com.pririvel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pririvel.app.R;
import com.pririvel.app.bean.EventPhotoVo;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.util.ImageUtil;

import java.util.List;

/**
 * 活动照片九宫格
 */
public class EventPhotoAdapter extends BaseAdapter {

    private List<EventPhotoVo> data;
    private LayoutInflater flater;

    public EventPhotoAdapter(Context context, List<EventPhotoVo> data) {
        this.flater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list yields zero items.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are plain positions, so they shift whenever the list changes.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view already carries its ViewHolder as its tag, so id lookups happen only
        // when a row is first inflated.
        if (convertView == null) {
            // parent supplies layout params, but attachToRoot is false because the AdapterView
            // adds the row itself.
            convertView = flater.inflate(R.layout.layout_event_photo_list_content, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.event_photo_list_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 与全屏查看(EventPhotoActivity)使用同一存储区
        ImageUtil.loadImg(FileAreaEnum.用户头像, data.get(pos).getImgId(), ImageType.缩略图.getCode(), viewHolder.photo,
                R.drawable.placeholder_card_thumb);
        return convertView;
    }

    /**
     * Holds the row's image view between binds.
     */
    class ViewHolder {
        ImageView photo;
    }
}
