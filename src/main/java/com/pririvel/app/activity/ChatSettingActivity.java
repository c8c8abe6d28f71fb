/*
 * Shows a chat's settings screen: it reads an event id from the launching intent, fills a grid of
 * member icons through EventUserIconListAdapter, and opens a user's profile when a grid cell is
 * tapped. onCreate does the window setup first, then initData, then the title and initView, so
 * eventId is already set when the adapter receives it.
 */
package com.pririvel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.bean.UserIconVo;
import com.pririvel.app.view.adapter.EventUserIconListAdapter;
import com.pririvel.app.view.widget.SliderButton;

import java.util.ArrayList;
import java.util.List;

public class ChatSettingActivity extends BaseActivity {

	private String eventId;

	private GridView iconGridView;

	private TextView eventName;

	private TextView eventNickname;

	private View report;

	private View quit;

	private SliderButton notifySlider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature has to be requested before setContentView, because Android
		// rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_chat_setting);

		initData();

		initSimpleTitle(getString(R.string.title_chat_setting));

		initView();

	}

	private void initData() {
		eventId = this.getIntent().getStringExtra("eventId");
	}

	private void initView() {
		iconGridView = (GridView) findViewById(R.id.chat_setting_icon_gridview);
		eventName = (TextView) findViewById(R.id.chat_setting_event_name);
		eventNickname = (TextView) findViewById(R.id.chat_setting_event_nickname);
		report = findViewById(R.id.chat_setting_report_layout);
		quit = findViewById(R.id.chat_setting_quit_layout);
		notifySlider = (SliderButton) findViewById(R.id.chat_setting_notify_slider);

		// The grid list holds eleven references to one UserIconVo with user id "1", then a
		// separate entry whose user id is "-1".
		List<UserIconVo> icons = new ArrayList<UserIconVo>();

		UserIconVo icon = new UserIconVo();
		icon.setUserId("1");
		icon.setNickname("愤怒的麻子");
		icons.add(icon);

		icons.add(icon);
		icons.add(icon);
		icons.add(icon);
		icons.add(icon);
		icons.add(icon);
		icons.add(icon);
		icons.add(icon);
		icons.add(icon);
		icons.add(icon);
		icons.add(icon);

		// trailing entry with id -1 (not a user)
		UserIconVo userIconVo = new UserIconVo();
		userIconVo.setUserId("-1");
		icons.add(userIconVo);

		EventUserIconListAdapter adapter = new EventUserIconListAdapter(this, icons, eventId, null, true);

		iconGridView.setAdapter(adapter);
		iconGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A cell whose adapter row id is -1 opens nothing; any other id becomes the userId
				// extra as a decimal string, so id 1 becomes "1".
				if (id != -1L) {
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), OtherUserInfoActivity.class);
					intent.putExtra("userId", "" + id);
					startActivity(intent);
				}
			}
		});

		notifySlider.setOnCheckListener(new SliderButton.OnCheckListener() {
			@Override
			public void isCheck(boolean isCheck) {
				// The toggle's new state is only written to the log here, and no setting is
				// stored.
				Log.i("AAAAA", "" + isCheck);
			}
		});
	}
}
