/*
 * Binds a list of CardInfoVo records to list rows. A row layout is inflated only when no recycled
 * view is passed in, and its child views are cached in a ViewHolder stored as the view's tag, so
 * reused rows skip the lookups. getView fills in the name, description and image, then sets the
 * free badge, the lock icon and a capped owned count from the item's flags.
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

import java.util.ArrayList;
import java.util.List;

public class UserCardListAdapter extends BaseAdapter {
	
	LayoutInflater flater;
	/**
	 * The constructor replaces this empty list with its argument, which may be null; getCount
	 * reports a null list as zero rows.
	 */
	List<CardInfoVo> data =  new ArrayList<CardInfoVo>();
	Context context;
	
	public UserCardListAdapter(Context context,List<CardInfoVo> data) {
		flater = LayoutInflater.from(context);
		this.data = data;
		this.context=context;
	}

	@Override
	public int getCount() {
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the CardInfoVo at that position.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		// The row id is the card id parsed as a long, so a non-numeric id throws
		// NumberFormatException here.
		return Long.parseLong(data.get(pos).getCardId());
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are looked up once and tagged; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = flater.inflate(
					R.layout.layout_user_card_list_content, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.user_card_list_title);
			viewHolder.cardImg = (ImageView) convertView
					.findViewById(R.id.user_card_list_icon);
			viewHolder.description = (TextView) convertView
					.findViewById(R.id.user_card_list_description);
			viewHolder.free = (ImageView) convertView
					.findViewById(R.id.user_card_list_free);
			viewHolder.lock = (ImageView) convertView
					.findViewById(R.id.user_card_list_lock);
			viewHolder.count= (TextView) convertView
					.findViewById(R.id.user_card_list_count);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CardInfoVo cardInfoVo = data.get(pos);
		String isFree = cardInfoVo.getIsFree();
		String isOwn = cardInfoVo.getIsOwn();

		viewHolder.title.setText(cardInfoVo.getCardName());
		viewHolder.description.setText(cardInfoVo.getCardDesc());
		// Loads the card image with the "-2-list" suffix and shows the list placeholder until it
		// arrives.
		ImageUtil.loadImg(FileAreaEnum.卡片, cardInfoVo.getCardImgId(), "-2-list", viewHolder.cardImg, R.drawable.placeholder_card_list);
		
		// equals is called on the item's flag, so getIsFree() must not return null. Both branches
		// set visibility because a recycled row still carries the previous row's state.
		if (isFree.equals(BooleanEnum.是.getCode())) {
			viewHolder.free.setVisibility(View.VISIBLE);
		} else {
			viewHolder.free.setVisibility(View.GONE);
		}

		// Owned cards show a count and hide the lock; cards that are not owned hide the count and
		// show the lock.
		if (isOwn.equals(BooleanEnum.是.getCode())) {
			String cardNumStr = cardInfoVo.getCardNum();
			if (StringUtil.isNotBlank(cardNumStr)) {
				int cardNum = Integer.parseInt(cardNumStr);
				// The count is capped for display: 12 shows "9+", 3 shows "3", and 0 or a negative
				// value shows "0".
				if (cardNum > 9) {
					viewHolder.count.setText("9+");
				} else if(cardNum >0){
					viewHolder.count.setText(cardNum+"");
				}else{
					viewHolder.count.setText("0");
				}
				viewHolder.count.setVisibility(View.VISIBLE);
			} else {
				viewHolder.count.setVisibility(View.GONE);
			}
			viewHolder.lock.setVisibility(View.GONE);
		} else {
			viewHolder.count.setVisibility(View.GONE);
			viewHolder.lock.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		ImageView cardImg;
		TextView description;
		ImageView free;
		ImageView lock;
		TextView count;
	}
}
