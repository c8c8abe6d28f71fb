/*
 * Fills a strip of recommended cards in which an entry with cardId "-1" is drawn as a "more" tile
 * instead of a card. getItemViewType separates the two kinds so the list recycles views within
 * each kind. getView then either shows the fixed more image and label, or loads the card thumbnail
 * with a red border when selected. Both kinds inflate the same layout and differ only in which
 * views are shown and what image is set.
 */
package com.pririvel.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.bean.CardInfoVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.view.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class EventRecommendCardListAdapter extends BaseAdapter {

	/**
	 * These values double as indexes into the list's recycler, so they must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	public static final int ITEM_VIEW_TYPE_MORE = 0;
	public static final int ITEM_VIEW_TYPE_CARD = 1;

	List<CardInfoVo> data = new ArrayList<CardInfoVo>();
	LayoutInflater flater;
	Context context;

	public EventRecommendCardListAdapter(Context context, List<CardInfoVo> data) {
		this.flater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public int getItemViewType(int position) {
		// cardId为-1的recommendCard, item view渲染为更多按钮
		return data.get(position).getCardId().equals("-1") ? ITEM_VIEW_TYPE_MORE : ITEM_VIEW_TYPE_CARD;
	}

	@Override
	public int getViewTypeCount() {
		// Two kinds of row: the more tile and the card tile.
		return 2;
	}

	@Override
	public long getItemId(int pos) {
		// Card ids must be numeric strings. The more entry yields id -1.
		return Long.parseLong(data.get(pos).getCardId());
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		CardInfoVo cardInfoVo = data.get(pos);
		ViewHolder viewHolder = null;

		if (convertView == null) {
			// Both view types use this one layout, and the type decides which child views are
			// shown.
			convertView = this.flater.inflate(R.layout.layout_event_recommend_card_list_content, null);
			viewHolder = new ViewHolder();

			viewHolder.cardImg = (RoundedImageView) convertView.findViewById(R.id.event_recommend_card_list_img);
			viewHolder.more = (TextView) convertView.findViewById(R.id.event_recommend_card_list_more);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 渲染 item view
		int viewType = getItemViewType(pos);

		switch (viewType) {
		case ITEM_VIEW_TYPE_MORE:
			// The more tile uses a fixed drawable and shows its label.
			viewHolder.cardImg.setImageResource(R.drawable.icon_card_more_thumb);
			viewHolder.more.setVisibility(View.VISIBLE);
			break;
		case ITEM_VIEW_TYPE_CARD:
			// The label is hidden because a recycled card view may come from the same type pool.
			viewHolder.more.setVisibility(View.GONE);

			// 渲染卡片图片
			ImageUtil.loadImg(FileAreaEnum.卡片, cardInfoVo.getCardImgId(), "-2-thumb", viewHolder.cardImg, R.drawable.placeholder_card_thumb);
			// 增加或减少选中边框
			if (BooleanEnum.是.getCode().equals(cardInfoVo.getIsSelected())) {
				// Selected cards get a 5-pixel red border. Others set the width to 0, clearing any
				// border kept by a recycled view.
				viewHolder.cardImg.setBorderColor(convertView.getResources().getColor(R.color.common_red));
				viewHolder.cardImg.setBorderWidth(5.0f);
			} else {
				viewHolder.cardImg.setBorderWidth(0.0f);
			}
			break;
		}

		return convertView;
	}

	class ViewHolder {
		RoundedImageView cardImg;
		TextView more;
	}
}
