/*
 * Drives the advanced settings screen of event management, keeping every setting on the hosting
 * EventManageActivity rather than in this fragment. initView builds the screen in three steps: it
 * adds two child fragments, wires listeners that write each choice back to the activity, and then
 * restores the controls from the activity's values. A description dialog and an audio recording
 * dialog are opened on demand. Voice playback goes through the shared AudioUtil player and a
 * VisualizerView, downloading the file first if it is not on disk. Video is recorded through the
 * system capture intent and copied under a fresh UUID in onActivityResult. The simple button only
 * forwards clicks after any enter animation has finished.
 */
package com.pririvel.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pririvel.app.R;
import com.pririvel.app.activity.EventManageActivity;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.EventPayType;
import com.pririvel.app.enums.EventVoteMode;
import com.pririvel.app.manager.DownloadManager;
import com.pririvel.app.util.AudioUtil;
import com.pririvel.app.util.DeviceUtil;
import com.pririvel.app.util.FileUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.app.util.UUIDUtil;
import com.pririvel.app.util.VideoUtil;
import com.pririvel.app.view.visualizer.LineRenderer;
import com.pririvel.app.view.visualizer.VisualizerView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class EventManagerAdvancedFragment extends Fragment {

	private static final String TAG = EventManagerAdvancedFragment.class.getSimpleName();

	/**
	 * Set in onCreateView and cleared in onDestroy.
	 */
	private View rootView;

	/**
	 * Cast from getActivity in initView; every setting on this screen is read from and written to
	 * it.
	 */
	private EventManageActivity activity;

	private View simpleButton;
	/**
	 * Recreated on each click of the description edit label; its save listener reads the text back
	 * from this same instance.
	 */
	private EventDescFragment eventDescFragment;
	/**
	 * Recreated on each click of the audio edit label and exposed through getAudioRecordFragment.
	 */
	private AudioRecordFragment audioRecordFragment;

	private TextView descEdit;
	private View desc;
	private View audio;
	private TextView audioEdit;
	private View audioDelete;
	private View audioPlay;
	private ImageView videoUpload;
	private VideoView videoView;
	private ImageView videoPlay;
	private RelativeLayout videoBackground;
	private RadioGroup payType;
	private RadioGroup timeVoteMode;
	private RadioGroup locationVoteMode;

	public RadioButton payTypeFree;
	public RadioButton payTypeAA;
	public RadioButton payTypeManAA;
	public RadioButton payTypeOther;
	public RadioButton payTypeRadioButton;
	public RadioButton locationVoteModeSingle;
	public RadioButton locationVoteModeMulti;
	public RadioButton locationVoteModeRadioButton;
	public RadioButton timeVoteModeSingle;
	public RadioButton timeVoteModeMulti;
	public RadioButton timeVoteModeRadioButton;
	public CheckBox needAudit;
	public CheckBox userLimit;
	public CheckBox isCreateNewTime;
	public CheckBox isCreateNewLocation;

	/**
	 * Seeded from the activity in initView and replaced with a new short UUID after each accepted
	 * video. A non-blank value is what lets a tap on the video background start playback.
	 */
	public String videoUUID;

	public View isCreateNewTimeView;
	public View isCreateNewLocationView;
	private VisualizerView visualizer;

	private EventManageBaseInfoFragment baseInfoFragment;
	private EventManageRecommendCardFragment recommendCardFragment;

	/**
	 * Passed back into showLoadingDialog and hidden again in onPostExecute of the voice download
	 * task.
	 */
	private Dialog loadingDialog;

	/**
	 * Sent to the capture intent as EXTRA_DURATION_LIMIT, which is measured in seconds.
	 */
	private static int maxVideoDuration = 60;// in seconds
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes. It is sent to the capture intent as EXTRA_SIZE_LIMIT
	 * and checked again against the returned file in onActivityResult.
	 */
	private static long maxVideoSize = 20 * 1024 * 1024;

	/**
	 * Stays false until onCreateAnimator finds no animation or the enter animation ends, so the
	 * simple button ignores taps while a flip is running.
	 */
	private boolean flipEnabled = false;

	/**
	 * Supplied by the host through setOnSimpleClickListener; while it is null the simple button
	 * does nothing.
	 */
	private View.OnClickListener onSimpleClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.layout_event_manage_advanced,
				container, false);
		initView(rootView);
		return rootView;
	}

	/**
	 * Stops any voice playback so the shared player does not keep driving a visualizer whose view
	 * is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (AudioUtil.getInstance().isPlaying()) {
			this.resetAudio();
		}
	}

	/**
	 * Drops the view and child fragment references once the fragment itself is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		rootView = null;
		recommendCardFragment = null;
		baseInfoFragment = null;
	}

	/**
	 * A nextAnim of 0 means no transition, so flips are enabled at once and null is returned. With
	 * an animation, an entering fragment enables flips only in onAnimationEnd. An exiting fragment
	 * disables them immediately, so a tap during the exit is ignored.
	 */
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		Animator anim = null;

		if (nextAnim == 0) {
			flipEnabled = true;
		} else {
			anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);

			if (enter) {
				anim.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						flipEnabled = true;
					}
				});
			} else {
				flipEnabled = false;
			}
		}
		return anim;
	}

	/**
	 * The order matters: child fragments are added first, then listeners are wired, and only then
	 * are control states restored from the activity.
	 */
	private void initView(View v) {
		// Throws ClassCastException if the fragment is hosted by any activity other than
		// EventManageActivity.
		activity = (EventManageActivity) getActivity();

		// Both child fragments go through the activity's support fragment manager into container
		// ids from this fragment's layout; commit schedules the transaction rather than running it
		// immediately.
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		recommendCardFragment = new EventManageRecommendCardFragment();
		baseInfoFragment = new EventManageBaseInfoFragment();
		fragmentTransaction.add(
				R.id.event_manage_recommend_card_fragment,
				recommendCardFragment);
		fragmentTransaction.add(R.id.event_manage_base_info_fragment,
				baseInfoFragment);
		fragmentTransaction.commit();

		simpleButton = v.findViewById(R.id.event_manage_advanced_simple_button);
		simpleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both conditions are needed: flips must be enabled and a host listener must be
				// set.
				if (flipEnabled && onSimpleClickListener != null) {
					onSimpleClickListener.onClick(v);
				}
			}
		});

		videoUUID = activity.getVideoUUID();

		descEdit = (TextView) v.findViewById(R.id.event_advanced_desc_edit);
		visualizer = (VisualizerView) v
				.findViewById(R.id.event_advanced_audio_visualizer);
		audioPlay = v.findViewById(R.id.event_advanced_audio_play);
		audioEdit = (TextView) v.findViewById(R.id.event_advanced_audio_edit);
		audioDelete = v.findViewById(R.id.event_advanced_audio_delete);

		// The label shows one text when the activity's description is blank and the other when a
		// description exists; the save listener below repeats the same test.
		if (StringUtil.isBlank(activity.getEventDesc())) {
			descEdit.setText("添加");
		} else {
			descEdit.setText("编辑");
		}

		descEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap opens a fresh dialog seeded with the current description. Saving writes
				// the text to the activity, refreshes the label and closes the dialog.
				eventDescFragment = new EventDescFragment();
				eventDescFragment.setEventDesc(activity.getEventDesc());
				eventDescFragment
						.setOnSaveListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								activity.setEventDesc(eventDescFragment
										.getEventDesc());
								if (StringUtil.isBlank(eventDescFragment
										.getEventDesc())) {
									descEdit.setText("添加");
								} else {
									descEdit.setText("编辑");
								}
								eventDescFragment.dismiss();
							}
						});
				eventDescFragment.show(activity.getSupportFragmentManager(),
						"eventDescFragment");
			}
		});

		// The play and delete controls are shown only when the activity already holds a voice
		// UUID.
		if (StringUtil.isBlank(activity.getVoiceUUID())) {
			audioPlay.setVisibility(View.GONE);
			audioDelete.setVisibility(View.GONE);
			audioEdit.setText("添加");
		} else {
			audioPlay.setVisibility(View.VISIBLE);
			audioDelete.setVisibility(View.VISIBLE);
			audioEdit.setText("编辑");
		}

		audioDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On confirm, clears the activity's voice UUID and changed flag and hides the play
				// and delete controls; cancelling changes nothing.
				final Dialog dialog = MsgUtil
						.getAlertDialog(EventManagerAdvancedFragment.this
								.getActivity());

				MsgUtil.showConfirmDialog(dialog,
						EventManagerAdvancedFragment.this.getActivity(),
						"确定删除该语音吗", null, getString(R.string.dialog_alert_confirm),
						getString(R.string.dialog_alert_cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								activity.setVoiceUUID(null);
								activity.setVoiceChanged(false);
								audioPlay.setVisibility(View.GONE);
								audioDelete.setVisibility(View.GONE);
								audioEdit.setText("添加");
								dialog.dismiss();
							}
						}, null);
			}
		});

		audioEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				audioRecordFragment = new AudioRecordFragment();
				audioRecordFragment
						.setOnRecordCompletionListener(new AudioRecordFragment.OnRecordCompletionListener() {
							@Override
							public void onCompletion() {
								// The activity is updated only if the recorder reports a change,
								// so closing the dialog without recording keeps the previous
								// voice.
								if (audioRecordFragment.isVoiceChanged()) {
									activity.setVoiceUUID(audioRecordFragment
											.getUuid());
									activity.setVoiceChanged(true);
									audioPlay.setVisibility(View.VISIBLE);
									audioDelete.setVisibility(View.VISIBLE);
									audioEdit.setText("编辑");
								}
							}
						});
				audioRecordFragment.show(
						activity.getSupportFragmentManager(),
						"audioRecordFragment");
			}
		});

		audioPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a blank voice UUID the tap does nothing.
				if (!StringUtil.isBlank(activity.getVoiceUUID())) {
					final String filePath = AudioUtil.getAudioFilePath(
							activity, activity.getVoiceUUID());

					// If the voice file is missing locally it is downloaded in the background
					// first. If it is already on disk it plays at once.
					if (!FileUtil.isFileExist(filePath)) {

						loadingDialog = MsgUtil.showLoadingDialog(activity,
								getString(R.string.loading), loadingDialog);

						// doInBackground maps any exception from the download to "fail".
						// onPostExecute runs on the UI thread, hides the loading dialog and then
						// either plays the voice or shows an alert.
						new AsyncTask<Void, Void, String>() {
							@Override
							protected String doInBackground(Void... params) {
								String status;
								try {
									DownloadManager downloadManager = DownloadManager
											.getInstance();
									downloadManager.downloadVoice(activity,
											activity.getVoiceUUID());
									status = "success";
								} catch (Exception e) {
									e.printStackTrace();
									status = "fail";
								}
								return status;
							}

							@Override
							protected void onPostExecute(String result) {
								MsgUtil.hideLoadingDialog(loadingDialog);
								if (result.equals("success")) {
									playVoice();
								} else {
									MsgUtil.showAlertDialog(
											EventManagerAdvancedFragment.this
													.getActivity(), "录音播放失败");
								}
							}
						}.execute();
					} else {
						playVoice();
					}
				}
			}
		});

		// Tapping the visualizer while audio plays stops playback and hides the visualizer.
		visualizer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AudioUtil.getInstance().isPlaying()) {
					resetAudio();
				}
			}
		});

		videoPlay = (ImageView) v.findViewById(R.id.event_advanced_video_play);
		videoBackground = (RelativeLayout) v
				.findViewById(R.id.event_advanced_video_background);
		videoUpload = (ImageView) v
				.findViewById(R.id.event_advanced_video_upload);
		videoUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without external storage, recording is refused with a toast and no intent is
				// sent.
				if (!DeviceUtil.isSDCardAvailable()) {
					MsgUtil.showToast(
							EventManagerAdvancedFragment.this.getActivity(),
							"SD卡不可用, 无法上传视频");
					return;
				}

				final Intent intent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				// A quality value of 0 asks the camera for low-quality video.
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,
						maxVideoDuration);
				intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxVideoSize);
				// The result comes back to onActivityResult under RequestCode.UPLOAD_VIDEO.
				startActivityForResult(intent, RequestCode.UPLOAD_VIDEO);
			}
		});

		payType = (RadioGroup) v.findViewById(R.id.event_advanced_pay_type);
		payType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked radio id to an EventPayType. An id outside these four leaves
				// the activity's pay type unchanged.
				if (checkedId == R.id.event_advanced_pay_type_free) {
					activity.setPayType(EventPayType.免费);
				} else if (checkedId == R.id.event_advanced_pay_type_aa) {
					activity.setPayType(EventPayType.AA);
				} else if (checkedId == R.id.event_advanced_pay_type_man_aa) {
					activity.setPayType(EventPayType.男生AA);
				} else if (checkedId == R.id.event_advanced_pay_type_other) {
					activity.setPayType(EventPayType.其他);
				}
				// Here v is initView's parameter, the root view; the checked button's text is sent
				// as the analytics event value.
				payTypeRadioButton = (RadioButton) v.findViewById(checkedId);
				MobclickAgent.onEvent(EventManagerAdvancedFragment.this.getActivity(), "PAGE_Event_ClickSettingPayment", payTypeRadioButton.getText().toString());
			}
		});
		payTypeFree = (RadioButton) v
				.findViewById(R.id.event_advanced_pay_type_free);
		payTypeAA = (RadioButton) v
				.findViewById(R.id.event_advanced_pay_type_aa);
		payTypeManAA = (RadioButton) v
				.findViewById(R.id.event_advanced_pay_type_man_aa);
		payTypeOther = (RadioButton) v
				.findViewById(R.id.event_advanced_pay_type_other);

		timeVoteMode = (RadioGroup) v
				.findViewById(R.id.event_advanced_time_vote);
		timeVoteMode
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any checked id other than the multi button is stored as 单选; the location
						// group below follows the same rule.
						if (checkedId == R.id.event_advanced_time_vote_multi) {
							activity.setTimeVoteMode(EventVoteMode.多选);
						} else {
							activity.setTimeVoteMode(EventVoteMode.单选);
						}
						timeVoteModeRadioButton = (RadioButton) v.findViewById(checkedId);
						MobclickAgent.onEvent(EventManagerAdvancedFragment.this.getActivity(), "PAGE_Event_ClickSettingTimeMutiple", timeVoteModeRadioButton.getText().toString());
					}
				});
		timeVoteModeSingle = (RadioButton) v
				.findViewById(R.id.event_advanced_time_vote_single);
		timeVoteModeMulti = (RadioButton) v
				.findViewById(R.id.event_advanced_time_vote_multi);

		locationVoteMode = (RadioGroup) v
				.findViewById(R.id.event_advanced_location_vote);
		locationVoteMode
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.event_advanced_location_vote_multi) {
							activity.setLocationVoteMode(EventVoteMode.多选);
						} else {
							activity.setLocationVoteMode(EventVoteMode.单选);
						}
						locationVoteModeRadioButton = (RadioButton) v.findViewById(checkedId);
						MobclickAgent.onEvent(EventManagerAdvancedFragment.this.getActivity(), "PAGE_Event_ClickSettingLocationMutiple", locationVoteModeRadioButton.getText().toString());
					}
				});
		locationVoteModeSingle = (RadioButton) v
				.findViewById(R.id.event_advanced_location_vote_single);
		locationVoteModeMulti = (RadioButton) v
				.findViewById(R.id.event_advanced_location_vote_multi);

		isCreateNewTime = (CheckBox) v
				.findViewById(R.id.event_advanced_time_create_new_checkbox);
		isCreateNewLocation = (CheckBox) v
				.findViewById(R.id.event_advanced_location_create_new_checkbox);

		isCreateNewLocationView = v
				.findViewById(R.id.event_advanced_location_create_new_layout);
		// Tapping the row calls performClick on the checkbox, which toggles it and so runs the
		// checkbox listener registered just below.
		isCreateNewLocationView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(EventManagerAdvancedFragment.this.getActivity(), "PAGE_Event_SelectSettingLocationCustom");
						isCreateNewLocation.performClick();
					}
				});
		isCreateNewLocation
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A checked box maps to BooleanEnum.是 and an unchecked one to 否; the other
						// three checkbox listeners use the same mapping.
						if (isChecked) {
							activity.setIsCreateNewLocation(BooleanEnum.是);
						} else {
							activity.setIsCreateNewLocation(BooleanEnum.否);
						}
					}
				});

		isCreateNewTimeView = v
				.findViewById(R.id.event_advanced_time_create_new_layout);
		isCreateNewTimeView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(EventManagerAdvancedFragment.this.getActivity(), "PAGE_Event_SelectSettingTimeCustom");
						isCreateNewTime.performClick();
					}
				});
		isCreateNewTime
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							activity.setIsCreateNewTime(BooleanEnum.是);
						} else {
							activity.setIsCreateNewTime(BooleanEnum.否);
						}
					}
				});

		needAudit = (CheckBox) v.findViewById(R.id.event_advanced_audit);
		needAudit
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							activity.setNeedAudit(BooleanEnum.是);
						} else {
							activity.setNeedAudit(BooleanEnum.否);
						}
					}
				});

		userLimit = (CheckBox) v.findViewById(R.id.event_advanced_user_limit);
		userLimit
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							activity.setUserLimit(BooleanEnum.是);
						} else {
							activity.setUserLimit(BooleanEnum.否);
						}
					}
				});

		videoView = (VideoView) v.findViewById(R.id.event_advanced_video_view);
		videoBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback starts only when a video UUID exists and nothing is already playing;
				// the play icon is hidden while the video view shows.
				if (!StringUtil.isBlank(videoUUID) && !videoView.isPlaying()) {
					videoPlay.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);

					// When the video ends, the video view is hidden and the play icon comes back.
					videoView
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									videoView.setVisibility(View.GONE);
									videoPlay.setVisibility(View.VISIBLE);
								}
							});

					File file = new File(VideoUtil.getVideoPath(getActivity()
							.getBaseContext(), videoUUID));

					// If the file for this UUID is missing, the views are put back and nothing
					// plays.
					if (file.exists()) {
						videoView.setVideoPath(file.getAbsolutePath());
						videoView.requestFocus();
						videoView.start();
					} else {
						videoView.setVisibility(View.GONE);
						videoPlay.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Listeners are already registered, so each setChecked here runs them. They write the same
		// value back to the activity, and the radio groups also send their analytics events. Only
		// true flags are applied; anything else keeps the layout's default state.
		if (BooleanEnum.是.equals(activity.getIsCreateNewTime())) {
			isCreateNewTime.setChecked(true);
		}

		// A null pay type leaves every pay button in its layout state.
		if (activity.getPayType() != null) {
			if (activity.getPayType().equals(EventPayType.免费)) {
				payTypeFree.setChecked(true);
			} else if (activity.getPayType().equals(EventPayType.AA)) {
				payTypeAA.setChecked(true);
			} else if (activity.getPayType().equals(EventPayType.男生AA)) {
				payTypeManAA.setChecked(true);
			} else if (activity.getPayType().equals(EventPayType.其他)) {
				payTypeOther.setChecked(true);
			}
		}

		if (EventVoteMode.单选.equals(activity.getTimeVoteMode())) {
			timeVoteModeSingle.setChecked(true);
		} else if (EventVoteMode.多选.equals(activity.getTimeVoteMode())) {
			timeVoteModeMulti.setChecked(true);
		}

		if (EventVoteMode.单选.equals(activity.getLocationVoteMode())) {
			locationVoteModeSingle.setChecked(true);
		} else if (EventVoteMode.多选.equals(activity.getLocationVoteMode())) {
			locationVoteModeMulti.setChecked(true);
		}

		if (BooleanEnum.是.equals(activity.getIsCreateNewLocation())) {
			isCreateNewLocation.setChecked(true);
		}

		if (BooleanEnum.是.equals(activity.getNeedAudit())) {
			needAudit.setChecked(true);
		}

		if (BooleanEnum.是.equals(activity.getUserLimit())) {
			userLimit.setChecked(true);
		}
	}

	/**
	 * Stops voice playback whenever the fragment pauses, through the same reset used on
	 * completion.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (AudioUtil.getInstance().isPlaying()) {
			this.resetAudio();
		}
	}

	/**
	 * Handles only a successful video capture that carries a data URI. The steps are: resolve a
	 * file path, reject files over maxVideoSize, copy the file under a new UUID, show its
	 * thumbnail, and finally record the UUID on the activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RequestCode.UPLOAD_VIDEO && data != null && data.getData() != null) {
				Uri uri = data.getData();
				String path = null;
				// A content URI is resolved by querying the DATA column and reading the first row.
				// Any other scheme has its URI path used directly as the file path.
				if (uri != null && "content".equals(uri.getScheme())) {
					Cursor cursor = this
							.getActivity()
							.getBaseContext()
							.getContentResolver()
							.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA },
									null, null, null);
					cursor.moveToFirst();
					path = cursor.getString(0);
					cursor.close();
				} else {
					path = uri.getPath();
				}

				Log.d("", "Chosen path = " + path);

				// Example: a 25 MB file is 26,214,400 bytes, which is more than 20,971,520, so an
				// alert is shown and videoUUID and the activity stay unchanged.
				Long fileSize = FileUtil.getFileSize(path);
				if (fileSize > maxVideoSize) {
					MsgUtil.showAlertDialog(this.getActivity(), "视频文件过大");
					return;
				}

				// Each accepted video gets a new UUID. The copy is named UUID plus ".mp4" inside
				// the video folder, and the thumbnail lookup by the same UUID must come after the
				// copy.
				videoUUID = UUIDUtil.generateShortUuid();

				String destFolder = VideoUtil.getVideoFolder(this.getActivity()
						.getBaseContext());

				FileUtil.copyFile(path, destFolder, videoUUID + ".mp4");

				Bitmap thumbnail = VideoUtil.getVideoThumbnail(this
						.getActivity().getBaseContext(), videoUUID);

				videoBackground.setBackgroundDrawable(new BitmapDrawable(
						getResources(), thumbnail));

				// The activity is only marked changed after the copy and thumbnail steps have run.
				activity.setVideoChanged(true);
				activity.setVideoUUID(videoUUID);
			}
		}
	}

	/**
	 * Prepares the shared player and pauses the calling thread for 100 ms. It then adds a line
	 * renderer, links the visualizer to the player, shows it and starts the voice. Completion
	 * calls resetAudio. An exception undoes the visualizer setup and shows a toast.
	 */
	private void playVoice() {
		AudioUtil.getInstance().initMediaPlayer();

		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		addLineRenderer();

		visualizer.link(AudioUtil.getInstance().getMediaPlayer());
		visualizer.setVisibility(View.VISIBLE);

		try {
			AudioUtil.getInstance().playRecorder(getActivity(),
					activity.getVoiceUUID(), new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							resetAudio();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			visualizer.clearRenderers();
			visualizer.release();
			visualizer.setVisibility(View.GONE);

			MsgUtil.showToast(getActivity(), "录音播放失败");
		}
	}

	/**
	 * Builds a thin paint and a thick flash paint from the width and color resources and adds one
	 * LineRenderer using both. Each call adds another renderer, and resetAudio clears them all.
	 */
	private void addLineRenderer() {
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(getActivity().getResources().getInteger(
				R.integer.visualizer_line_thin_width));
		linePaint.setAntiAlias(true);
		linePaint.setColor(getActivity().getResources().getColor(
				R.color.visualizer_line_thin));

		Paint lineFlashPaint = new Paint();
		lineFlashPaint.setStrokeWidth(getActivity().getResources().getInteger(
				R.integer.visualizer_line_thick_width));
		lineFlashPaint.setAntiAlias(true);
		lineFlashPaint.setColor(getActivity().getResources().getColor(
				R.color.visualizer_line_thick));

		LineRenderer lineRenderer = new LineRenderer(linePaint,
				lineFlashPaint, false);
		visualizer.addRenderer(lineRenderer);
	}

	/**
	 * Shared by onPause, onDestroyView, visualizer taps and playback completion. It stops the
	 * player, clears renderers, releases the visualizer link and hides the view.
	 */
	private void resetAudio() {
		AudioUtil.getInstance().stopPlayer();
		visualizer.clearRenderers();
		visualizer.release();
		visualizer.setVisibility(View.GONE);
	}

	/**
	 * Returns the dialog from the last audio edit tap, or null before the first one.
	 */
	public AudioRecordFragment getAudioRecordFragment() {
		return audioRecordFragment;
	}

	public View.OnClickListener getOnSimpleClickListener() {
		return onSimpleClickListener;
	}

	/**
	 * The listener is only invoked through the simple button, and only while flipEnabled is true.
	 */
	public void setOnSimpleClickListener(
			View.OnClickListener onSimpleClickListener) {
		this.onSimpleClickListener = onSimpleClickListener;
	}

	/**
	 * Holds the request code that onActivityResult matches to recognise the video capture result.
	 */
	private class RequestCode {
		public static final int UPLOAD_VIDEO = 2;
	}

}
