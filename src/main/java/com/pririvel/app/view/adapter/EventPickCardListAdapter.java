/*
 * Draws a grid of cards to pick from, one per CardInfoVo. Each cell shows a thumbnail, a count
 * badge for owned cards or a lock for unowned ones, a red border when selected, and a free badge.
 * All state comes from flags on the card object, so changing a flag and refreshing the adapter
 * redraws the cell. Every visibility and border setting is written on each bind so recycled cells
 * do not keep a previous card's look.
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
import com.pririvel.app.bean.CardInfoVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.app.view.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class EventPickCardListAdapter extends BaseAdapter {

	List<CardInfoVo> data = new ArrayList<CardInfoVo>();
	LayoutInflater flater;
	Context context;

	public EventPickCardListAdapter(Context context, List<CardInfoVo> data) {
		this.flater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so nothing is drawn.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		// The card id must be a numeric string. Long.parseLong throws on anything else.
		return Long.parseLong(data.get(pos).getCardId());
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// The card is fetched before the recycling branch because every part of the bind below
		// depends on it.
		CardInfoVo cardInfoVo = data.get(pos);
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = this.flater.inflate(R.layout.layout_event_pick_card_list_content, null);
			viewHolder = new ViewHolder();

			viewHolder.main = convertView.findViewById(R.id.event_pick_card_list_main);
			viewHolder.cardImg = (RoundedImageView) convertView.findViewById(R.id.event_pick_card_list_img);

			viewHolder.free = (ImageView) convertView.findViewById(R.id.event_pick_card_list_free);
			viewHolder.lock = (ImageView) convertView.findViewById(R.id.event_pick_card_list_lock);
			viewHolder.count = (TextView) convertView.findViewById(R.id.event_pick_card_list_count);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// isOwn is compared with the receiver on its left below, so it must be non-null. isFree
		// and isSelected are compared the other way round, so null just means no.
		String isFree = cardInfoVo.getIsFree();
		String isOwn = cardInfoVo.getIsOwn();

		// 渲染卡片图片
		ImageUtil.loadImg(FileAreaEnum.卡片, cardInfoVo.getCardImgId(), "-2-thumb", viewHolder.cardImg, R.drawable.placeholder_card_thumb);

		// 1. 拥有(显示数量角标) 2. 非拥有(显示加锁图标)
		if (isOwn.equals(BooleanEnum.是.getCode())) {
			// 设置数量角标
			String cardNumStr = cardInfoVo.getCardNum();
			// Owned cards with a blank count show no badge at all.
			if (StringUtil.isNotBlank(cardNumStr)) {
				// The count must parse as an int, otherwise NumberFormatException is thrown.
				int cardNum = Integer.parseInt(cardNumStr);
				// The badge is capped at two characters: 12 shows "9+", 3 shows "3", and 0 or any
				// negative value shows "0".
				if (cardNum > 9) {
					viewHolder.count.setText("9+");
				} else if (cardNum > 0) {
					viewHolder.count.setText("" + cardNum);
				} else {
					viewHolder.count.setText("0");
				}

				viewHolder.count.setVisibility(View.VISIBLE);
			} else {
				viewHolder.count.setVisibility(View.GONE);
			}

			// Owned cards never show the lock. Unowned cards show the lock and never the count.
			viewHolder.lock.setVisibility(View.GONE);
		} else {
			viewHolder.count.setVisibility(View.GONE);
			viewHolder.lock.setVisibility(View.VISIBLE);
		}

		// 增加或减少选中边框
		if (BooleanEnum.是.getCode().equals(cardInfoVo.getIsSelected())) {
			// A selected card gets a 5-pixel red border. Unselected cards set the width to 0,
			// which also clears a border left on a recycled cell.
			viewHolder.cardImg.setBorderColor(convertView.getResources().getColor(R.color.common_red));
			viewHolder.cardImg.setBorderWidth(5.0f);
		} else {
			viewHolder.cardImg.setBorderWidth(0.0f);
		}

		// FREE角标显示
		if (BooleanEnum.是.getCode().equals(isFree)) {
			// The free badge is shown only when isFree equals the BooleanEnum.是 code.
			viewHolder.free.setVisibility(View.VISIBLE);
		} else {
			viewHolder.free.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the views found at inflation. main is stored but not read in getView.
	 */
	class ViewHolder {
		View main;
		RoundedImageView cardImg;

		ImageView free;
		ImageView lock;
		TextView count;
	}
}
