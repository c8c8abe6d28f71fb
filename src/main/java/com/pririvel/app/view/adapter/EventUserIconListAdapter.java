/*
 * Binds the participants of one event, held as UserIconVo entries, to cells that show an avatar, a
 * name, an owner badge and a remove button. A final entry whose user id is "-1" is drawn as an
 * invite button instead, which opens EventInviteActivity with this adapter's event id. When the
 * adapter is built with isCreator true and the event status equals the 待确认 code, cells for other
 * users show a remove button. Confirming a removal calls EventManager.removeEventUser; on a
 * successful ServerResponse the Handler deletes that entry from the shared list and redraws. Cells
 * are recycled through a ViewHolder stored as each view's tag.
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
import com.pririvel.app.activity.EventInviteActivity;
import com.pririvel.app.bean.UserIconVo;
import com.pririvel.app.enums.EventStatus;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.view.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class EventUserIconListAdapter extends BaseAdapter {

	/**
	 * Replaced in the constructor by the caller's list, so a successful removal changes the
	 * caller's list as well.
	 */
	private List<UserIconVo> data = new ArrayList<UserIconVo>();
	
	private LayoutInflater flater;
	
	private String eventStatus;
	
	private String eventId;
	
	private boolean isCreator;
	
	/**
	 * Kept across requests: passed back into showLoadingDialog and hidden again when the server
	 * response reaches the Handler.
	 */
	private Dialog loadingDialog;

	@SuppressWarnings("deprecation")
	public EventUserIconListAdapter(Context context, List<UserIconVo> data, String eventId, String eventStatus, boolean isCreator) {
		this.flater = LayoutInflater.from(context);
		this.data = data;
		this.eventId = eventId;
		this.eventStatus = eventStatus;
		this.isCreator = isCreator;
	}

	/**
	 * A null list counts as empty, so no row is requested and getView never indexes it.
	 */
	public int getCount() {
		return data==null?0:data.size();
	}

	/**
	 * Returns the boxed position, not the UserIconVo at that position.
	 */
	public Object getItem(int pos) {
	 return pos;
	}
	
	/**
	 * 设置ID为主键用户ID
	 */
	public long getItemId(int pos) {
		// The invite entry parses to -1; a user id that is not a decimal number throws
		// NumberFormatException.
		return Long.parseLong(data.get(pos).getUserId());
    }
	
	public View getView(final int pos, View v, ViewGroup p) {
		
		 final ViewHolder viewHolder;
		 if (v == null) {
			 v = flater.inflate(R.layout.layout_event_user_icon_list_content, null);
			 viewHolder = new ViewHolder();
			 
			 viewHolder.nickname = (TextView) v.findViewById(R.id.event_user_icon_list_nickname);
			 viewHolder.icon = (CircleImageView)v.findViewById(R.id.event_user_icon_list_img);
			 viewHolder.remove = (ImageView)v.findViewById(R.id.event_user_remove);
			 viewHolder.owner = (TextView)v.findViewById(R.id.event_user_owner);
			 v.setTag(viewHolder);
		 } 
		 else {
			 viewHolder = (ViewHolder)v.getTag();
		 }

		 // The invite cell needs both the id "-1" and the last position; a "-1" entry anywhere
		 // else is bound as an ordinary user.
		 final String userId = data.get(pos).getUserId();

		 //最后一个邀请好友
		 if(userId.equals("-1") && pos == data.size()-1){

			 viewHolder.icon.setImageResource(R.drawable.icon_friend_add_btn_150_150);
			 v.findViewById(R.id.event_user_invite).setVisibility(View.VISIBLE);
			 viewHolder.icon.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View view) {

					 Intent intent = new Intent(view.getContext(), EventInviteActivity.class);
					 intent.putExtra("eventId", eventId);
					 view.getContext().startActivity(intent);

				 }
			 });

			 viewHolder.nickname.setVisibility(View.GONE);
			 viewHolder.remove.setVisibility(View.GONE);
			 viewHolder.owner.setVisibility(View.GONE);
		 }
		 else {
			 // A recycled view may come from the invite cell, so its invite label, click listener
			 // and clickable state are reset before a user is bound.
			 v.findViewById(R.id.event_user_invite).setVisibility(View.GONE);
			 viewHolder.icon.setOnClickListener(null);
			 viewHolder.icon.setClickable(false);
			 viewHolder.nickname.setVisibility(View.VISIBLE);
			 // The entry at position 0 always gets the owner badge.
			 if(pos == 0) {
				 viewHolder.owner.setVisibility(View.VISIBLE);
			 }
			 else {
				 viewHolder.owner.setVisibility(View.GONE);
			 }

			 // Removal is offered only to the creator while the event is in the 待确认 state; in
			 // every other case the button is hidden below.
			 if(isCreator && EventStatus.待确认.getCode().equals(eventStatus)){
				 // The logged-in user's own cell gets no remove button.
				 if(userId.equals(AccessControlManager.getInstance().getLoginUserId())) {
					 viewHolder.remove.setVisibility(View.GONE);
				 }
				 else {
					 viewHolder.remove.setVisibility(View.VISIBLE);
					 viewHolder.remove.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick(View v) {
							 final Context context = v.getContext();
							 final Dialog dialog = MsgUtil.getAlertDialog(context);
							 MsgUtil.showConfirmDialog(dialog, context, context.getString(R.string.event_remove_user_tip), null,
									 context.getString(R.string.dialog_alert_confirm),
									 context.getString(R.string.dialog_alert_cancel),
									 new View.OnClickListener() {
										 @Override
										 public void onClick(View view) {
											 dialog.dismiss();

											 loadingDialog = MsgUtil.showLoadingDialog(context, context.getString(R.string.loading), loadingDialog);
											 EventManager eventManager = EventManager.getInstance();
											 // The Handler is created on the thread running the
											 // click, so handleMessage runs on that thread's
											 // looper.
											 eventManager.removeEventUser(context, new Handler() {
												 @Override
												 public void handleMessage(Message msg) {
													 MsgUtil.hideLoadingDialog(loadingDialog);
													 ServerResponse response = (ServerResponse)msg.obj;
													 if(response.isSuccess()) {
														 // pos is the position captured when this cell was
														 // bound; notifyDataSetChanged rebinds the visible
														 // cells so their listeners pick up the shifted
														 // positions.
														 data.remove(pos);
														 notifyDataSetChanged();
													 }
													 else {
														 MsgUtil.showToast(context, response.getErrorTip());
													 }
												 }
											 }, 0, userId, eventId);
										 }
									 }, null);
						 }
					 });
				 }
			 }
			 else{
				 viewHolder.remove.setVisibility(View.GONE);
			 }

			 //设置好友头像和名称
			 ImageUtil.loadImg(
					 FileAreaEnum.用户头像,
					 data.get(pos).getIconFileId(),
					 ImageType.缩略图.getCode(),
					 viewHolder.icon,
					 R.drawable.placeholder_head);

			 viewHolder.nickname.setText(data.get(pos).getDisplayName());

		 }
		return v;
	}

	/**
	 * Holds the four child views found once when a cell is inflated, so rebinding a recycled cell
	 * skips findViewById.
	 */
	class ViewHolder {

		CircleImageView icon;
		TextView nickname;
		ImageView remove;
		TextView owner;

    }
	
}
