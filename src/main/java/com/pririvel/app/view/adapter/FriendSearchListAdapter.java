/*
 * Binds FriendInfoVo search results to rows that show a display name, an avatar and an add button.
 * The button has three states: already a friend (disabled, "added"), another user (enabled, "add")
 * or the logged-in user (disabled, "me"). Pressing the enabled button shows FriendVerifyFragment
 * for that user on the hosting FriendAddActivity. On success the result list is emptied and the
 * activity's clear control is clicked from code.
 */
package com.pririvel.app.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.activity.FriendAddActivity;
import com.pririvel.app.bean.FriendInfoVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.fragment.FriendVerifyFragment;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendSearchListAdapter extends BaseAdapter {


	List<FriendInfoVo> data = new ArrayList<FriendInfoVo>();
	LayoutInflater flater;
	/**
	 * Cast to FriendAddActivity when the add button is pressed, so the adapter must be built with
	 * that activity as its context, or the cast throws ClassCastException.
	 */
	private Context context;
	private Dialog dialog;
	private Dialog loadingDialog;

	public FriendSearchListAdapter(Context context, List<FriendInfoVo> data) {
		this.flater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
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

	public View getView(int pos, View v, ViewGroup p) {
		
		 ViewHolder holder;
		 if (v == null) {
			 v = flater.inflate(R.layout.layout_friend_search_list_content, null);
			 holder = new ViewHolder();

			 holder.displayName = (TextView) v.findViewById(R.id.friend_search_list_display_name);
			 holder.userIcon = (ImageView) v.findViewById(R.id.friend_search_list_user_icon);
			 holder.add = (TextView) v.findViewById(R.id.friend_search_list_add);

			 v.setTag(holder);
		 } 
		 else {
			 holder = (ViewHolder)v.getTag();
		 }

		 //设置好友名称
		final String userId = data.get(pos).getUserId();

		final String displayName = data.get(pos).getDisplayName();

		final String isFriend = data.get(pos).getIsFriend();

		// The friend check comes first, so an entry that is already a friend shows "added" before
		// the self check runs; a null isFriend throws.
		if(isFriend.equals(BooleanEnum.是.getCode())) {
			holder.add.setEnabled(false);
			holder.add.setBackgroundResource(R.color.transparent);
			holder.add.setText(v.getContext().getString(R.string.friend_search_added));
			holder.add.setTextColor(v.getContext().getResources().getColor(R.color.common_text_grey2));
		}
		else if(!userId.equals(AccessControlManager.getInstance().getLoginUserId())){
			holder.add.setEnabled(true);
		    holder.add.setBackgroundResource(R.drawable.rounded_view_red_small_corner);
		    holder.add.setText(v.getContext().getString(R.string.friend_search_add));
		    holder.add.setTextColor(v.getContext().getResources().getColor(R.color.common_text_white));
		}
		else {
			holder.add.setEnabled(false);
			holder.add.setBackgroundResource(R.color.transparent);
			holder.add.setText(v.getContext().getString(R.string.friend_search_me));
			holder.add.setTextColor(v.getContext().getResources().getColor(R.color.common_text_grey2));
		}
		holder.displayName.setText(displayName);

		// Set in every state, but disabled views deliver no clicks, so only the enabled "add"
		// button opens the verify dialog.
		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final FriendAddActivity activity = (FriendAddActivity)context;
				FriendVerifyFragment verifyFragment = new FriendVerifyFragment();
				verifyFragment.setUserId(userId);
				verifyFragment.setOnSuccessListener(new FriendVerifyFragment.OnSuccessListener() {
					@Override
					public void onSuccess() {
						// Clears the caller's list in place, then redraws, so the list shows no
						// rows before the clear control runs.
						data.clear();
						notifyDataSetChanged();
						// performClick runs whatever listener the activity attached to
						// friend_add_clear, synchronously.
						activity.findViewById(R.id.friend_add_clear).performClick();
					}
				});
				// The tag "verifyFragment" names this dialog in the activity's support
				// FragmentManager.
				verifyFragment.show(activity.getSupportFragmentManager(), "verifyFragment");
			}
		});

		ImageUtil.loadImg(
				FileAreaEnum.用户头像,
				data.get(pos).getIconFileId(),
				ImageType.缩略图.getCode(),
				holder.userIcon,
				R.drawable.placeholder_head);

		return v;
	}

	/**
	 * Caches the row's three child views once per inflated row.
	 */
	class ViewHolder {

		TextView displayName;
		ImageView userIcon;
		TextView add;

	}


}
