/*
 * Binds card purchase history records to list rows showing the card name, purchase count,
 * completion time, amount and thumbnail. New rows are inflated once and their views cached in a
 * tagged ViewHolder that later calls reuse.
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
import com.pririvel.app.bean.CardPurchaseHistoryVo;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.ImageUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class UserCardPurchaseHistoryListAdapter extends BaseAdapter {
	LayoutInflater flater;
	List<CardPurchaseHistoryVo> data = new ArrayList<CardPurchaseHistoryVo>();

	public UserCardPurchaseHistoryListAdapter(Context context,
			List<CardPurchaseHistoryVo> data) {
		flater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		// Unlike getItem, which returns the position, the id is also just the position, so ids are
		// not stable across data changes.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = flater.inflate(
					R.layout.layout_user_card_purchase_history_list_content,
					null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.user_card_purchase_history_list_title);
			viewHolder.buyDate = (TextView) convertView
					.findViewById(R.id.user_card_purchase_history_list_date);
			viewHolder.count = (TextView) convertView
					.findViewById(R.id.user_card_purchase_history_list_count);
			viewHolder.amount = (TextView) convertView
					.findViewById(R.id.user_card_purchase_history_list_amount);
			viewHolder.cardImg = (ImageView) convertView
					.findViewById(R.id.user_card_purchase_history_list_img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CardPurchaseHistoryVo vo = data.get(pos);
		viewHolder.title.setText(vo.getCardName());
		// The purchase count is inserted into a format template from string resources.
		viewHolder.count.setText(String.format(convertView.getContext().getString(R.string.card_purchase_count), vo.getCardNum()));
		viewHolder.buyDate.setText(DateUtil.formatDate(vo.getFinishTime(),"yyyy-MM-dd HH:mm:ss"));
		// The amount is divided by 100 and cut to two decimals with RoundingMode.DOWN, then passed
		// as a Double to the amount template; for example, 1999 becomes 19.99.
		viewHolder.amount.setText(String.format(convertView.getContext().getString(R.string.card_purchase_amount), Double.valueOf(new BigDecimal(vo.getAmount()).divide(new BigDecimal(100)).setScale(2,RoundingMode.DOWN).doubleValue())));
		// The thumbnail uses the "-2-thumb" suffix and its own placeholder.
		ImageUtil.loadImg(FileAreaEnum.卡片, vo.getImgId(), "-2-thumb", viewHolder.cardImg, R.drawable.placeholder_card_thumb);
		
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView buyDate;
		TextView count;
		TextView amount;
		ImageView cardImg;
	}
}
