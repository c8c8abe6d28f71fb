/*
 * Binds a list of FriendInfoVo entries to rows showing a nickname, a last event name, an avatar
 * thumbnail and a friend-type icon. Rows are inflated once and their child views cached in a
 * ViewHolder tag. Each bind then sets the text, the type icon and the avatar from the item at that
 * index.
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
import com.pririvel.app.bean.FriendInfoVo;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.enums.UserFriendType;
import com.pririvel.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class EventInviteUserListAdapter extends BaseAdapter{

	/**
	 * Replaced by the constructor's list, including null, which getCount reports as zero rows.
	 */
	List<FriendInfoVo> data = new ArrayList<FriendInfoVo>();
	LayoutInflater flater;
	
	public EventInviteUserListAdapter(Context context,List<FriendInfoVo> data){
		 this.flater = LayoutInflater.from(context);
		 this.data = data;
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the FriendInfoVo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the user id parsed as a long; Long.parseLong throws for a null or
		// non-numeric id.
		return Long.parseLong(data.get(position).getUserId());
	}

	@Override
	public View getView(int index, View view, ViewGroup group) {
		ViewHolder viewHolder;
        // Inflates and caches child lookups only when no recycled view is passed in; otherwise the
        // tagged holder is reused.
        if (view == null) {
            view = flater.inflate(R.layout.layout_event_invite_user_list_content, null);
            viewHolder = new ViewHolder();
            viewHolder.displayName = (TextView)view.findViewById(R.id.event_invite_user_displayname);
            viewHolder.lastEventName = (TextView)view.findViewById(R.id.event_invite_user_last_event_name);
            viewHolder.iconImg = (ImageView)view.findViewById(R.id.event_invite_user_icon);
            viewHolder.selected = (ImageView)view.findViewById(R.id.event_invite_user_selected);
            viewHolder.typeIcon = (ImageView)view.findViewById(R.id.event_invite_user_type_icon);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        FriendInfoVo friendInfoVo = data.get(index);
        
        // 用户类型图标
        String type = friendInfoVo.getType();
        // The friend type code picks the icon: 好友, 密友 and 黑名单 each map to their own drawable. The
        // type must be non-null, since equals is called on it.
        if (type.equals(UserFriendType.好友.getCode())) {
        	viewHolder.typeIcon.setImageResource(R.drawable.icon_friend_type_good_30_30);
		}else if (type.equals(UserFriendType.密友.getCode())) {
			viewHolder.typeIcon.setImageResource(R.drawable.icon_friend_type_best_30_30);
		}else if (type.equals(UserFriendType.黑名单.getCode())) {
			viewHolder.typeIcon.setImageResource(R.drawable.icon_friend_type_black_30_30);
		}else if (type.equals(UserFriendType.其他.getCode())) {
			// 其他 sets a transparent color resource as the image, so no icon is visible.
			viewHolder.typeIcon.setImageResource(R.color.transparent);
		}
        
        // The name label shows the nickname field, while the second label shows the last event
        // name as given.
        viewHolder.displayName.setText(friendInfoVo.getNickname());
        viewHolder.lastEventName.setText(friendInfoVo.getLastEventName());
        // Loads the avatar thumbnail by icon file id, with placeholder_head as the placeholder.
        ImageUtil.loadImg(FileAreaEnum.用户头像, friendInfoVo.getIconFileId(),
        		ImageType.缩略图.getCode(), viewHolder.iconImg, R.drawable.placeholder_head);
        
        return view;
	}

	class ViewHolder{
		ImageView iconImg;
		TextView displayName;
		TextView lastEventName;
		ImageView typeIcon;
		ImageView selected;
	}
}
