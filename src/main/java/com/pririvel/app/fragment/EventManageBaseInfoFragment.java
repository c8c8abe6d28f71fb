/*
 * Edits an event's name and its candidate locations and times, all of which live in the host
 * EventManageActivity rather than in this fragment. initView binds a clickable name label and two
 * lists whose adapters wrap the activity's own location and time lists, so anything added here is
 * what the activity later reads. Adding a location or time opens EventLocationFragment or
 * EventTimeFragment over the event_manage_container area. Their save callbacks append an
 * EventVoteManageVo to the matching list and refresh its adapter. The name is edited through a
 * two-button dialog that writes back to the activity and redraws the label.
 */
package com.pririvel.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.activity.EventManageActivity;
import com.pririvel.app.bean.EventVoteManageVo;
import com.pririvel.app.enums.EventVoteType;
import com.pririvel.app.util.StringUtil;
import com.pririvel.app.view.adapter.EventManageLocationListAdapter;
import com.pririvel.app.view.adapter.EventManageTimeListAdapter;
import com.pririvel.app.view.widget.NonScrollListView;

import java.util.Date;

public class EventManageBaseInfoFragment extends Fragment {

	private static final String TAG = EventManageBaseInfoFragment.class
			.getSimpleName();
	private View rootView;
	/**
	 * Set in onCreateView by casting getActivity(), so this fragment can only be hosted by
	 * EventManageActivity.
	 */
	private EventManageActivity activity;
	private TextView nameView;
	private NonScrollListView locationListView;
	private NonScrollListView timeListView;
	private EventManageLocationListAdapter locationAdapter;
	private EventManageTimeListAdapter timeAdapter;

	public EventManageBaseInfoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_event_manage_base_info,
				container, false);
		activity = (EventManageActivity) getActivity();
		initView(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		rootView = null;
	}

	private void initView(View v) {
		nameView = (TextView) v.findViewById(R.id.event_manage_name);
		nameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEventNameDialog();
			}
		});
		initEventName();

		locationListView = (NonScrollListView) v
				.findViewById(R.id.event_manage_simple_location_list);
		timeListView = (NonScrollListView) v
				.findViewById(R.id.event_manage_simple_time_list);

		// The adapter holds the activity's list itself, so adding to activity.getLocationList()
		// and calling notifyDataSetChanged is enough to show the new row.
		locationAdapter = new EventManageLocationListAdapter(activity,
				activity.getLocationList());
		locationAdapter
				.setOnLocationAddListener(new EventManageLocationListAdapter.OnLocationAddListener() {
					@Override
					public void onLocationAdd() {
						EventLocationFragment eventLocationFragment = new EventLocationFragment();
						// Sizing the dialog to the manage container places it at the bottom over
						// that area instead of full screen.
						eventLocationFragment
								.setMainLayoutResId(R.id.event_manage_container);
						eventLocationFragment
								.setOnLocationSaveListener(new EventLocationFragment.OnSaveListener() {
									@Override
									public void onSave(String location) {
										EventVoteManageVo eventVoteManageVo = new EventVoteManageVo();
										// Each location becomes one vote option typed as a
										// location, with the entered text as its value.
										eventVoteManageVo.setVoteType(EventVoteType.活动地点.getCode());
										eventVoteManageVo.setVoteValue(location);
										activity.getLocationList().add(eventVoteManageVo);
										locationAdapter.notifyDataSetChanged();
									}
								});
						eventLocationFragment.show(
								getFragmentManager(),
								"eventLocationFragment");
					}
				});
		locationListView.setAdapter(locationAdapter);
		locationListView.setFocusable(false);

		timeAdapter = new EventManageTimeListAdapter(activity,
				activity.getTimeList());
		timeAdapter
				.setOnTimeAddListener(new EventManageTimeListAdapter.OnTimeAddListener() {
					@Override
					public void onTimeAdd() {
						EventTimeFragment eventTimeFragment = new EventTimeFragment();
						eventTimeFragment.setMainLayoutResId(R.id.event_manage_container);
						eventTimeFragment
								.setOnTimeSaveListener(new EventTimeFragment.OnSaveListener() {
									@Override
									public void onSave(Date date) {
										EventVoteManageVo eventVoteManageVo = new EventVoteManageVo();
										eventVoteManageVo.setVoteType(EventVoteType.活动时间.getCode());
										// Times are stored as epoch milliseconds in decimal text,
										// so a Date whose getTime() is 1500 is saved as "1500".
										eventVoteManageVo.setVoteValue(date.getTime() + "");
										activity.getTimeList().add(eventVoteManageVo);
										timeAdapter.notifyDataSetChanged();
									}
								});
						eventTimeFragment.show(
								getFragmentManager(), "eventTimeFragment");
					}
				});
		timeListView.setAdapter(timeAdapter);
		timeListView.setFocusable(false);
	}

	private void initEventName() {
		// A blank name shows a prompt in light grey and any other name shows itself in black, so
		// the colour tells a placeholder from real input.
		if (StringUtil.isBlank(activity.getName())) {
			nameView.setText("点击这里输入活动名称");
			nameView.setTextColor(getResources().getColor(R.color.lightgrey));
		} else {
			nameView.setText(activity.getName());
			nameView.setTextColor(getResources().getColor(R.color.black));
		}
	}

	private void showEventNameDialog() {
		final Dialog dialog = new Dialog(activity, R.style.DialogAlert);
		View v = LayoutInflater.from(activity).inflate(
				R.layout.dialog_edit_event_name, null);
		LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.dialog_edit_event_name);
		TextView tipView = (TextView) v.findViewById(R.id.edit_event_name_tip);
		tipView.setText("填写活动名称");
		final EditText nameInput = (EditText) v
				.findViewById(R.id.edit_event_name_input);
		// Prefills the input with the current name, so confirming without edits keeps it.
		nameInput.setText(activity.getName());
		TextView confirm = (TextView) v.findViewById(R.id.alert_confirm);
		TextView cancel = (TextView) v.findViewById(R.id.alert_cancel);
		// Shows the cancel button and the gap before it, giving the shared alert layout two
		// buttons.
		cancel.setVisibility(View.VISIBLE);
		TextView gap = (TextView) v.findViewById(R.id.alert_button_gap);
		gap.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the text without validation, even if blank; initEventName then falls back
				// to the prompt.
				activity.setName(nameInput.getText().toString());
				initEventName();
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Only the inner dialog_edit_event_name layout becomes the dialog content, stretched to
		// match the dialog's width and height.
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.setCancelable(true);
		dialog.show();
	}

}
