/*
 * Binds FriendInfoVo entries to list rows that show a friend's name, level, last event name,
 * avatar and an icon for the friendship type. Tapping a row opens OtherUserInfoActivity with that
 * friend's user id. Rows are recycled through a ViewHolder stored as the view's tag, and each bind
 * rewrites the texts, the click listener and the avatar.
 */
package com.pririvel.app.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.activity.OtherUserInfoActivity;
import com.pririvel.app.bean.FriendInfoVo;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.enums.UserFriendType;
import com.pririvel.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendHomeListAdapter extends BaseAdapter {


	/**
	 * Replaced in the constructor by the caller's list; the adapter reads it on every bind and
	 * keeps no copy.
	 */
	List<FriendInfoVo> data = new ArrayList<FriendInfoVo>();
	LayoutInflater flater;

	public FriendHomeListAdapter(Context context, List<FriendInfoVo> data) {
		this.flater = LayoutInflater.from(context);
		this.data = data;
	}

	public int getCount() {
		return data==null?0:data.size();
	}

	public Object getItem(int pos) {
	 return pos;
	}

	/**
	 * 设置ID为主键用户ID
	 */
	public long getItemId(int pos) {
		// A user id that is not a decimal number throws NumberFormatException.
		return Long.parseLong(data.get(pos).getUserId());
	}

	public View getView(int pos, View v, ViewGroup p) {
		
		 ViewHolder holder;
		 if (v == null) {
			 v = flater.inflate(R.layout.layout_friend_home_list_content, null);
			 holder = new ViewHolder();

			 holder.nickname = (TextView) v.findViewById(R.id.friend_home_list_nickname);
			 holder.lastEventName = (TextView) v.findViewById(R.id.friend_home_list_last_event_name);
			 holder.userIcon = (ImageView) v.findViewById(R.id.friend_home_list_user_icon);
			 holder.level = (TextView) v.findViewById(R.id.friend_home_list_level);
			 holder.typeIcon = (ImageView) v.findViewById(R.id.friend_home_list_type_icon);
			 v.setTag(holder);
		 } 
		 else {
			 holder = (ViewHolder)v.getTag();
		 }

		 //设置好友名称
		 final String userId = data.get(pos).getUserId();
		final String displayName = data.get(pos).getDisplayName();
		String level = data.get(pos).getLevel();
		String lastEventName = data.get(pos).getLastEventName();
		final String type = data.get(pos).getType();

		holder.nickname.setText(displayName);

		holder.level.setText(level);

		holder.lastEventName.setText(lastEventName);

		// The type is compared with the four UserFriendType codes in turn; a type matching none of
		// them leaves typeIcon as it was, and a null type throws.
		if(type.equals(UserFriendType.好友.getCode())) {
			holder.typeIcon.setImageResource(R.drawable.icon_friend_type_good_30_30);
		}
		else if(type.equals(UserFriendType.密友.getCode())) {
			holder.typeIcon.setImageResource(R.drawable.icon_friend_type_best_30_30);
		}
		else if(type.equals(UserFriendType.黑名单.getCode())) {
			holder.typeIcon.setImageResource(R.drawable.icon_friend_type_black_30_30);
		}
		else if(type.equals(UserFriendType.其他.getCode())) {
			// A color resource id passed as the image shows a transparent icon for the 其他 type.
			holder.typeIcon.setImageResource(R.color.transparent);
		}

		// 设置点击事件
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), OtherUserInfoActivity.class);
				intent.putExtra("userId", userId);
				v.getContext().startActivity(intent);
			}
		});

		// Loads the avatar thumbnail by file id from the 用户头像 area, with placeholder_head shown
		// until it arrives.
		ImageUtil.loadImg(
				FileAreaEnum.用户头像,
				data.get(pos).getIconFileId(),
				ImageType.缩略图.getCode(),
				holder.userIcon,
				R.drawable.placeholder_head);

		return v;
	}

	/**
	 * Caches the row's child views once per inflated row so rebinding skips findViewById.
	 */
	class ViewHolder {

		TextView nickname;
		TextView lastEventName;
		TextView level;
		ImageView userIcon;
		ImageView typeIcon;

	}


}
