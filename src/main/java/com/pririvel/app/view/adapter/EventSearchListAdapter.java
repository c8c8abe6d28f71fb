/*
 * Shows event search results as a single title line per EventListVo, reusing row views through a
 * one-field holder.
 */
package com.pririvel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.bean.EventListVo;

import java.util.ArrayList;
import java.util.List;

public class EventSearchListAdapter extends BaseAdapter {

	List<EventListVo> data = new ArrayList<EventListVo>();
	LayoutInflater flater;

	public EventSearchListAdapter(Context context, List<EventListVo> data) {
		this.flater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list gives no rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		// Each event id must be a numeric string, because Long.parseLong throws on anything else.
		return Long.parseLong(data.get(pos).getEventId());
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = this.flater.inflate(R.layout.layout_event_search_list_content, null);
			viewHolder = new ViewHolder();

			viewHolder.title = (TextView) convertView.findViewById(R.id.event_search_list_title);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EventListVo eventListVo = data.get(pos);
		// Only the event name is shown. The title is rewritten on every bind, so recycled rows
		// never keep an old title.
		viewHolder.title.setText(eventListVo.getEventName());
		return convertView;
	}

	class ViewHolder {
		TextView title;
	}
}
