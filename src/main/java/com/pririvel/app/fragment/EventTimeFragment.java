/*
 * Lets the user pick a future date and time for an event inside a dialog and reports it to a
 * listener. onCreateView builds a calendar and quick buttons for tomorrow, Friday, Saturday and
 * Sunday. A calendar tap or a quick button picks a day and passes it to showTimePopup, which opens
 * an hour-and-minute picker. On confirmation the day and the chosen time are merged; a past moment
 * is rejected with a toast, and otherwise the dialog closes and OnSaveListener.onSave receives the
 * result. The year label's text also serves as state: the year arrows and the cancel handler parse
 * it to decide which year the calendar shows.
 */
package com.pririvel.app.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pickerview.TimePopupWindow;
import com.pririvel.app.R;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.MsgUtil;
import com.squareup.timessquare.CalendarPickerView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

public class EventTimeFragment extends DialogFragment {
	private static final String TAG = EventTimeFragment.class.getSimpleName();

	/**
	 * Id of an activity view whose height the dialog copies; 0 means there is no such view and the
	 * dialog fills the screen.
	 */
	private int mainLayoutResId = 0;
	/**
	 * May stay null, in which case a confirmed time only closes the dialog.
	 */
	private OnSaveListener onTimeSaveListener;
	
	private TextView year;
	private View yearPrev;
	private View yearNext;
	private TextView tomorrow;
	private TextView friday;
	private TextView saturday;
	private TextView sunday;
	private CalendarPickerView calendar;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View layout = getActivity().getLayoutInflater().inflate(R.layout.layout_event_time_manage, null);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);

		Dialog alertDialog = new Dialog(getActivity());
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(layout);

		Window window = alertDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_black)));

		WindowManager.LayoutParams wlp = window.getAttributes();

		// The view must exist in the hosting activity and already be measured, because its current
		// height becomes the dialog's height; the dialog then sits at the bottom of the screen
		// without dimming what is behind it.
		if(mainLayoutResId != 0) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getActivity().findViewById(mainLayoutResId).getHeight());	
			wlp.gravity = Gravity.BOTTOM;
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		} else {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);	
		}

		window.setAttributes(wlp);

		return alertDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(R.style.DialogAlert, android.R.style.Theme_Holo_Dialog_NoActionBar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_event_time_manage,container, false);

		initView(v);
		initCalendar();
		
		return v;
	}
	
	private void initView(View v) {
		year = (TextView) v.findViewById(R.id.event_time_year);
		yearPrev = v.findViewById(R.id.event_time_year_prev);
		yearNext = v.findViewById(R.id.event_time_year_next);
		tomorrow = (TextView) v.findViewById(R.id.event_time_tommorow);
		friday = (TextView) v.findViewById(R.id.event_time_friday);
		saturday = (TextView) v.findViewById(R.id.event_time_saturday);
		sunday = (TextView) v.findViewById(R.id.event_time_sunday);
		calendar = (CalendarPickerView)v.findViewById(R.id.calendar_view);
		
		// Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting one gives 0 for
		// Sunday through 6 for Saturday. On Thursday (4) the tomorrow button already means Friday,
		// which is why the Friday button is hidden.
		int now = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		if(now == 4) { //周四的时候，周五不显示
			friday.setVisibility(View.GONE);
		} else if(now == 5) { //周五时，周六和周五不显示
			friday.setVisibility(View.GONE);
			saturday.setVisibility(View.GONE);
		} else if(now == 6 || now == 0){//周六和周日都显示为下周
			friday.setText("下周五");
			saturday.setText("下周六");
			sunday.setText("下周日");
		}
	}
	
	private void initCalendar() {
		//当前日期一年以后截止
		Calendar oneYearLater = Calendar.getInstance();
		oneYearLater.add(Calendar.YEAR, 1);
		
		//当前日期
		final Calendar now = Calendar.getInstance();
		
		// The label is the only record of the displayed year; the year arrows and the cancel
		// handler parse it back.
		year.setText("" + Calendar.getInstance().get(Calendar.YEAR));
		// At first only the span from today to one year ahead is selectable.
		calendar.init(now.getTime(), oneYearLater.getTime())
		.inMode(CalendarPickerView.SelectionMode.SINGLE);
		calendar.setOnInvalidDateSelectedListener(
				new CalendarPickerView.OnInvalidDateSelectedListener() {
					@Override
					public void onInvalidDateSelected(Date date) {
					}
				});
		
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date date) {
				
			}
			
			@Override
			public void onDateSelected(final Date date) {
				showTimePopup(date);				
			}
		});
		
		yearPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving to another year replaces the first range with the whole of that year as
				// DateUtil gives it. Past days of the current year then become selectable, but
				// showTimePopup's past check still rejects them.
				int currentYear = Integer.parseInt(year.getText().toString());
				int prevYear = currentYear - 1;
				year.setText(prevYear + "");
				calendar.init(DateUtil.getFirstDayOfYear(prevYear), DateUtil.getLastDayOfYear(prevYear))
				.inMode(CalendarPickerView.SelectionMode.SINGLE);
			}
		});
		
		yearNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentYear = Integer.parseInt(year.getText().toString());
				// Same as the previous-year arrow, one year forward.
				int nextYear = currentYear + 1;
				year.setText(nextYear + "");
				calendar.init(DateUtil.getFirstDayOfYear(nextYear), DateUtil.getLastDayOfYear(nextYear)).inMode(CalendarPickerView.SelectionMode.SINGLE);
			}
		});
		
		tomorrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickQuickTime", "明天");
				
				Calendar tomorrow = Calendar.getInstance();
				tomorrow.add(Calendar.DATE, 1);
				showTimePopup(tomorrow.getTime());
			}
		});
		
		friday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				int nowInt = now.get(Calendar.DAY_OF_WEEK) - 1;
				if(nowInt == 6 || nowInt == 0) { //如果是周六和周日，则为下周
					MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickQuickTime", "下周五");
					Calendar nextFriday = Calendar.getInstance();
					// With weeks starting on Monday, adding a week and then setting Friday lands
					// on next week's Friday. From a Saturday that is six days ahead; from a Sunday
					// it is five days ahead.
					nextFriday.setFirstDayOfWeek(Calendar.MONDAY);
					nextFriday.add(Calendar.WEEK_OF_YEAR, 1);
					nextFriday.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
					showTimePopup(nextFriday.getTime());
					
				} else { //如果是周五以前均为本周
					MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickQuickTime", "本周五");
					Calendar currentFriday = Calendar.getInstance();
					// Sets Friday within the current week as the default Calendar defines it; this
					// branch is used from Monday to Friday.
					currentFriday.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
					showTimePopup(currentFriday.getTime());
				}
			}
		});
		
		saturday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int nowInt = now.get(Calendar.DAY_OF_WEEK) - 1;
				if(nowInt == 6 || nowInt == 0) { //如果是周六和周日，则为下周
					MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickQuickTime", "下周六");
					Calendar nextSaturday = Calendar.getInstance();
					nextSaturday.setFirstDayOfWeek(Calendar.MONDAY);
					nextSaturday.add(Calendar.WEEK_OF_YEAR, 1);
					nextSaturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
					showTimePopup(nextSaturday.getTime());
					
				} else { //如果是周五以前均为本周
					MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickQuickTime", "本周六");
					Calendar currentSaturday = Calendar.getInstance();
					currentSaturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
					showTimePopup(currentSaturday.getTime());
				}
			}
		});
		
		sunday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int nowInt = now.get(Calendar.DAY_OF_WEEK) - 1;
				if(nowInt == 6 || nowInt == 0) { //如果是周六和周日，则为下周
					MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickQuickTime", "下周日");
					Calendar nextSunday = Calendar.getInstance();
					nextSunday.setFirstDayOfWeek(Calendar.MONDAY);
					nextSunday.add(Calendar.WEEK_OF_YEAR, 1);
					nextSunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					showTimePopup(nextSunday.getTime());
					
				} else { //如果是周五以前均为下周
					MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickQuickTime", "本周日");
					Calendar currentSunday = Calendar.getInstance();
					// A Sunday-start week makes the current week begin on the past Sunday, so
					// adding a week and then setting Sunday yields the coming Sunday. On a
					// Wednesday, adding seven days and going back to that week's Sunday gives a
					// day four days ahead.
					currentSunday.setFirstDayOfWeek(Calendar.SUNDAY);
					currentSunday.add(Calendar.WEEK_OF_YEAR, 1);
					currentSunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					showTimePopup(currentSunday.getTime());
				}
			}
		});
	}
	
	private void showTimePopup(final Date date) {
		// Changes the caller's Date in place to 12:00:00 so the time picker opens at noon; these
		// setters use the default time zone.
		date.setHours(12);
		date.setMinutes(0);
		date.setSeconds(0);
		final TimePopupWindow timePopUpWindow = new TimePopupWindow(this.getActivity(), TimePopupWindow.Type.HOURS_MINS);
		timePopUpWindow.setTime(date);
		timePopUpWindow.showAtLocation(calendar, Gravity.BOTTOM, 0, 0);
		timePopUpWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date timeDate) {
				// Only the day of date and the hour and minute of timeDate are kept. Formatting
				// both and parsing the joined string merges them and drops the seconds.
				String d = DateUtil.formatDate(date, "yyyy-MM-dd");
				String t = DateUtil.formatDate(timeDate, "HH:mm");
				
				final Date finalDate = DateUtil.parseDate(d + " " + t, "yyyy-MM-dd HH:mm");
				
				// A moment earlier than now, such as an earlier hour today, keeps the dialog open
				// with a toast so the user can pick again.
				if(finalDate.getTime() < (new Date()).getTime()) {
					MsgUtil.showToast(getActivity(), "您选择的时间已过期");
				} else {
					// Dismissal comes before the callback, so the listener runs after the dialog
					// has been asked to close.
					EventTimeFragment.this.dismiss();
					if(onTimeSaveListener != null) 
						onTimeSaveListener.onSave(finalDate);
				}
				
			}
		});
		
		timePopUpWindow.setOnCancelListener(new TimePopupWindow.OnCancelListener() {
			@Override
			public void onCancel() {
				// Rebuilding the calendar for the displayed year resets it after a cancelled pick.
				// It then spans that whole year rather than the first today-to-one-year range.
				int currentYear = Integer.parseInt(year.getText().toString());
				calendar.init(DateUtil.getFirstDayOfYear(currentYear), DateUtil.getLastDayOfYear(currentYear)).inMode(CalendarPickerView.SelectionMode.SINGLE);
			}
		});
	}

	public int getMainLayoutResId() {
		return mainLayoutResId;
	}

	public void setMainLayoutResId(int mainLayoutResId) {
		this.mainLayoutResId = mainLayoutResId;
	}

	public OnSaveListener getOnTimeSaveListener() {
		return onTimeSaveListener;
	}

	public void setOnTimeSaveListener(OnSaveListener onTimeSaveListener) {
		this.onTimeSaveListener = onTimeSaveListener;
	}
	
	/**
	 * Receives the confirmed date and time, which was not earlier than the moment it was checked.
	 */
	public interface OnSaveListener {
		public abstract void onSave(Date date);
	}
}
