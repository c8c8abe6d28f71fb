/*
 * Adapter listing users, each as a UserIconVo, with an avatar, a display name and a remove icon.
 * The remove icon is hidden on the row of the user that AccessControlManager reports as logged in.
 * Child views are cached in a ViewHolder kept as the row's tag.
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
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class EventConfirmUserListAdapter extends BaseAdapter {

	List<UserIconVo> data = new ArrayList<>();

	LayoutInflater flater;

	public EventConfirmUserListAdapter(Context context, List<UserIconVo> data) {
		this.flater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the user id parsed as a long, so a non-numeric id throws
		// NumberFormatException.
		return Long.parseLong(data.get(position).getUserId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = flater.inflate(R.layout.layout_event_confirm_user_list_content, null);
			viewHolder = new ViewHolder();
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.event_confirm_user_list_nickname);
			viewHolder.userIcon = (ImageView) convertView.findViewById(R.id.event_confirm_user_list_user_icon);
			viewHolder.remove = (ImageView) convertView.findViewById(R.id.event_confirm_user_list_remove);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UserIconVo vo = data.get(position);
		String userId = vo.getUserId();
		String displayName = vo.getDisplayName();
		String iconFileId = vo.getIconFileId();

		viewHolder.nickname.setText(displayName);

		// userId must not be null. Both branches set the visibility because rows are recycled.
		// Without the VISIBLE branch, a view reused from the logged-in user's row would keep the
		// remove icon hidden.
		if (userId.equals(AccessControlManager.getInstance().getLoginUserId())) {
			viewHolder.remove.setVisibility(View.GONE);
		} else {
			viewHolder.remove.setVisibility(View.VISIBLE);
		}
		// Loads the avatar thumbnail through ImageUtil.loadImg, with placeholder_head as the
		// placeholder.
		ImageUtil.loadImg(FileAreaEnum.用户头像, iconFileId, ImageType.缩略图.getCode(),
				viewHolder.userIcon, R.drawable.placeholder_head);

		return convertView;
	}

	class ViewHolder {
		ImageView userIcon;
		TextView nickname;
		ImageView remove;
	}

}
