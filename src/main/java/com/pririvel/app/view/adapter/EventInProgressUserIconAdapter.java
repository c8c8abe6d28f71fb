/*
 * Binds a list of EventUserVo entries to small rows showing a nickname, an avatar thumbnail and a
 * check mark. Rows are inflated once and their child views cached in a ViewHolder tag. Each bind
 * rewrites the nickname, the check mark's visibility and the avatar from the item at that index,
 * so recycled rows carry nothing over.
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
import com.pririvel.app.bean.EventUserVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class EventInProgressUserIconAdapter extends BaseAdapter {
	
	List<EventUserVo> data = new ArrayList<EventUserVo>();
    LayoutInflater flater;
    
    public EventInProgressUserIconAdapter(Context context,List<EventUserVo> data) {
		 this.flater = LayoutInflater.from(context);
		 this.data = data;
	}

	@Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The user id must parse as a long, or Long.parseLong throws NumberFormatException.
        return Long.parseLong(data.get(position).getUserId());
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
    	ViewHolder viewHolder;
        // A null view is inflated and its lookups are cached; otherwise the holder is taken from
        // the recycled view's tag.
        if (view == null) {
            view = flater.inflate(R.layout.layout_event_in_progress_icon_list_content, null);
            viewHolder = new ViewHolder();
            viewHolder.userIcon = (ImageView)view.findViewById(R.id.event_in_progress_icon_list_img);
            viewHolder.nickname = (TextView)view.findViewById(R.id.event_in_progress_icon_list_nickname);
            viewHolder.ok = (ImageView)view.findViewById(R.id.event_in_progress_icon_list_ok);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        EventUserVo vo = data.get(index);
        viewHolder.nickname.setText(vo.getDisplayName());
        // The check mark shows only when the sign flag equals the code of BooleanEnum.是; any other
        // value, null included, hides it.
        if (BooleanEnum.是.getCode().equals(vo.getSignFlag())) {
        	viewHolder.ok.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ok.setVisibility(View.GONE);
		}
        // The avatar thumbnail is loaded with the thumbnail image type code, with placeholder_head
        // as the placeholder.
        ImageUtil.loadImg(FileAreaEnum.用户头像, vo.getIconFileId(),
        		ImageType.缩略图.getCode(), viewHolder.userIcon, R.drawable.placeholder_head);
        return view;
    }
	
    class ViewHolder{
    	ImageView userIcon;
    	TextView nickname;
    	ImageView ok;
    }
}
