/*
 * Shows the logged-in user's home screen and lets the user replace its cover picture. Each
 * onResume first fills the nickname and card count from the locally stored login record. It then
 * starts server queries whose replies come back on activityHandler, tagged with HandlerMessage
 * codes, and overwrite those values and load the images. A cover change is a chain: the
 * PhotoAddFragment dialog, then onActivityResult (crop, scale, upload), then an UPLOAD_COVER reply
 * that saves the new file id, then an UPDATE_USER_COVER reply that loads the new background and
 * closes the loading dialog. Temp file paths are saved and restored so the chain can continue
 * after the fragment is recreated.
 */
package com.pririvel.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pririvel.app.R;
import com.pririvel.app.activity.HomeActivity;
import com.pririvel.app.activity.UpdateIconNicknameActivity;
import com.pririvel.app.activity.UserCardActivity;
import com.pririvel.app.activity.UserSettingActivity;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.enums.NotifyType;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.EventManager;
import com.pririvel.app.manager.NotifyManager;
import com.pririvel.app.manager.UploadManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.server.bean.UserResult;
import com.pririvel.app.util.BitmapUtils;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.app.util.UUIDUtil;
import com.pririvel.dao.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

public class UserHomeFragment extends BaseFragment {

	private static final String TAG = UserHomeFragment.class.getSimpleName();

	/**
	 * Set in onAttach, where the cast means this fragment can only attach to a HomeActivity. It is
	 * the context for every manager call, toast and intent.
	 */
	private HomeActivity parentActivity;

	private UserManager userManager = UserManager.getInstance();
	private UploadManager uploadManager = UploadManager.getInstance();
	private EventManager eventManager = EventManager.getInstance();
	private NotifyManager notifyManager = NotifyManager.getInstance();

	private View rootView;

	// 存放照片的临时文件
	private String imageTempPath;

	private TextView nickname;
	private TextView cardCount;

	private ImageView userIcon;
	private ImageView userIconBrief;

	/**
	 * Replaced on every onResume by initLocalData. The profile tap reads its icon id and nickname,
	 * so it holds the values from the most recent resume.
	 */
	private UserInfo userInfo;

	private View container;
	/**
	 * main and brief are alternate panels: each pull button shows one and hides the other.
	 */
	private View main;
	private View brief;

	private ImageView userHomeBg;
	private ImageView maskImg;

	private View userInfoView;
	private View coverEdit;
	private View userInfoEdit;
	private View cardView;
	private View photo;
	private View setting;
	private ImageView settingNotice;

	private View mask;

	private ImageView pullUp;
	private ImageView pullDown;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = (HomeActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated and wired by initView only once. On later calls it is detached
		// from its old parent first, because a view with a parent cannot be added to another
		// container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_user_home, container,
					false);
			initView(rootView);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Local data is shown first so the screen is filled at once; the two server replies below
		// overwrite it when they arrive.
		initLocalData();

		String loginUserId = AccessControlManager.getInstance()
				.getLoginUserId();
		// The reply arrives as QUERY_USER_BY_ID and goes to loadUser; the card count query below
		// goes to loadUserCardCount.
		userManager.queryUserById(parentActivity, activityHandler,
				HandlerMessage.QUERY_USER_BY_ID, loginUserId);
		eventManager.queryUserCardCount(parentActivity, activityHandler,
				HandlerMessage.QUERY_USER_CARD_COUNT, loginUserId);

		// The settings dot shows if there is a notice of the first type for user id "0", or else
		// one of the second type for the logged-in user. It is hidden only when both checks are
		// false.
		boolean hasUpgradeNotice = notifyManager.hasNewNotifyInfo("0",
				NotifyType.版本更新);
		if (hasUpgradeNotice) {
			settingNotice.setVisibility(View.VISIBLE);
		} else {
			boolean hasSettingNotice = notifyManager.hasNewNotifyInfo(
					AccessControlManager.getInstance().getLoginUserId(),
					Arrays.asList(new NotifyType[] { NotifyType.客服消息 }));
			if (hasSettingNotice) {
				settingNotice.setVisibility(View.VISIBLE);
			} else {
				settingNotice.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandlerMessage.QUERY_USER_BY_ID:
				loadUser((ServerResponse) msg.obj);
				break;
			case HandlerMessage.QUERY_USER_CARD_COUNT:
				loadUserCardCount((ServerResponse) msg.obj);
				break;
			case HandlerMessage.UPLOAD_COVER:
				uploadCover((ServerResponse) msg.obj);
				break;
			case HandlerMessage.UPDATE_USER_COVER:
				updateUserCover((ServerResponse) msg.obj);
				break;
			}
		}
	};

	private void initView(View v) {

		// The container's width and height are later used as the crop aspect ratio and as the
		// scaling target for the uploaded cover.
		container = v.findViewById(R.id.user_home);

		userHomeBg = (ImageView) v.findViewById(R.id.user_home_bg);

		userInfoView = v.findViewById(R.id.user_home_userinfo_layout);

		mask = v.findViewById(R.id.user_home_mask);
		maskImg = (ImageView) v.findViewById(R.id.user_home_mask_img);

		main = v.findViewById(R.id.user_home_main);
		brief = v.findViewById(R.id.user_home_brief);

		settingNotice = (ImageView) v
				.findViewById(R.id.user_setting_upgrade_notice);

		// The default background stays until a reply carries a non-blank cover id.
		ImageUtil.loadStaticImg(R.drawable.bg_user_default, userHomeBg);
		ImageUtil.loadStaticImg(R.drawable.bg_user_info_dark_long, maskImg);

		pullUp = (ImageView) v.findViewById(R.id.user_home_pull_up);
		// The mask image follows the visible panel: the long mask goes with main and the short
		// mask goes with brief.
		pullUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				main.setVisibility(View.VISIBLE);
				brief.setVisibility(View.GONE);

				ImageUtil.loadStaticImg(R.drawable.bg_user_info_dark_long,
						maskImg);
			}
		});

		pullDown = (ImageView) v.findViewById(R.id.user_home_pull_down);
		pullDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				main.setVisibility(View.GONE);
				brief.setVisibility(View.VISIBLE);

				ImageUtil.loadStaticImg(R.drawable.bg_user_info_dark_short,
						maskImg);
			}
		});

		nickname = (TextView) v.findViewById(R.id.user_home_nickname);

		cardCount = (TextView) v.findViewById(R.id.user_home_card_count);

		userIcon = (ImageView) v.findViewById(R.id.user_home_user_icon);

		userIconBrief = (ImageView) v
				.findViewById(R.id.user_home_user_icon_brief);

		coverEdit = v.findViewById(R.id.user_home_cover_edit);
		coverEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent
						.onEvent(parentActivity,
								"PAGE_UserCenter_ClickEditUserCoverBtn");
				// A new dialog is built on each tap, with the container's size as the aspect. For
				// example, a 1080×1600 container asks for a 1080:1600 picture. imageTempPath gets
				// a fresh temp path here and is the file that onActivityResult reads for request
				// codes 2 and PHOTO_CUT.
				photoAddFragment = new PhotoAddFragment();
				photoAddFragment
						.setMethod(1);
				photoAddFragment.setCancelable(true);
				photoAddFragment.setReturnData(false);
				photoAddFragment.setAspectX(container.getWidth());
				photoAddFragment.setAspectY(container.getHeight());
				imageTempPath = ImageUtil.getTempPath();
				photoAddFragment.setOutputPath(imageTempPath);
				photoAddFragment.show(getChildFragmentManager(),
						"photoAddFragment");
			}
		});

		userInfoEdit = v.findViewById(R.id.user_home_edit);

		cardView = v.findViewById(R.id.user_home_card_layout);
		cardCount = (TextView) v.findViewById(R.id.user_home_card_count);

		photo = v.findViewById(R.id.user_home_photo_layout);
		photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(parentActivity,
						"PAGE_UserCenter_ClickPhotoMenuBtn");
				// The photo entry only records the event and shows a toast; it opens no screen.
				MsgUtil.showToast(parentActivity, R.string.user_home_photo_coming);
			}
		});

		setting = v.findViewById(R.id.user_home_setting_layout);

		userInfoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent
						.onEvent(parentActivity,
								"PAGE_UserCenter_ClickEditNicknameBtn");
				Intent intent = new Intent();
				intent.setClass(parentActivity,
						UpdateIconNicknameActivity.class);
				intent.putExtra("method", "userHome");
				// The values come from the userInfo loaded on the last resume, not from the server
				// reply.
				intent.putExtra("iconFileId", userInfo.getUserIcon());
				intent.putExtra("nickname", userInfo.getNickname());
				startActivity(intent);
			}
		});

		setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent
						.onEvent(parentActivity,
								"PAGE_UserCenter_ClickSettingMenuBtn");
				Intent intent = new Intent();
				intent.setClass(parentActivity, UserSettingActivity.class);
				startActivity(intent);
			}
		});

		cardView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(parentActivity,
						"PAGE_UserCenter_ClickCardMenuBtn");
				Intent intent = new Intent();
				intent.setClass(parentActivity, UserCardActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * 从数据库里获取本地存储的用户信息填充界面
	 */
	private void initLocalData() {
		// The result is dereferenced directly, so a stored login record must exist whenever the
		// fragment resumes.
		userInfo = userManager.queryLoginInfo();
		fillBaseInfo(userInfo.getNickname(), userInfo.getCardCount(),
				userInfo.getCurrentLevelDesc(), userInfo.getNextLevelDesc(),
				userInfo.getCurrentExp(), userInfo.getNextExp());
	}

	private void loadUser(final ServerResponse serverResponse) {
		// On success, sets the nickname and both images; the card count is left to its own query.
		// On failure, only the server's error tip is shown.
		if (serverResponse.isSuccess()) {
			UserResult result = serverResponse.getBody(UserResult.class);
			nickname.setText(result.getNickName());
			fillImg(result.getIconFileId(), result.getBgImgId(), false);
		} else {
			MsgUtil.showToast(parentActivity, serverResponse.getErrorTip());
		}
	}

	private void loadUserCardCount(final ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			JSONObject obj = serverResponse.getBody(JSONObject.class);
			// getIntValue gives 0 when cardCnt is absent. A value of 5 shows as "(5)".
			cardCount.setText("(" + obj.getIntValue("cardCnt") + ")");
		}
	}

	/**
	 * Second step of a cover change. The uploaded file id goes as the last argument of
	 * modifyUserInfo, with null in the three slots before it. The loading dialog stays open on
	 * success and is closed in updateUserCover.
	 */
	private void uploadCover(final ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			JSONObject body = serverResponse.getBody(JSONObject.class);
			String coverFileId = body.getString("fileId");
			userManager.modifyUserInfo(parentActivity, activityHandler,
					HandlerMessage.UPDATE_USER_COVER, AccessControlManager
							.getInstance().getLoginUserId(), null, null, null,
					coverFileId);
		} else {
			// A failed upload ends the chain here, so the dialog opened in onActivityResult must
			// be closed now.
			hideLoadingDialog();
			MsgUtil.showToast(parentActivity, serverResponse.getErrorTip());
		}
	}

	private void updateUserCover(final ServerResponse serverResponse) {
		if (serverResponse.isSuccess()) {
			UserResult result = serverResponse.getBody(UserResult.class);
			// The listener closes the loading dialog on every outcome (failed, complete or
			// cancelled), so the dialog cannot stay open once loading ends.
			ImageUtil.loadImg(FileAreaEnum.用户中心背景, result.getBgImgId(),
					ImageType.大图.getCode(), userHomeBg, 0,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							hideLoadingDialog();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {
							hideLoadingDialog();
							// The bitmap is set by hand only when one was delivered.
							if (bitmap != null) {
								userHomeBg.setImageBitmap(bitmap);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							hideLoadingDialog();
						}
					});
		} else {
			hideLoadingDialog();
			MsgUtil.showToast(parentActivity, serverResponse.getErrorTip());
		}
	}

	/**
	 * Shows only the nickname and the card count in parentheses, for example 3 becomes "(3)". A
	 * null count is concatenated as "(null)".
	 */
	private void fillBaseInfo(String _nickname, Integer _cardCount,
			String _currentLevelDesc, String _nextLevelDesc,
			Integer _currentExp, Integer _nextExp) {
		nickname.setText(_nickname);
		cardCount.setText("(" + _cardCount + ")");
	}

	/**
	 * Both icon views get the same thumbnail, so the main and brief panels show the same avatar. A
	 * blank cover id falls back to the default background drawable.
	 */
	private void fillImg(String _userIcon, String coverFileId, boolean isLocal) {
		ImageUtil.loadImg(FileAreaEnum.用户头像, _userIcon,
				ImageType.缩略图.getCode(), userIcon,
				R.drawable.placeholder_head);

		ImageUtil.loadImg(FileAreaEnum.用户头像, _userIcon,
				ImageType.缩略图.getCode(), userIconBrief,
				R.drawable.placeholder_head);

		if (StringUtil.isBlank(coverFileId)) {
			ImageUtil.loadStaticImg(R.drawable.bg_user_default, userHomeBg);
		} else {
			ImageUtil.loadImg(FileAreaEnum.用户中心背景, coverFileId,
					ImageType.大图.getCode(), userHomeBg, 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");
		// Stored alongside the dialog's camera path, so a recreated fragment whose
		// photoAddFragment is gone can still find the files in onActivityResult.
		outState.putString("imageTempPath", ImageUtil.getTempPath());
		if (photoAddFragment != null) {
			outState.putString("cameraTempPath",
					photoAddFragment.getCameraPhotoFilePath());
		}
	}

	private PhotoAddFragment photoAddFragment;
	private String cameraTempPath;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.i(TAG, "onActivityCreated");

		// getString with the current field as the default keeps the existing value when a key was
		// not saved.
		if (savedInstanceState != null) {
			imageTempPath = savedInstanceState.getString("imageTempPath",
					imageTempPath);
			cameraTempPath = savedInstanceState.getString("cameraTempPath",
					cameraTempPath);
		}
	}

	private class RequestCode {
		/**
		 * Request code for the crop activity started below; it is distinct from codes 1 and 2,
		 * which are also handled in onActivityResult.
		 */
		public static final int PHOTO_CUT = 10;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		if (resultCode == Activity.RESULT_OK) {
			// Code 1 is a camera shot that still needs cropping. The source file comes from the
			// live dialog or, after recreation, from the restored cameraTempPath.
			if (requestCode == 1) {
				Uri oriUri = null;
				if (photoAddFragment != null) {
					oriUri = Uri.fromFile(new File(photoAddFragment
							.getCameraPhotoFilePath()));
				} else {
					oriUri = Uri.fromFile(new File(cameraTempPath));
				}
				// Asks the crop activity to write into a new temp file, with return-data false so
				// no bitmap comes back in the intent. The result returns here as PHOTO_CUT.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(oriUri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", container.getWidth());// 输出图片宽高比
				intent.putExtra("aspectY", container.getHeight());
				intent.putExtra("return-data", false);
				intent.putExtra("noFaceDetection", true);
				imageTempPath = ImageUtil.getTempPath();
				Uri targetUri = Uri.fromFile(new File(imageTempPath));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
				startActivityForResult(intent, RequestCode.PHOTO_CUT);

			} else if (requestCode == 2
					|| requestCode == RequestCode.PHOTO_CUT) {

				// Scales the cropped file to the container's size and compresses it to JPEG at
				// quality 100. It is uploaded under a fresh short uuid. The loading dialog opened
				// here is closed by uploadCover on failure or by updateUserCover.
				Bitmap bitmap = BitmapUtils.scaleFile(imageTempPath,
						container.getWidth(), container.getHeight());

				String uuid = UUIDUtil.generateShortUuid();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] byteArray = baos.toByteArray();

				showLoadingDialog(getString(R.string.loading));
				uploadManager.uploadImg(parentActivity, activityHandler,
						HandlerMessage.UPLOAD_COVER, uuid,
						FileAreaEnum.用户中心背景, byteArray, BooleanEnum.否);

			}
		}
	}

	/**
	 * Message codes for activityHandler. They only need to differ from each other; they are
	 * separate from the request codes used in onActivityResult.
	 */
	private class HandlerMessage {
		public static final int QUERY_USER_BY_ID = 1;
		public static final int QUERY_USER_CARD_COUNT = 2;
		public static final int UPLOAD_COVER = 3;
		public static final int UPDATE_USER_COVER = 4;
	}

}
