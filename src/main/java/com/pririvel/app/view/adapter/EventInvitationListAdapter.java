/*
 * Binds a list of EventListVo items to recycled rows whose status badge also covers pending
 * invitations. Each getView reuses or inflates the row and caches its child views in a ViewHolder
 * tag. It then sets the title, price, status badge, creator, day, time, location and card
 * thumbnail from the item at that index. It also attaches a fresh click listener to the row on
 * every bind. Users who left or declined get a toast; anyone else opens EventDetailActivity with
 * the event id.
 */
package com.pririvel.app.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.activity.EventDetailActivity;
import com.pririvel.app.bean.EventListVo;
import com.pririvel.app.enums.EventPayType;
import com.pririvel.app.enums.EventStatus;
import com.pririvel.app.enums.EventUserStatus;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventInvitationListAdapter extends BaseAdapter {
	
	/**
	 * Replaced by the constructor's list, including null, which getCount reports as zero rows.
	 */
	List<EventListVo> data = new ArrayList<EventListVo>();
    LayoutInflater flater;
    
    public EventInvitationListAdapter(Context context,List<EventListVo> data) {
		 this.flater = LayoutInflater.from(context);
		 this.data = data;
	}

	@Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the event id parsed as a long; a null or non-numeric id makes
        // Long.parseLong throw.
        return Long.parseLong(data.get(position).getEventId());
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
    	ViewHolder viewHolder;
        // Inflates and caches child lookups only when there is no row to recycle.
        if (view == null) {
            view = flater.inflate(R.layout.layout_event_invitation_list_content, null);
            viewHolder = new ViewHolder();
            viewHolder.day = (TextView)view.findViewById(R.id.event_invitation_list_day);
            viewHolder.time = (TextView)view.findViewById(R.id.event_invitation_list_time);
            viewHolder.title = (TextView)view.findViewById(R.id.event_invitation_list_title);
            viewHolder.location = (TextView)view.findViewById(R.id.event_invitation_list_location);
            viewHolder.payType = (TextView)view.findViewById(R.id.event_invitation_list_pay_type);
            viewHolder.creator = (TextView)view.findViewById(R.id.event_invitation_list_creator);
            viewHolder.cardImg = (ImageView)view.findViewById(R.id.event_invitation_list_card_img);
            viewHolder.status = (TextView)view.findViewById(R.id.event_invitation_list_status);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        
        // Declared final so the click listener created below can capture it; because a new
        // listener is set on every bind, a recycled row always acts on its current item.
        final EventListVo eventListVo = data.get(index);
        String payType = eventListVo.getPayType();
        String creatorDisplayName = eventListVo.getCreatorDisplayName();
        String eventStatus = eventListVo.getEventStatus();
        String eventUserStatus = eventListVo.getEventUserStatus();
        Long time = eventListVo.getTime();
        String location = eventListVo.getLocation();
        List<String> locationList = eventListVo.getLocationList();
        List<Long> timeList = eventListVo.getTimeList();
        
        viewHolder.title.setText(eventListVo.getEventName());
        // A blank pay type hides the price; otherwise the label is the currency sign plus
        // EventPayType's description, and it is made visible again.
        if (StringUtil.isBlank(payType)) {
        	viewHolder.payType.setVisibility(View.GONE);
		}else{
			viewHolder.payType.setText("￥"+EventPayType.getDescByCode(payType));
			viewHolder.payType.setVisibility(View.VISIBLE);
		}
        // 已定/碰头
        if(eventUserStatus.equals(EventUserStatus.活动已确认.getCode())){
        	// Confirmed events get a red-bordered badge with red text; 碰头中 and 可碰头 share a filled
        	// red badge with white text.
        	viewHolder.status.setText("即将开始");
        	viewHolder.status.setBackgroundResource(R.drawable.rounded_view_red_border_tiny_corner);
        	viewHolder.status.setTextColor(view.getResources().getColor(R.color.common_red));
		}else if (eventUserStatus.equals(EventUserStatus.碰头中.getCode()) || eventUserStatus.equals(EventUserStatus.可碰头.getCode())) {
        	viewHolder.status.setText("进行中");
        	viewHolder.status.setBackgroundResource(R.drawable.rounded_view_red_tiny_corner);
        	viewHolder.status.setTextColor(view.getResources().getColor(R.color.common_text_white));
		}else {
			// 邀请中
			if (eventUserStatus.equals(EventUserStatus.邀请中.getCode())) {
				// A pending invitation gets a black filled badge labelled 新邀请, kept apart from the
				// grey badge used for the remaining statuses.
				viewHolder.status.setText("新邀请");
	        	viewHolder.status.setBackgroundResource(R.drawable.rounded_view_black_tiny_corner);
	        	viewHolder.status.setTextColor(view.getResources().getColor(R.color.common_text_white));
			}else {
				// 待确认
				if (eventUserStatus.equals(EventUserStatus.已报名.getCode())) {
					// 已报名 and 活动完成 get fixed labels; other codes show the enum's description.
					viewHolder.status.setText("待确认");
				}else if(eventUserStatus.equals(EventUserStatus.活动完成.getCode())){
					viewHolder.status.setText("结束");
				}else {
					viewHolder.status.setText(EventUserStatus.getDescByCode(eventUserStatus));
				}
	            viewHolder.status.setBackgroundResource(R.drawable.rounded_view_white_bg_dimgrey_border_tiny_corner);
	            viewHolder.status.setTextColor(view.getResources().getColor(R.color.dimgrey));
			}
		}
        // A creator name over 8 characters shows its first 8 followed by "...", so 12 characters
        // become 8 plus the ellipsis.
        if (creatorDisplayName.length()>8) {
        	viewHolder.creator.setText(creatorDisplayName.substring(0, 8)+"...");
		}else{
			viewHolder.creator.setText(eventListVo.getCreatorDisplayName());
		}
        
        // A fixed location and a non-null time are shown directly, with the time as 24-hour HH:mm.
        if(StringUtil.isNotBlank(location) && (time!=null)){
        	viewHolder.location.setText(location);
        	viewHolder.day.setText(DateUtil.getEventDay(view.getContext(), new Date(time)));
        	viewHolder.time.setText(DateUtil.formatDate(new Date(time), "HH:mm"));
        }else {
        	// The fields are cleared first so a recycled row shows nothing when the event is not
        	// 待确认 or has no candidates.
        	viewHolder.location.setText("");
        	viewHolder.day.setText("");
        	viewHolder.time.setText("");
        	// 约碰中
        	if (eventStatus.equals(EventStatus.待确认.getCode())) {
        		// 地点
        		if (locationList.size()>1) {
					// Two or more candidate locations are prefixed with the voting string and ":
					// "; one candidate is shown alone.
					viewHolder.location.setText(view.getContext().getString(R.string.event_voting_txt)
							+": "+StringUtil.convertListToString(locationList));
				}else if(locationList.size() == 1){
					viewHolder.location.setText(locationList.get(0));
				}
        		// 时间
        		if(timeList.size()>1){
        			// Two or more candidate times show only the voting string in the day field;
        			// exactly one time is shown as a day plus HH:mm.
        			viewHolder.day.setText(view.getContext().getString(R.string.event_voting_txt));
				}else if(timeList.size()==1){
					viewHolder.day.setText(DateUtil.getEventDay(view.getContext(), new Date(timeList.get(0))));
					viewHolder.time.setText(DateUtil.formatDate(new Date(timeList.get(0)), "HH:mm"));
				}
			}
		}
        
        ImageUtil.loadImg(FileAreaEnum.卡片, eventListVo.getCardImgId(),
	            "-2-thumb", viewHolder.cardImg, R.drawable.placeholder_card_thumb);
        viewHolder.cardImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        // The status is read again from the item when the click happens, not from the local copy
        // taken during binding.
        view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 针对已退出或已拒绝的活动，弹出提示
				if (eventListVo.getEventUserStatus().equals(EventUserStatus.已退出.getCode())) {
					// 已退出 and 已拒绝 events show a toast instead of opening the detail screen.
					MsgUtil.showToast(v.getContext(), "您已退出该活动");
				} else if(eventListVo.getEventUserStatus().equals(EventUserStatus.已拒绝.getCode())){
					MsgUtil.showToast(v.getContext(), "您已拒绝该活动");
				} else {
					// Starts EventDetailActivity from the clicked view's context, passing the
					// event id string under the "eventId" extra.
					Intent intent = new Intent();
					intent.setClass(v.getContext(), EventDetailActivity.class);
					intent.putExtra("eventId", eventListVo.getEventId());
					v.getContext().startActivity(intent);
				}
			}
		});	
        return view;
    }
	
    class ViewHolder{
    	TextView day;
    	TextView time;
    	TextView title;
    	TextView location;
    	ImageView cardImg;
    	TextView  creator;
    	TextView  payType;
    	TextView status;
    }
}
