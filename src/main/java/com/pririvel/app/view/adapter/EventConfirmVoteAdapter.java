/*
 * A single-choice list of vote options, either places or times, with their vote counts. The
 * adapter keeps the current choice in its own fields: the id, text and count, and the ImageView
 * that shows the check mark. The choice starts from the id given to the constructor. If that id is
 * null, row 0 becomes the choice the first time it is bound. Clicking a row moves the mark, and
 * the getters read this state later. The fields are filled only while getView binds rows, so until
 * then the getters return the constructor id and null or zero.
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
import com.pririvel.app.bean.EventDetailVoteVo;
import com.pririvel.app.enums.EventVoteType;
import com.pririvel.app.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventConfirmVoteAdapter extends BaseAdapter {

	List<EventDetailVoteVo> data = new ArrayList<>();

	LayoutInflater flater;

	/**
	 * The mark currently visible. Clicking another row hides it before marking the new one.
	 */
	private ImageView selectedVote;
	private String selectedVoteId;
	private String selectedVoteText;
	private int maxVoteCount;
	private int selectedVoteCount;

	public EventConfirmVoteAdapter(Context context, List<EventDetailVoteVo> data, String selectedVoteId) {
		this.flater = LayoutInflater.from(context);
		this.data = data;
		this.selectedVoteId = selectedVoteId;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = flater.inflate(R.layout.layout_event_confirm_vote_list_content, null);
			viewHolder = new ViewHolder();
			viewHolder.voteText = (TextView) convertView.findViewById(R.id.event_confirm_vote_text);
			viewHolder.voteCount = (TextView) convertView.findViewById(R.id.event_confirm_vote_count);
			viewHolder.selected = (ImageView) convertView.findViewById(R.id.event_confirm_vote_selected);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final EventDetailVoteVo vo = data.get(position);
		final String voteId = vo.getVoteId();
		final String voteTxt = vo.getVoteTxt();
		final String type = vo.getType();
		final int voteCount = vo.getVoteCount();

		// type must not be null. A place is shown as its text. A time is parsed as epoch
		// milliseconds and formatted as "yyyy-MM-dd HH:mm". A type matching neither code leaves
		// the text unchanged.
		if (type.equals(EventVoteType.活动地点.getCode())) {
			viewHolder.voteText.setText(voteTxt);
		} else if (type.equals(EventVoteType.活动时间.getCode())) {
			viewHolder.voteText.setText(DateUtil.formatDate(new Date(Long.parseLong(voteTxt)), "yyyy-MM-dd HH:mm"));
		}

		// maxVoteCount is taken from row 0's count each time that row is bound.
		if (position == 0) {
			this.maxVoteCount = voteCount;
		}
		// Example: the adapter is built with a null id and has rows A (count 5) and B (count 3).
		// Binding row 0 selects A, records count 5 and sets the id. Later binds then go through
		// the id comparison below.
		if (position == 0 && selectedVoteId == null) {
			viewHolder.selected.setVisibility(View.VISIBLE);
			selectedVote = viewHolder.selected;
			selectedVoteId = voteId;
			selectedVoteText = voteTxt;
			selectedVoteCount = voteCount;
		} else if (voteId.equals(selectedVoteId)) {
			viewHolder.selected.setVisibility(View.VISIBLE);
			selectedVote = viewHolder.selected;
			selectedVoteText = voteTxt;
			selectedVoteCount = voteCount;
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so the row's layout does not
			// shift when the selection moves.
			viewHolder.selected.setVisibility(View.INVISIBLE);
		}

		// A final copy, so the click listener can reach this row's holder.
		final ViewHolder holder = viewHolder;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// selectedVote is null until some row has been marked.
				if (selectedVote != null) {
					selectedVote.setVisibility(View.INVISIBLE);
				}
				holder.selected.setVisibility(View.VISIBLE);
				selectedVote = holder.selected;
				selectedVoteId = voteId;
				selectedVoteText = voteTxt;
				selectedVoteCount = voteCount;
			}
		});

		// The count is turned into a string first, because setText(int) would treat the number as
		// a resource id.
		viewHolder.voteCount.setText(voteCount + "");
		return convertView;
	}

	public String getSelectedVoteId() {
		return selectedVoteId;
	}

	public String getSelectedVoteText() {
		return selectedVoteText;
	}

	/**
	 * The count of row 0. It is the largest count only if the list arrives sorted by count,
	 * highest first.
	 */
	public int getMaxVoteCount() {
		return maxVoteCount;
	}

	public int getSelectedVoteCount() {
		return selectedVoteCount;
	}

	class ViewHolder {
		TextView voteText;
		TextView voteCount;
		ImageView selected;
	}
}
