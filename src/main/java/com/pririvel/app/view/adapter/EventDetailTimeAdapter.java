/*
 * Binds an event's candidate times to list rows, each showing the time as "yyyy-MM-dd HH:mm", a
 * vote button, a vote count and a bar sized by that option's share of all votes. The constructor
 * sums the counts into totalVoteCount, which getView divides each row's count by. A tap either
 * records the choice locally, while the user's status is EventUserStatus.邀请中, or sends it through
 * EventManager.vote. In the second case the reply rebuilds the list and total in place. Row
 * colours and the un-voted button look come from each row's card font colour.
 */
package com.pririvel.app.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pririvel.app.R;
import com.pririvel.app.bean.EventDetailTimeVo;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.EventUserStatus;
import com.pririvel.app.enums.EventVoteMode;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.server.bean.EventVoteResult;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.ColorUtil;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.MsgUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventDetailTimeAdapter extends BaseAdapter
{
    /**
     * The caller's list replaces this default. A successful vote reply clears and refills it in
     * place.
     */
    private List<EventDetailTimeVo> data = new ArrayList<EventDetailTimeVo>();
    private LayoutInflater flater;
    private String eventUserStatus;
    private String voteMode;
    private boolean enabled;
    /**
     * Passed back into MsgUtil.showLoadingDialog on each server vote, and hidden by the reply
     * handler.
     */
    private Dialog loadingDialog;
    /**
     * Sum of the vote counts of all rows. It is the divisor for every bar's filled share.
     */
    private int totalVoteCount = 0;

    private EventManager eventManager = EventManager.getInstance();
    /**
     * Buttons switched to the selected look during local selection. In single-choice mode it holds
     * at most one button, which is reset before the next pick.
     */
    private List<ImageView> currentSelectedVote = new ArrayList<ImageView>();

    /**
     * Un-voted button image and background from the card font colour. Each getView call overwrites
     * them, so a tap uses the values of the row bound most recently.
     */
    private int voteImgResId = 0;
    private int voteImgBgResId = 0;

    /**
     * The loop needs a non-null list, because iterating null throws NullPointerException.
     */
    public EventDetailTimeAdapter(Context context, List<EventDetailTimeVo> data, String eventUserStatus, String voteMode, boolean enabled)
    {
        flater = LayoutInflater.from(context);
        this.data = data;
        this.eventUserStatus = eventUserStatus;
        this.voteMode = voteMode;
        for (EventDetailTimeVo eventDetailTimeVo : data)
        {
            totalVoteCount += eventDetailTimeVo.getVoteCount();
        }
        this.enabled = enabled;
    }

    @Override
    public int getCount()
    {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int pos)
    {
        // Returns the position rather than the row object. Rows are read from data by index.
        return pos;
    }

    @Override
    public long getItemId(int pos)
    {
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup p)
    {
        ViewHolder viewHolder = null;
        // Only a freshly inflated row looks up its child views. A recycled row takes its
        // ViewHolder from the tag.
        if (v == null)
        {
            v = flater.inflate(R.layout.layout_event_detail_time_list_content, null);
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) v.findViewById(R.id.event_detail_time_vote_text);
            viewHolder.voteCount = (TextView) v.findViewById(R.id.event_detail_time_vote_count);
            viewHolder.votePercentage = (TextView) v.findViewById(R.id.event_detail_time_vote_percentage);
            viewHolder.votePercentageRest = (TextView) v.findViewById(R.id.event_detail_time_vote_percentage_rest);
            viewHolder.votePercentageView = v.findViewById(R.id.event_detail_time_vote_percentage_view);
            viewHolder.voteImg = (ImageView) v.findViewById(R.id.event_detail_time_vote_img);
            viewHolder.timeIcon = (ImageView) v.findViewById(R.id.event_detail_time_icon);
            v.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) v.getTag();
        }

        final EventDetailTimeVo vo = data.get(pos);
        final String userId = vo.getUserId();
        final String isVote = vo.getIsVote();
        final String cardFontColor = vo.getCardFontColor();
        // If Color.parseColor throws on the colour string, the time and count texts use the black
        // colour resource instead.
        try
        {
            int fontColorInt = Color.parseColor(cardFontColor);
            viewHolder.time.setTextColor(fontColorInt);
            viewHolder.voteCount.setTextColor(fontColorInt);
        }
        catch (Exception e)
        {
            viewHolder.time.setTextColor(v.getContext().getResources().getColor(R.color.black));
            viewHolder.voteCount.setTextColor(v.getContext().getResources().getColor(R.color.black));
        }
        // A dark font colour picks black icons and a black-bordered button, and a light one picks
        // white. A colour matching neither test falls back to black.
        if (ColorUtil.isDeepSeries(cardFontColor))
        {
            viewHolder.timeIcon.setImageResource(R.drawable.icon_card_timer_black);
            voteImgResId = R.drawable.icon_hand_black;
            voteImgBgResId = R.drawable.rounded_view_black_border_small_corner;
        }
        else if (ColorUtil.isLightSeries(cardFontColor))
        {
            viewHolder.timeIcon.setImageResource(R.drawable.icon_card_timer_white);
            voteImgResId = R.drawable.icon_hand_white;
            voteImgBgResId = R.drawable.rounded_view_white_border_small_corner;
        }
        else
        {
            // TODO deal 默认
            viewHolder.timeIcon.setImageResource(R.drawable.icon_card_timer_black);
            voteImgResId = R.drawable.icon_hand_black;
            voteImgBgResId = R.drawable.rounded_view_black_border_small_corner;
        }
        // The timer icon appears only on the first row. INVISIBLE keeps its space so the texts of
        // all rows stay aligned.
        if (pos == 0)
        {
            viewHolder.timeIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.timeIcon.setVisibility(View.INVISIBLE);
        }
        // Voting controls are shown only when two or more times are offered.
        if (data.size() > 1)
        {
            viewHolder.voteImg.setVisibility(View.VISIBLE);
            v.findViewById(R.id.event_detail_time_vote_word).setVisibility(View.VISIBLE);
            viewHolder.voteCount.setVisibility(View.VISIBLE);
            viewHolder.votePercentageView.setVisibility(View.VISIBLE);
            viewHolder.voteCount.setText(vo.getVoteCount() + "");

            LinearLayout.LayoutParams votePercentageParams = (LinearLayout.LayoutParams) viewHolder.votePercentage.getLayoutParams();
            // The filled part and the remainder share the bar by layout weight. Example: counts 1,
            // 1 and 2 give a total of 4. The third row gets weights 0.5 and 0.5, and each of the
            // others gets 0.25 and 0.75. A total of 0 gives weights 0 and 1, an empty bar.
            if (totalVoteCount == 0)
            {
                votePercentageParams.weight = 0;
            }
            else
            {
                votePercentageParams.weight = (float) vo.getVoteCount() / totalVoteCount;
            }
            viewHolder.votePercentage.setLayoutParams(votePercentageParams);

            LinearLayout.LayoutParams votePercentageRestParams = (LinearLayout.LayoutParams) viewHolder.votePercentageRest.getLayoutParams();
            if (totalVoteCount == 0)
            {
                votePercentageRestParams.weight = 1;
            }
            else
            {
                votePercentageRestParams.weight = 1 - (float) vo.getVoteCount() / totalVoteCount;
            }
            viewHolder.votePercentageRest.setLayoutParams(votePercentageRestParams);

            // isVote must be non-null. A voted row is drawn as a white hand on red. An un-voted
            // row also drops any selected tag that a recycled button carried.
            if (isVote.equals(BooleanEnum.是.getCode()))
            {
                viewHolder.voteImg.setImageResource(R.drawable.icon_hand_white);
                viewHolder.voteImg.setBackgroundResource(R.drawable.rounded_view_red_small_corner);
            }
            else
            {
                viewHolder.voteImg.setImageResource(voteImgResId);
                viewHolder.voteImg.setBackgroundResource(voteImgBgResId);
                viewHolder.voteImg.setTag(null);
            }
            // Rebinding replaces the listener, so it always captures the row object currently at
            // this position.
            viewHolder.voteImg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Taps have no effect when the adapter was built with enabled false.
                    if (enabled)
                    {
                        // eventUserStatus is read at tap time, so setEventUserStatus changes which
                        // path the next tap takes without a rebind.
                        if (eventUserStatus.equals(EventUserStatus.邀请中.getCode()))
                        {
                            //TODO 多人投票，只要是已投状态或者是刚选择了常量，就改为未投
                            ImageView voteImg = (ImageView) v;
                            // Single-choice: the previous pick's button goes back to the un-voted
                            // look and is forgotten.
                            if (voteMode.equals(EventVoteMode.单选.getCode()) && currentSelectedVote.size() == 1)
                            {
                                currentSelectedVote.get(0).setImageResource(voteImgResId);
                                currentSelectedVote.get(0).setBackgroundResource(voteImgBgResId);
                                currentSelectedVote.clear();
                            }

                            // 未投的项或非多选模式：选中；多选模式下已投的项：取消
                            if (!vo.getIsVote().equals(BooleanEnum.是.getCode()) && !"selected".equals(voteImg.getTag())
                                    || !voteMode.equals(EventVoteMode.多选.getCode()))
                            {
                                /**
                                 * 单选时先把其他项标记为未选
                                 */
                                if (voteMode.equals(EventVoteMode.单选.getCode()))
                                {
                                    // Every row loses its voted flag and a redraw is requested.
                                    // The tapped row is marked voted right after, leaving it as
                                    // the only voted row.
                                    for (EventDetailTimeVo vo : data)
                                    {
                                        if (vo.getIsVote().equals(BooleanEnum.是.getCode()))
                                        {
                                            vo.setIsVote(BooleanEnum.否.getCode());
                                        }
                                    }
                                    notifyDataSetChanged();
                                }
                                // Reached outside EventVoteMode.多选 on every tap, or in
                                // multi-choice when the row is neither voted nor tagged selected,
                                // because && binds tighter than ||. Only multi-choice can
                                // deselect.
                                voteImg.setTag("selected");
                                voteImg.setImageResource(R.drawable.icon_hand_white);
                                voteImg.setBackgroundResource(R.drawable.rounded_view_red_small_corner);
                                vo.setIsVote(BooleanEnum.是.getCode());
                                currentSelectedVote.add(voteImg);
                            }
                            else
                            {
                                // Multi-choice deselect: the un-voted look returns and the button
                                // leaves currentSelectedVote.
                                voteImg.setImageResource(voteImgResId);
                                voteImg.setBackgroundResource(voteImgBgResId);
                                voteImg.setTag(null);
                                vo.setIsVote(BooleanEnum.否.getCode());
                                currentSelectedVote.remove(voteImg);
                            }
                            // Stores the same, already changed object back at its index.
                            data.set(pos, vo);
                        }
                        else
                        {

                            // Any status other than EventUserStatus.邀请中 votes on the server, with
                            // a loading dialog shown meanwhile.
                            loadingDialog = MsgUtil.showLoadingDialog(v.getContext(), v.getContext().getString(R.string.loading), loadingDialog);
                            // The Handler belongs to the tapping thread, so the reply can touch
                            // views. 1, the user id, the event id and the vote id follow it as
                            // arguments to EventManager.vote.
                            eventManager.vote(v.getContext(), new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    MsgUtil.hideLoadingDialog(loadingDialog);
                                    ServerResponse response = (ServerResponse) msg.obj;
                                    if (response.isSuccess())
                                    {
                                        // The success body is a JSON array of EventVoteResult. The
                                        // list is emptied and refilled in place, and each row
                                        // keeps the tapped row's user id and font colour.
                                        JSONArray array = response.getBody(JSONArray.class);
                                        data.clear();
                                        // This local total shadows the field and is saved through
                                        // setTotalVoteCount once all counts are added. Example:
                                        // counts 4 and 3 give 7.
                                        int totalVoteCount = 0;
                                        for (int i = 0; i < array.size(); i++)
                                        {
                                            EventVoteResult result = array.getObject(i, EventVoteResult.class);
                                            EventDetailTimeVo vo = new EventDetailTimeVo();
                                            vo.setEventId(result.getEventId());
                                            vo.setIsVote(result.getCurrentUserSelect());
                                            vo.setUserId(userId);
                                            // voteValue must be a decimal string of epoch
                                            // milliseconds; otherwise Long.parseLong throws
                                            // NumberFormatException.
                                            vo.setTime(Long.parseLong(result.getVoteValue()));
                                            vo.setVoteCount(result.getVoteCount());
                                            vo.setVoteId(result.getId());
                                            vo.setCardFontColor(cardFontColor);
                                            data.add(vo);

                                            totalVoteCount += result.getVoteCount();
                                        }
                                        setTotalVoteCount(totalVoteCount);
                                        notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        // On failure the data stays as it was and the server's
                                        // error tip is shown.
                                        MsgUtil.showAlertDialog(v.getContext(), response.getErrorTip());
                                    }
                                }
                            }, 1, userId, vo.getEventId(), vo.getVoteId());
                        }
                    }

                }
            });
        }
        else if (data.size() == 1)
        {
            // 只有一个选项时隐藏投票控件
            viewHolder.voteImg.setVisibility(View.GONE);
            v.findViewById(R.id.event_detail_time_vote_word).setVisibility(View.GONE);
            viewHolder.voteCount.setVisibility(View.GONE);
            viewHolder.votePercentageView.setVisibility(View.GONE);
        }
        // getTime is treated as epoch milliseconds and formatted as, for example, "2021-03-05
        // 14:30" in the device's default time zone.
        viewHolder.time.setText(DateUtil.formatDate(new Date(vo.getTime()), "yyyy-MM-dd HH:mm"));
        return v;
    }

    /**
     * Caches the row's child views so that lookups happen only at inflation.
     */
    class ViewHolder
    {
        TextView time;
        ImageView voteImg;
        ImageView timeIcon;
        TextView voteCount;
        View votePercentageView;
        TextView votePercentage;
        TextView votePercentageRest;
    }

    public int getTotalVoteCount()
    {
        return totalVoteCount;
    }

    /**
     * Only stores the value. notifyDataSetChanged is needed before the bars reflect it.
     */
    public void setTotalVoteCount(int totalVoteCount)
    {
        this.totalVoteCount = totalVoteCount;
    }

    public String getEventUserStatus()
    {
        return eventUserStatus;
    }

    /**
     * Changes only the path taken by later taps. No redraw is triggered.
     */
    public void setEventUserStatus(String eventUserStatus)
    {
        this.eventUserStatus = eventUserStatus;
    }

    public List<ImageView> getCurrentSelectedVote()
    {
        return currentSelectedVote;
    }

    /**
     * Replaces the list that taps read, add to and clear. It must be non-null whenever a tap can
     * occur.
     */
    public void setCurrentSelectedVote(List<ImageView> currentSelectedVote)
    {
        this.currentSelectedVote = currentSelectedVote;
    }
}
