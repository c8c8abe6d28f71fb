/*
 * Shows a list of card usage records, one row per CardHistoryVo, each with the card name,
 * description, formatted use date and card thumbnail.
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
import com.pririvel.app.bean.CardHistoryVo;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**在线名片使用记录类*/
public class UserCardHistoryListAdapter extends BaseAdapter{

	LayoutInflater flater;
    /**
     * Replaced by the constructor argument, which may be null; getCount then reports zero.
     */
    List<CardHistoryVo> data=new ArrayList<CardHistoryVo>();

    public UserCardHistoryListAdapter(Context context,List<CardHistoryVo> data){
        this.flater= LayoutInflater.from(context);
        this.data=data;
    }
    @Override
    public int getCount() {
        return data==null?0:data.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position index rather than the record; getView reads the record from data
        // itself.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup p) {
        ViewHolder viewHolder=null;
        // Inflation and child lookups happen only for a fresh row, and recycled rows reuse the
        // holder from their tag. Inflating with a null parent means the layout params of the XML
        // root are not applied.
        if(v==null){
            v=flater.inflate(R.layout.layout_user_card_history_list_content, null);
            viewHolder=new ViewHolder();
            viewHolder.title = (TextView)v.findViewById(R.id.user_card_history_list_title);
            viewHolder.useDate = (TextView) v.findViewById(R.id.user_card_history_list_date);
            viewHolder.description = (TextView)v.findViewById(R.id.user_card_history_list_description);
            viewHolder.cardImg = (ImageView)v.findViewById(R.id.user_card_history_list_img);
            v.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) v.getTag();
        }
        CardHistoryVo vo=data.get(pos);
        viewHolder.title.setText(vo.getCardName());
        viewHolder.description.setText(vo.getCardDesc());
        viewHolder.useDate.setText("使用日期："+DateUtil.formatDate_YYYY_MM_DD(vo.getUseDate()));
        // The thumbnail is loaded from the card file area using the literal image type string
        // "-2-thumb" rather than an ImageType code.
        ImageUtil.loadImg(FileAreaEnum.卡片, vo.getCardImgId(), "-2-thumb", viewHolder.cardImg, R.drawable.placeholder_card_thumb);
        return v;
    }

    class ViewHolder{
        TextView title;
        TextView useDate;
        TextView description;
        ImageView cardImg;
    }
}
