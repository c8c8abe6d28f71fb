/*
 * Shows one round user icon per UserIconVo in a list-style widget, and turns the entry whose user
 * id is "-1" into a count tile for totalUser. Ordinary entries reuse a tagged ViewHolder and show
 * either a bundled drawable or an icon loaded from its file id. The count tile is inflated fresh
 * on every call. The list and the total are both fixed when the adapter is constructed.
 */
package com.pririvel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.bean.UserIconVo;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.view.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class EventDetailUserIconAdapter extends BaseAdapter {
    
    /**
     * The constructor replaces this initial list with its argument, so it may end up null;
     * getCount treats null as empty.
     */
    private List<UserIconVo> data = new ArrayList<UserIconVo>();
    private LayoutInflater flater;
    
    /**
     * The number shown on the "-1" tile; any value above 99 is displayed as "99+".
     */
    private int totalUser;
    
    private String eventId;

    public EventDetailUserIconAdapter(Context context, List<UserIconVo> data, int totalUser){
        flater = LayoutInflater.from(context);
        this.data = data;
        this.totalUser = totalUser;
    }

    @Override
    public int getCount() {
        return data == null?0:data.size();
    }

    @Override
    public Object getItem(int pos) {
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        // Parses the user id as a long, so the "-1" tile gives -1 and a non-numeric id throws
        // NumberFormatException.
        return Long.parseLong(data.get(pos).getUserId());
    }
    
    class ViewHolder {
        ImageView userIcon;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view is reused only if it carries a holder tag; the count tile set below is never
        // tagged here, so a recycled tile is re-inflated instead of being cast.
        if (v == null || v.getTag() == null) {
            v = flater.inflate(R.layout.layout_event_detail_usericon_list_content, null);
            viewHolder = new ViewHolder();
            viewHolder.userIcon = (ImageView) v.findViewById(R.id.event_detail_usericon);
            v.setTag(viewHolder);
        } else {
           viewHolder = (ViewHolder)v.getTag();
        }

        UserIconVo userIconVo = data.get(pos);

        String userId = userIconVo.getUserId();
        int imgResId = userIconVo.getImgResId();
        
        // "-1" marks the trailing "more users" entry
        if (!userId.equals("-1")){
            // An imgResId of 0 means there is no bundled drawable, so the icon is loaded by file
            // id as a thumbnail with the head placeholder.
            if (imgResId != 0) {
                viewHolder.userIcon.setImageResource(imgResId);
            } else{
                ImageUtil.loadImg(FileAreaEnum.用户头像, userIconVo.getIconFileId(), ImageType.缩略图.getCode(), viewHolder.userIcon, R.drawable.placeholder_head);
            }
        }else{
            View userMoreView = flater.inflate(R.layout.layout_event_detail_user_more, null);
            RoundedImageView userCountBg = (RoundedImageView)userMoreView.findViewById(R.id.event_detail_user_more);
            TextView userCountView = (TextView)userMoreView.findViewById(R.id.event_detail_user_count);
            
            // For example, 120 users formats "99+" into the string, while 42 passes the int 42
            // itself.
            if (totalUser > 99){
                userCountView.setText(String.format(v.getContext().getString(R.string.event_detail_user_count), "99+"));
            }else{
                userCountView.setText(String.format(v.getContext().getString(R.string.event_detail_user_count), totalUser));
            }
            
            userCountBg.setBackgroundResource(R.color.white);
            
            // The returned view is the new tile, not the recycled one, so the holder filled above
            // goes unused for this position.
            v = userMoreView;
            
            
        }

        
        return v;
    }
}
