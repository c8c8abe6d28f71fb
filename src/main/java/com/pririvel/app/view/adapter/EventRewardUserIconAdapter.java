/*
 * Shows a list of users as an avatar thumbnail plus display name, one row per UserIconVo. It uses
 * the same recycling pattern as the other adapters. The avatar is loaded through ImageUtil with a
 * head placeholder, and the nickname text is set on every bind.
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

import java.util.ArrayList;
import java.util.List;

public class EventRewardUserIconAdapter extends BaseAdapter {

	List<UserIconVo> data = new ArrayList<UserIconVo>();
	LayoutInflater flater;

	public EventRewardUserIconAdapter(Context context, List<UserIconVo> data) {
		this.flater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the item id.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated only when there is no view to recycle. Otherwise the holder is read back
			// from the tag.
			convertView = this.flater.inflate(R.layout.layout_event_reward_icon_list_content, null);
			viewHolder = new ViewHolder();

			viewHolder.userIcon = (ImageView) convertView.findViewById(R.id.event_reward_icon_list_img);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.event_reward_icon_list_nickname);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both fields are rewritten for every row, so a recycled view shows only the current user.
		UserIconVo vo = data.get(pos);

		// 渲染头像
		ImageUtil.loadImg(FileAreaEnum.用户头像, vo.getIconFileId(), ImageType.缩略图.getCode(), viewHolder.userIcon, R.drawable.placeholder_head);
		// 昵称
		viewHolder.nickname.setText(vo.getDisplayName());
		return convertView;
	}

	/**
	 * Holds the avatar and nickname views of one row.
	 */
	class ViewHolder {
		ImageView userIcon;
		TextView nickname;
	}

}
