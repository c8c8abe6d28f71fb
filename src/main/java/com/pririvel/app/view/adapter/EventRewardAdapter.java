/*
 * Lists reward records for an event. Each row shows the user's avatar thumbnail, display name,
 * reward time formatted as hours and minutes, and either the reward item's name or fixed text. The
 * text depends on whether the record's status code matches the RewardStatus.已抽奖 code. Rows are
 * recycled through a ViewHolder, and every field is rewritten on each bind.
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
import com.pririvel.app.bean.EventRewardVo;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.enums.RewardStatus;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class EventRewardAdapter extends BaseAdapter {

	List<EventRewardVo> data = new ArrayList<EventRewardVo>();
	LayoutInflater flater;

	public EventRewardAdapter(Context context, List<EventRewardVo> data) {
		this.flater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		// Ids are simply positions, so they change when the list changes.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = this.flater.inflate(R.layout.layout_event_reward_list_content, null);
			viewHolder = new ViewHolder();

			viewHolder.userIcon = (ImageView) convertView.findViewById(R.id.event_reward_list_user_icon);
			viewHolder.time = (TextView) convertView.findViewById(R.id.event_reward_list_time);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.event_reward_list_user_nickname);
			viewHolder.rewardItemName = (TextView) convertView.findViewById(R.id.event_reward_list_item_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Fetched after the recycling branch. Every view is overwritten below, so nothing from a
		// previous record remains.
		EventRewardVo vo = data.get(pos);
		// The status string decides which text goes in the reward name field.
		String rewardStatus = vo.getRewardStatus();

		// 渲染头像
		ImageUtil.loadImg(FileAreaEnum.用户头像, vo.getIconFileId(), ImageType.缩略图.getCode(), viewHolder.userIcon, R.drawable.placeholder_head);
		// 昵称
		viewHolder.nickname.setText(vo.getDisplayName());
		// 时间
		viewHolder.time.setText(DateUtil.formatDate(vo.getRewardTime(), "HH:mm"));
		// The constant's code is on the left, so a null status falls through to the fixed text
		// instead of throwing.
		if (RewardStatus.已抽奖.getCode().equals(rewardStatus)) {
			// 已抽奖时，显示奖品名
			viewHolder.rewardItemName.setText(vo.getRewardItemName());
		} else {
			// 其他状态时，显示‘未抽奖’
			viewHolder.rewardItemName.setText("未抽奖");
		}
		return convertView;
	}

	/**
	 * Caches the four child views of a reward row so rebinding needs no lookups.
	 */
	class ViewHolder {
		ImageView userIcon;
		TextView time;
		TextView nickname;
		TextView rewardItemName;
	}

}
