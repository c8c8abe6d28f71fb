/*
 * Adapter over ChatHomeVo rows that inflates layout_chat_home_photo_list_content. getView only
 * inflates a row view or reuses a recycled one, and attaches a ViewHolder as the view's tag.
 */
package com.pririvel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.server.bean.ChatHomeVo;

import java.util.ArrayList;
import java.util.List;

public class ChatHomePhotoListAdapter extends BaseAdapter {

	List<ChatHomeVo> data = new ArrayList<>();

	LayoutInflater flater;

	public ChatHomePhotoListAdapter(Context context, List<ChatHomeVo> data) {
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
		// The row id is the event id parsed as a long, and a non-numeric id throws
		// NumberFormatException.
		return Long.parseLong(data.get(position).getEventId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Only a freshly inflated view gets a new holder, while a recycled view keeps the holder
		// it already carries.
		if (convertView == null) {
			convertView = flater.inflate(R.layout.layout_chat_home_photo_list_content, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView photoCount;
		GridView photoGridView;
	}

}
