/*
 * Adapter for the chat-home list over ChatHomeVo rows. It inflates layout_chat_home_list_content
 * and caches the row's child views in a ViewHolder stored as the view's tag. Each bound row shows
 * the event name and the card image for that event.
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
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.server.bean.ChatHomeVo;
import com.pririvel.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatHomeListAdapter extends BaseAdapter {

	List<ChatHomeVo> data = new ArrayList<>();

	LayoutInflater flater;

	/**
	 * The caller's list is kept by reference, so changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	public ChatHomeListAdapter(Context context, List<ChatHomeVo> data) {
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

	/**
	 * The row id is the event id parsed as a long, so a non-numeric id throws
	 * NumberFormatException.
	 */
	@Override
	public long getItemId(int position) {
		return Long.parseLong(data.get(position).getEventId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A view is inflated and looked up only when no recycled view is offered. Otherwise the
		// holder is read back from the tag.
		if (convertView == null) {
			convertView = flater.inflate(R.layout.layout_chat_home_list_content, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.chat_home_list_title);
			viewHolder.notify = (ImageView) convertView.findViewById(R.id.chat_home_list_notify);
			viewHolder.lastMsg = (TextView) convertView.findViewById(R.id.chat_home_list_last_msg);
			viewHolder.msgCount = (TextView) convertView.findViewById(R.id.chat_home_list_msg_count);
			viewHolder.eventUserStatus = (TextView) convertView.findViewById(R.id.chat_home_list_user_status);
			viewHolder.cardImg = (ImageView) convertView.findViewById(R.id.chat_home_list_card_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ChatHomeVo chatHomeVo = data.get(position);
		viewHolder.title.setText(chatHomeVo.getEventName());
		// Loads the card thumbnail through ImageUtil.loadImg, with placeholder_card_list as the
		// placeholder.
		ImageUtil.loadImg(FileAreaEnum.卡片, chatHomeVo.getCardImgId(), ImageType.缩略图.getCode(),
				viewHolder.cardImg, R.drawable.placeholder_card_list);

		return convertView;
	}

	class ViewHolder {
		TextView title;
		ImageView notify;
		TextView lastMsg;
		TextView msgCount;
		TextView eventUserStatus;
		ImageView cardImg;
	}

}
