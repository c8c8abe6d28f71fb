// Stand-in for the app's customised copy of the bigkoo pickerview TimePopupWindow (com.pickerview.TimePopupWindow):
// an hours-and-minutes picker popup built in code (two NumberPickers, cancel and confirm buttons).
package com.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow
{
    public enum Type
    {
        HOURS_MINS
    }

    public interface OnTimeSelectListener
    {
        void onTimeSelect(Date date);
    }

    public interface OnCancelListener
    {
        void onCancel();
    }

    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private OnTimeSelectListener timeSelectListener;
    private OnCancelListener cancelListener;
    private boolean selected;

    public TimePopupWindow(Context context, Type type)
    {
        super(context);

        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(hourPicker);
        pickers.addView(minutePicker);

        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selected = true;
                dismiss();
                if (timeSelectListener != null)
                {
                    calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
                    calendar.set(Calendar.MINUTE, minutePicker.getValue());
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    timeSelectListener.onTimeSelect(calendar.getTime());
                }
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(buttons);
        content.addView(pickers);

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
        // 未点确定就关闭(取消按钮、点外部、返回键)视为取消
        setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                if (!selected && cancelListener != null)
                {
                    cancelListener.onCancel();
                }
            }
        });
    }

    /**
     * 设置初始时间, 选中的时和分写回该日期
     */
    public void setTime(Date date)
    {
        calendar.setTime(date);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener)
    {
        this.timeSelectListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener)
    {
        this.cancelListener = listener;
    }
}
