/*
 * Shows a dialog where the user types an event location and passes the accepted text to a
 * registered OnSaveListener. The host sets the listener, and optionally an anchor layout id,
 * before calling show. onCreateDialog uses that id to size and place the window, and initView
 * wires the input, clear and add controls. When add is pressed, blank text or text over 50
 * characters raises an alert and keeps the dialog open. Otherwise the dialog closes and the
 * listener, if any, receives the text as typed.
 */
package com.pririvel.app.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;

public class EventLocationFragment extends DialogFragment {

	private static final String TAG = EventLocationFragment.class.getSimpleName();
	private EditText locationInput;
	private View clear;
	private TextView locationAdd;
	private OnSaveListener onLocationSaveListener;
	
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Zero means there is no anchor view and the dialog fills the screen. Any other value must be
	 * the id of a view in the host activity; it is read only when the dialog is built.
	 */
	private int mainLayoutResId = 0; 

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View root = getActivity().getLayoutInflater().inflate(
				R.layout.layout_event_location_manage, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(lp);

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.background_black)));
		WindowManager.LayoutParams wlp = window.getAttributes();
		// With an anchor, the window takes the anchor view's current height and sits at the screen
		// bottom, so a 900-pixel container gives a 900-pixel window flush with the bottom edge.
		// Clearing FLAG_DIM_BEHIND leaves the screen above it undimmed.
		if (mainLayoutResId != 0) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getActivity().findViewById(mainLayoutResId).getHeight());
			wlp.gravity = Gravity.BOTTOM;
			wlp.flags = wlp.flags & (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		window.setAttributes(wlp);
		// Pans the window instead of resizing it, so the focused input stays visible above the
		// soft keyboard.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(
				R.style.DialogAlert, android.R.style.Theme_Holo_Dialog_NoActionBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_event_location_manage,
				container, false);
		initView(v);
		return v;
	}

	private void initView(View v) {
		clear = v.findViewById(R.id.event_location_clear);
		locationAdd = (TextView) v.findViewById(R.id.event_location_add);
		locationInput = (EditText) v.findViewById(R.id.event_location_input);
		locationInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear control is shown only while there is text. Clearing sets the text to
				// empty, which runs this watcher again and hides the control.
				if (s.length() > 0) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.GONE);
				}
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locationInput.setText("");
			}
		});
		locationAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//添加
				String locationText = locationInput.getText().toString();
				if (StringUtil.isBlank(locationText)) {
					MsgUtil.showAlertDialog(getActivity(), "请填写地点");
				} else if (locationText.length() > 50) {
					MsgUtil.showAlertDialog(getActivity(), "地点不可超过50个字符");
				} else {
					// The dialog closes before the listener is notified; the listener is optional,
					// and when it is null the text is dropped.
					dismiss();
					if (onLocationSaveListener != null) {
						onLocationSaveListener.onSave(locationText);
					}
				}
			}
		});
	}
	
	public static interface OnSaveListener {
		void onSave(String location);
	}

	public OnSaveListener getOnLocationSaveListener() {
		return onLocationSaveListener;
	}

	public void setOnLocationSaveListener(OnSaveListener onLocationSaveListener) {
		this.onLocationSaveListener = onLocationSaveListener;
	}

	public int getMainLayoutResId() {
		return mainLayoutResId;
	}

	public void setMainLayoutResId(int mainLayoutResId) {
		this.mainLayoutResId = mainLayoutResId;
	}
	
}
