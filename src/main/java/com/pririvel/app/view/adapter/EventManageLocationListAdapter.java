/*
 * Backs the editable list of location vote options. Each entry row shows its text and a delete
 * button. The first row also carries an add button and a description, and these, like the prompt
 * shown when the list is empty, go through popUpLocationAdd to the registered listener. The
 * adapter keeps the caller's list reference and removes from it in place on delete. Adding is left
 * to whoever handles onLocationAdd, who has to add to that same list and refresh the adapter.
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
import com.pririvel.app.util.MsgUtil;

import java.util.ArrayList;
import java.util.List;

public class EventManageLocationListAdapter extends BaseAdapter {

	/**
	 * This initializer is replaced by the constructor argument, which must not be null because
	 * getCount and getView call isEmpty on it without a check.
	 */
	List<EventVoteManageVo> data = new ArrayList<EventVoteManageVo>();
	LayoutInflater flater;

	private Context context;

	private OnLocationAddListener onLocationAddListener;

	public EventManageLocationListAdapter(Context context, List<EventVoteManageVo> data) {
		this.flater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row so getView can draw the clickable prompt: 0 entries
		// gives 1 row, 3 entries give 3 rows.
		return data.isEmpty() ? 1 : data.size();
	}

	@Override
	public Object getItem(int pos) {
		// Hands back the position itself, not the entry, so callers cannot get the vote object
		// through this method.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are inflated once and then recycled. The ViewHolder stored in the tag saves
		// repeating the findViewById lookups on every bind.
		if (convertView == null) {
			convertView = this.flater.inflate(R.layout.layout_event_location_manage_list_content, null);
			viewHolder = new ViewHolder();

			viewHolder.delete = (ImageView) convertView.findViewById(R.id.event_location_delete);
			viewHolder.voteValue = (TextView) convertView.findViewById(R.id.event_location_text);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.event_location_desc);
			viewHolder.add = (ImageView) convertView.findViewById(R.id.event_location_add);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the first row shows the add controls. Other rows use INVISIBLE rather than GONE, so
		// they keep the same space and the text columns stay aligned.
		if (pos == 0) {
			viewHolder.add.setVisibility(View.VISIBLE);
			viewHolder.desc.setVisibility(View.VISIBLE);

			viewHolder.add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popUpLocationAdd();
				}
			});

			viewHolder.desc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popUpLocationAdd();
				}
			});
		} else {
			viewHolder.add.setVisibility(View.INVISIBLE);
			viewHolder.desc.setVisibility(View.INVISIBLE);
		}

		// With an empty list the only row is position 0, so data.get is skipped and a grey prompt
		// with its own add click handler is shown, with no delete button.
		if (data.isEmpty()) {
			viewHolder.voteValue.setText("点击这里输入地址");
			viewHolder.voteValue.setTextColor(convertView.getResources().getColor(R.color.lightgrey));

			viewHolder.voteValue.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popUpLocationAdd();
				}
			});

			viewHolder.delete.setVisibility(View.GONE);
		} else {
			// A recycled view may have held the prompt, so the text colour, click listener and
			// delete visibility are all reset here.
			EventVoteManageVo eventVoteManageVo = data.get(pos);

			viewHolder.voteValue.setText(eventVoteManageVo.getVoteValue());
			viewHolder.voteValue.setTextColor(convertView.getResources().getColor(R.color.black));

			// 设置为null, 禁止再次弹出
			viewHolder.voteValue.setOnClickListener(null);

			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// pos is the position captured when the row was bound. Removing it shifts
					// later entries down, and notifyDataSetChanged rebinds the visible rows so
					// each delete button captures its new position.
					data.remove(pos);
					EventManageLocationListAdapter.this.notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}

	private void popUpLocationAdd() {
		// The alert appears only when the list already holds more than 10 entries. For example,
		// size 11 shows the alert, while size 10 still reaches the listener. With no listener set,
		// the tap does nothing.
		if (data.size() > 10) {
			MsgUtil.showAlertDialog(context, "地点投票项已达上限, 无法添加");
		} else {
			if (onLocationAddListener != null) {
				onLocationAddListener.onLocationAdd();
			}
		}
	}

	/**
	 * One holder is created per inflated row and reused for the life of that view.
	 */
	class ViewHolder {
		ImageView delete;
		TextView voteValue;
		TextView desc;
		ImageView add;
	}

	public interface OnLocationAddListener {
		public void onLocationAdd();
	}

	public OnLocationAddListener getOnLocationAddListener() {
		return onLocationAddListener;
	}

	/**
	 * Until this is set, taps on add, the description or the prompt produce no action unless the
	 * limit alert fires.
	 */
	public void setOnLocationAddListener(OnLocationAddListener onLocationAddListener) {
		this.onLocationAddListener = onLocationAddListener;
	}
}
