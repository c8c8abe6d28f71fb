/*
 * Backs the editable list of time vote options and mirrors the location list. When the list is
 * empty a single prompt row opens the add flow. The first row always shows the add controls. Every
 * entry row shows a formatted date and time with a delete button that removes from the caller's
 * list in place. New times come through the onTimeAdd listener, which must add to the same list
 * and refresh the adapter. Each entry's vote value is read as milliseconds since the epoch.
 */
package com.pririvel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.bean.EventVoteManageVo;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.MsgUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventManageTimeListAdapter extends BaseAdapter {

	/**
	 * The constructor overwrites this with the caller's list, which must be non-null because
	 * isEmpty is called on it directly.
	 */
	List<EventVoteManageVo> data = new ArrayList<EventVoteManageVo>();
	LayoutInflater flater;

	private Context context;

	private OnTimeAddListener onTimeAddListener;

	public EventManageTimeListAdapter(Context context, List<EventVoteManageVo> data) {
		this.flater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Reports one placeholder row for an empty list so the prompt can be drawn. Otherwise it
		// reports one row per entry.
		return data.isEmpty() ? 1 : data.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// A recycled view skips inflation, and its holder is read back from the tag.
			convertView = flater.inflate(R.layout.layout_event_time_manage_list_content, null);
			viewHolder = new ViewHolder();

			viewHolder.delete = ((ImageView) convertView.findViewById(R.id.event_time_manage_delete));
			viewHolder.add = (ImageView) convertView.findViewById(R.id.event_time_manage_add);
			viewHolder.voteValue = (TextView) convertView.findViewById(R.id.event_time_manage_time);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.event_time_desc);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The add and description views are hidden with INVISIBLE on rows after the first, so
		// every row keeps the same layout width.
		if (pos == 0) {
			viewHolder.add.setVisibility(View.VISIBLE);
			viewHolder.desc.setVisibility(View.VISIBLE);

			viewHolder.add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popUpTimeAdd();
				}
			});

			viewHolder.desc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popUpTimeAdd();
				}
			});
		} else {
			viewHolder.add.setVisibility(View.INVISIBLE);
			viewHolder.desc.setVisibility(View.INVISIBLE);
		}

		// The empty branch runs only for position 0 and draws grey prompt text that also opens the
		// add flow.
		if (data.isEmpty()) {
			viewHolder.voteValue.setText("点击这里选择时间");
			viewHolder.voteValue.setTextColor(convertView.getResources().getColor(R.color.lightgrey));

			viewHolder.voteValue.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popUpTimeAdd();
				}
			});
			viewHolder.delete.setVisibility(View.GONE);
		} else {
			EventVoteManageVo eventVoteManageVo = data.get(pos);
			// The vote value must be a string of decimal digits holding epoch milliseconds.
			// Long.parseLong throws NumberFormatException otherwise, which would abort the bind.
			Date date = new Date(Long.parseLong(eventVoteManageVo.getVoteValue()));
			// The pattern yields year-month-day, the short weekday name, then 24-hour hours and
			// minutes.
			viewHolder.voteValue.setText(DateUtil.formatDate(date, "yyyy-MM-dd E HH:mm"));
			viewHolder.voteValue.setTextColor(convertView.getResources().getColor(R.color.black));

			// Clears any prompt listener left on a recycled view, so tapping an existing time does
			// not open the add flow.
			viewHolder.voteValue.setOnClickListener(null);
			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time. notifyDataSetChanged then
					// rebinds the visible rows, so the remaining delete buttons pick up their
					// shifted positions.
					data.remove(pos);
					EventManageTimeListAdapter.this.notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}

	private void popUpTimeAdd() {
		// The alert shows only once size exceeds 10. Size 10 still calls the listener, so an
		// eleventh entry can be added.
		if (data.size() > 10) {
			MsgUtil.showAlertDialog(context, "时间投票项已达上限, 无法添加");
		} else {
			if (onTimeAddListener != null) {
				onTimeAddListener.onTimeAdd();
			}
		}
	}

	class ViewHolder {
		ImageView delete;
		ImageView add;
		TextView voteValue;
		TextView desc;
	}

	public interface OnTimeAddListener {
		public void onTimeAdd();
	}

	public OnTimeAddListener getOnTimeAddListener() {
		return onTimeAddListener;
	}

	public void setOnTimeAddListener(OnTimeAddListener onTimeAddListener) {
		this.onTimeAddListener = onTimeAddListener;
	}
}
