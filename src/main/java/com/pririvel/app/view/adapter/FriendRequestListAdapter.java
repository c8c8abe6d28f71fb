/*
 * Binds FriendRequestVo entries to rows that show the requester's nickname, comment and avatar,
 * plus a status button. The 未处理 status makes that button an active accept action. It calls
 * UserManager.acceptFriend with the logged-in user id and the requester id; on success the Handler
 * marks the entry 已处理 and redraws, and on failure it shows the server's error tip. The 已处理 and 作废
 * statuses show disabled grey labels. Tapping a row opens OtherUserInfoActivity, and adds method
 * "friendRequest" while the request is still unhandled.
 */
package com.pririvel.app.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.activity.OtherUserInfoActivity;
import com.pririvel.app.bean.FriendRequestVo;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.FriendRequestStatus;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestListAdapter extends BaseAdapter {


	List<FriendRequestVo> data = new ArrayList<FriendRequestVo>();
	LayoutInflater flater;
	/**
	 * Reused across accept requests: passed into showLoadingDialog and hidden when the response
	 * arrives.
	 */
	private Dialog loadingDialog;

	public FriendRequestListAdapter(Context context, List<FriendRequestVo> data) {
		this.flater = LayoutInflater.from(context);
		this.data = data;
	}

	public int getCount() {
		return data==null?0:data.size();
	}

	public Object getItem(int pos) {
	 return pos;
	}

	/**
	 * 设置ID为主键用户ID
	 */
	public long getItemId(int pos) {
		// A user id that is not a decimal number throws NumberFormatException.
		return Long.parseLong(data.get(pos).getUserId());
	}

	public View getView(final int pos, View v, ViewGroup p) {
		
		 ViewHolder holder;
		 if (v == null) {
			 v = flater.inflate(R.layout.layout_friend_request_list_content, null);
			 holder = new ViewHolder();

			 holder.nickname = (TextView) v.findViewById(R.id.friend_request_list_nickname);
			 holder.iconImg = (ImageView) v.findViewById(R.id.friend_request_list_user_icon);
			 holder.comment = (TextView) v.findViewById(R.id.friend_request_list_comment);
			 holder.status = (TextView) v.findViewById(R.id.friend_request_list_accept);


			 v.setTag(holder);
		 } 
		 else {
			 holder = (ViewHolder)v.getTag();
		 }

		 //设置好友名称
		final FriendRequestVo vo = data.get(pos);

		// The status is read once per bind; after an acceptance the redraw binds the row again, so
		// the row click sees the new status.
		final String status = vo.getStatus();
		holder.nickname.setText(vo.getNickname());
		holder.comment.setText(vo.getComment());

		// 设置点击事件
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), OtherUserInfoActivity.class);
				intent.putExtra("userId", vo.getUserId());
				// Only an unhandled request adds the method extra; a handled or void request opens
				// the plain profile.
				if(status.equals(FriendRequestStatus.未处理.getCode())) {
					intent.putExtra("method", "friendRequest");
				}
				v.getContext().startActivity(intent);
			}
		});

		// Each branch sets enabled, background, text and color, so a recycled row shows only the
		// state of its current entry; a status matching none of the three codes leaves the button
		// as it was.
		if(status.equals(FriendRequestStatus.未处理.getCode())) {
			holder.status.setEnabled(true);
			holder.status.setBackgroundResource(R.drawable.rounded_view_red_small_corner);
			holder.status.setText(v.getContext().getString(R.string.friend_request_accept));
			holder.status.setTextColor(v.getContext().getResources().getColor(R.color.white));
			holder.status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					UserManager userManager = UserManager.getInstance();
					loadingDialog = MsgUtil.showLoadingDialog(v.getContext(), v.getContext().getString(R.string.loading), loadingDialog);
					userManager.acceptFriend(v.getContext(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							MsgUtil.hideLoadingDialog(loadingDialog);
							ServerResponse response = (ServerResponse)msg.obj;
							if(response.isSuccess()) {
								// vo was read from data at pos, so set(pos, vo) stores the same
								// entry; the status change on it is what the redraw shows.
								vo.setStatus(FriendRequestStatus.已处理.getCode());
								data.set(pos, vo);
								notifyDataSetChanged();
							}
							else {
								MsgUtil.showAlertDialog(v.getContext(), response.getErrorTip());
							}
						}
					}, 0, AccessControlManager.getInstance().getLoginUserId(), vo.getUserId());
				}
			});
		}
		else if(status.equals(FriendRequestStatus.已处理.getCode())) {
			// Disabled views deliver no clicks, so an accept listener left from an earlier bind of
			// this recycled row never fires here.
			holder.status.setEnabled(false);
			holder.status.setBackgroundResource(R.color.transparent);
			holder.status.setText(v.getContext().getString(R.string.friend_request_accepted));
			holder.status.setTextColor(v.getContext().getResources().getColor(R.color.common_text_grey2));
		}
		else if(status.equals(FriendRequestStatus.作废.getCode())) {
			holder.status.setEnabled(false);
			holder.status.setBackgroundResource(R.color.transparent);
			holder.status.setText(v.getContext().getString(R.string.friend_request_refused));
			holder.status.setTextColor(v.getContext().getResources().getColor(R.color.common_text_grey2));
		}

		ImageUtil.loadImg(
				FileAreaEnum.用户头像,
				vo.getIconFileId(),
				ImageType.缩略图.getCode(),
				holder.iconImg,
				R.drawable.placeholder_head);

		return v;
	}

	/**
	 * Caches the row's four child views once per inflated row.
	 */
	class ViewHolder {

		TextView nickname;
		ImageView iconImg;
		TextView comment;
		TextView status;

	}


}
