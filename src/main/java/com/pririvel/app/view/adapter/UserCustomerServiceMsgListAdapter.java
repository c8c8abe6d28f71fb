/*
 * Shows a customer service message thread as two kinds of rows. Messages flagged as staff replies
 * use the "other" layout, which shows only the text. All other messages use the "me" layout, which
 * adds the logged-in user's avatar and nickname. getItemViewType picks the kind for each position,
 * getViewTypeCount tells the list there are two kinds so a recycled view always matches the kind
 * being bound, and getView dispatches to getMeView or getOtherView.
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
import com.pririvel.app.bean.CustomerServiceMsgVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.dao.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserCustomerServiceMsgListAdapter extends BaseAdapter {
	/**
	 * Android requires view type values to run from 0 to getViewTypeCount() - 1.
	 */
	public static final int VIEW_TYPE_ME = 0;
	public static final int VIEW_TYPE_OTHER = 1;
	
	LayoutInflater flater;
	List<CustomerServiceMsgVo> data = new ArrayList<CustomerServiceMsgVo>();

	public UserCustomerServiceMsgListAdapter(Context context,
			List<CustomerServiceMsgVo> data) {
		flater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		CustomerServiceMsgVo vo = this.data.get(position);
		// equals is called on the constant, so a null staff flag is treated as the user's own
		// message.
		return BooleanEnum.是.getCode().equals(vo.getIsStaffResp())?VIEW_TYPE_OTHER:VIEW_TYPE_ME;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType can return.
		return 2;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		// The row id is the message id parsed as a long; a non-numeric id throws
		// NumberFormatException.
		return Long.parseLong(data.get(pos).getMsgId());
	}
	
	/**
	 * The tag cast is valid because the list hands this method only recycled views of type ME,
	 * which only this method creates.
	 */
	private View getMeView(View convertView, int position) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = flater.inflate(
					R.layout.layout_customer_service_msg_me, null);
			viewHolder.nickname = (TextView) convertView
					.findViewById(R.id.layout_customer_service_msg_me_nickname);
			viewHolder.userImg = (ImageView) convertView
					.findViewById(R.id.layout_customer_service_msg_me_img);
			viewHolder.msgContent = (TextView) convertView
					.findViewById(R.id.layout_customer_service_msg_me_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CustomerServiceMsgVo vo = data.get(position);
		
		// The avatar and nickname come from the logged-in user, not from the message, and they are
		// fetched again for each row that is bound.
		UserInfo loginUser = UserManager.getInstance().queryLoginInfo();
		
		ImageUtil.loadImg(FileAreaEnum.用户头像, loginUser.getUserIcon(), ImageType.缩略图.getCode(), viewHolder.userImg, R.drawable.placeholder_head);
		viewHolder.nickname.setText(loginUser.getNickname());
		viewHolder.msgContent.setText(vo.getMsgValue());
		
		return convertView;
	}

	/**
	 * Holders created here fill only msgContent; nickname and userImg stay null.
	 */
	private View getOtherView(View convertView, int position) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = flater.inflate(
					R.layout.layout_customer_service_msg_other, null);
			viewHolder.msgContent = (TextView) convertView
					.findViewById(R.id.layout_customer_service_msg_other_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CustomerServiceMsgVo vo = data.get(position);
		viewHolder.msgContent.setText(vo.getMsgValue());
		return convertView;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = null;
		int itemViewType = getItemViewType(pos);
        switch (itemViewType) {
        case VIEW_TYPE_ME:
        	view = getMeView(convertView, pos);
            break;
        case VIEW_TYPE_OTHER:
        	view = getOtherView(convertView, pos);
            break;
        // getItemViewType returns only the two handled values, so this branch is not reached; if
        // it were, getView would return null.
        default:
            break;
        }
		
        return view;
	}

	class ViewHolder {
		TextView msgContent;
		TextView nickname;
		ImageView userImg;
	}
}
