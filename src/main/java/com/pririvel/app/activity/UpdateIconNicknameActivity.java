/*
 * Lets a logged-in user set an avatar and nickname, which are either prefilled from the intent or
 * drawn at random from locally stored predefined users, and saves them to the server. The bitmap
 * field holds a new image, from a random pick or from an image result. When it is set, submit
 * first uploads it as JPEG and the Handler chains the returned fileId into updateIconNickname;
 * otherwise the existing iconFileId is sent directly. The "method" extra decides where the screen
 * goes afterwards: "userHome" goes back, and any other value opens HomeActivity. Temp file paths
 * are carried across recreation through the saved instance state.
 */
package com.pririvel.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pririvel.app.R;
import com.pririvel.app.enums.BooleanEnum;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.enums.ImageType;
import com.pririvel.app.fragment.PhotoAddFragment;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.UploadManager;
import com.pririvel.app.manager.UserManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.StringUtil;
import com.pririvel.app.util.UUIDUtil;
import com.pririvel.dao.UserPredefined;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Random;

public class UpdateIconNicknameActivity extends BaseActivity {

    private static final String TAG = UpdateIconNicknameActivity.class.getSimpleName();
    /**
     * Compared only with "userHome"; null or any other value takes the HomeActivity route, both in
     * the success handler and in onBackPressed.
     */
    private String method;
    private UserManager userManager = UserManager.getInstance();
    private UploadManager uploadManager = UploadManager.getInstance();
    private EditText nicknameEditText;
    private TextView submit;
    private ImageView userIconView;
    private ImageView uploadIcon;
    private ImageView switchInfo;
    private View nicknameView;
    /**
     * Non-null means there is a new avatar image still to upload; submit uses it to choose between
     * the upload path and a direct update with iconFileId.
     */
    private Bitmap bitmap;
    /**
     * Fallback for the camera photo path when photoAddFragment is null, as after recreation; only
     * onRestoreInstanceState fills it.
     */
    private String cameraTempPath;
    /**
     * The file the crop step writes to and that the result branch decodes into bitmap.
     */
    private String imageTempPath;
    private List<UserPredefined> userPredefinedList;
    /**
     * Starts as the intent's value and is replaced by the fileId that the upload returns.
     */
    private String iconFileId;
    private String nickname;
    private String userId;
    private PhotoAddFragment photoAddFragment;

    @SuppressLint("HandlerLeak")
    private Handler activityHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is expected to carry a ServerResponse in obj, for both codes.
            ServerResponse response = (ServerResponse) msg.obj;
            switch (msg.what) {
                case (HandlerMessage.UPLOAD_USER_ICON):
                    if (response.isSuccess()) {
                        JSONObject jsonObject = response.getBody(JSONObject.class);
                        // On success the uploaded file's id is stored and used at once for the
                        // nickname update, so one submit makes two requests in sequence while the
                        // loading dialog stays up until the second reply.
                        iconFileId = (String) jsonObject.get("fileId");
                        // The nickname is read from the text box again when the reply arrives, not
                        // taken from the value checked at submit.
                        userManager.updateIconNickname(getBaseContext(), activityHandler,
                                HandlerMessage.UPDATE_ICON_NICKNAME, userId, iconFileId,
                                nicknameEditText.getText().toString());
                    } else {
                        // On upload failure the chain stops here, so this branch must close the
                        // dialog.
                        hideLoadingDialog();
                        MsgUtil.showAlertDialog(UpdateIconNicknameActivity.this, response.getErrorTip());
                    }
                    break;
                case (HandlerMessage.UPDATE_ICON_NICKNAME):
                    hideLoadingDialog();
                    if (response.isSuccess()) {
                        // With "userHome", onBackPressed takes its super branch and the activity
                        // finishes; otherwise HomeActivity is started first.
                        if ("userHome".equals(method)) {
                            onBackPressed();
                            finish();
                        } else {
                            Intent intent = new Intent(getBaseContext(), HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        MsgUtil.showToast(getBaseContext(), getString(R.string.success));
                    } else {
                        MsgUtil.showToast(getBaseContext(), response.getErrorTip());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_update_icon_nickname);
        initData();
        initSimpleTitle(getString(R.string.title_create_icon_nickname));
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        method = intent.getStringExtra("method");
        iconFileId = intent.getStringExtra("iconFileId");
        nickname = intent.getStringExtra("nickname");
        // Taken from the login state, not from the intent, so this screen expects a logged-in
        // user.
        userId = AccessControlManager.getInstance().getLoginUserId();
    }

    private void initView() {
        nicknameView = findViewById(R.id.login_update_nickname_layout);
        Drawable background = getResources().getDrawable(R.drawable.rounded_view_white_medium_corner);
        // An alpha of 120 out of 255 makes the white rounded background about 47% opaque.
        background.setAlpha(120);
        //noinspection deprecation
        nicknameView.setBackgroundDrawable(background);
        submit = (TextView) findViewById(R.id.login_update_submit);
        nicknameEditText = (EditText) findViewById(R.id.login_update_nickname);
        userIconView = (ImageView) findViewById(R.id.login_update_user_icon);
        uploadIcon = (ImageView) findViewById(R.id.login_update_upload_icon);
        switchInfo = (ImageView) findViewById(R.id.login_update_switch_icon);
        // Loaded before the prefill check because pickRandomUser reads it.
        userPredefinedList = userManager.queryLocalUserPredefined();
        // A random predefined user is applied only when both extras are blank; if either is
        // present, each non-blank one is shown and the other field is left empty.
        if (StringUtil.isBlank(iconFileId) && StringUtil.isBlank(nickname)) {
            pickRandomUser();
        } else {
            if (StringUtil.isNotBlank(iconFileId)) {
                // Showing the existing icon leaves bitmap null, so a submit without a new image
                // just sends this iconFileId again.
                ImageUtil.loadImg(FileAreaEnum.用户头像, iconFileId, ImageType.缩略图.getCode(), userIconView, R.drawable.placeholder_head);
            }
            if (StringUtil.isNotBlank(nickname)) {
                nicknameEditText.setText(nickname);
            }
        }
        switchInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(UpdateIconNicknameActivity.this, "PAGE_UserAuth_ClickRandomNicknameBtn");
                // Each tap replaces both bitmap and the nickname text once the image has loaded.
                pickRandomUser();
            }
        });
        uploadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is made on each tap; onActivityResult and onSaveInstanceState
                // read its camera path, so only the latest one counts.
                photoAddFragment = new PhotoAddFragment();
                photoAddFragment.setMethod(1);
                photoAddFragment.setCancelable(true);
                photoAddFragment.setReturnData(false);
                // This same path must be the output path, because the result branch decodes
                // imageTempPath.
                imageTempPath = ImageUtil.getTempPath();
                photoAddFragment.setOutputPath(imageTempPath);
                // Asks for a 400×400 square at a 1:1 aspect, the same size the code-1 branch of
                // onActivityResult requests from the crop action.
                photoAddFragment.setPhotoX(400);
                photoAddFragment.setPhotoY(400);
                photoAddFragment.setAspectX(1);
                photoAddFragment.setAspectY(1);
                photoAddFragment.show(getSupportFragmentManager(), "photoAddFragment");
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved icon id is enough without a new image; with neither one, submission
                // stops here.
                if (bitmap == null && StringUtil.isBlank(iconFileId)) {
                    MsgUtil.showToast(getBaseContext(), getString(R.string.login_update_user_icon_error));
                } else {
                    String nicknameStr = nicknameEditText.getText().toString();
                    // Checks run in order: empty, then whitespace only, then length; a
                    // 17-character name with letters passes the first two and fails the length
                    // check.
                    if (nicknameStr == null || nicknameStr.length() == 0) {
                        MsgUtil.showToast(getBaseContext(), getString(R.string.nickname_blank_error));
                    } else if (StringUtil.isWhitespace(nicknameStr)) {
                        MsgUtil.showToast(getBaseContext(), getString(R.string.nickname_whitespace_error));
                    } else if (nicknameStr.length() < 1 || nicknameStr.length() > 16) {
                        MsgUtil.showToast(getBaseContext(), getString(R.string.nickname_length_error));
                    } else {
                        showLoadingDialog(getString(R.string.loading));
                        // When bitmap is set, both branches upload it first and rely on the
                        // UPLOAD_USER_ICON reply to chain the update; only when bitmap is null is
                        // the update sent directly with iconFileId.
                        if ("userHome".equals(method) || bitmap == null) {
                            // update user info, or activate with the existing icon
                            if (bitmap == null) {
                                userManager.updateIconNickname(getBaseContext(), activityHandler,
                                        HandlerMessage.UPDATE_ICON_NICKNAME, userId, iconFileId, nicknameStr);
                            } else {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // Quality 100 keeps full JPEG quality; the bytes are sent under a
                                // new short UUID from UUIDUtil.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                uploadManager.uploadImg(getBaseContext(), activityHandler, HandlerMessage.UPLOAD_USER_ICON,
                                        UUIDUtil.generateShortUuid(), FileAreaEnum.用户头像, baos.toByteArray(), BooleanEnum.是);
                            }
                        } else {
                            // active user info
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            uploadManager.uploadImg(getBaseContext(), activityHandler, HandlerMessage.UPLOAD_USER_ICON,
                                    UUIDUtil.generateShortUuid(), FileAreaEnum.用户头像, baos.toByteArray(), BooleanEnum.是);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Code 1 uses the camera photo path and sends the image on to a crop step instead of
            // using it directly.
            if (requestCode == 1) {
                Uri oriUri;
                // The fragment's path is preferred; cameraTempPath is used only when the fragment
                // reference is null, as after onRestoreInstanceState filled it.
                if (photoAddFragment != null) {
                    oriUri = Uri.fromFile(new File(photoAddFragment.getCameraPhotoFilePath()));
                } else {
                    oriUri = Uri.fromFile(new File(cameraTempPath));
                }
                // 裁剪
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(oriUri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 400);
                intent.putExtra("outputY", 400);
                // With return-data false and EXTRA_OUTPUT set, the result branch reads the cropped
                // image from imageTempPath, not from the returned intent.
                intent.putExtra("return-data", false);
                intent.putExtra("noFaceDetection", true);
                imageTempPath = ImageUtil.getTempPath();
                Uri targetUri = Uri.fromFile(new File(imageTempPath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
                // PHOTO_CUT (10) brings the cropped file back to the decode branch below.
                startActivityForResult(intent, RequestCode.PHOTO_CUT);
            } else if (requestCode == 2 || requestCode == RequestCode.PHOTO_CUT) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The decoded image becomes the pending avatar, so the next submit takes the
                // upload path.
                bitmap = BitmapFactory.decodeFile(imageTempPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                userIconView.setImageBitmap(bitmap);
            }
        }
    }

    private class RequestCode {
        /**
         * Kept apart from codes 1 and 2, which onActivityResult also handles.
         */
        public static final int PHOTO_CUT = 10;
    }

    private void pickRandomUser() {
        // With no predefined users, nothing changes and no dialog is shown.
        if (!userPredefinedList.isEmpty()) {
            showLoadingDialog(getString(R.string.loading));
            Random random = new Random();
            // nextInt(size) gives 0 to size−1; with 5 entries that is indices 0 to 4.
            int randomIndex = random.nextInt(userPredefinedList.size());
            final UserPredefined userPredefined = userPredefinedList.get(randomIndex);
            // An empty image type string is passed here, unlike the thumbnail code used for an
            // existing icon.
            ImageUtil.loadImg(FileAreaEnum.系统头像, userPredefined.getUserIcon(), "", userIconView,
                    R.drawable.placeholder_head, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            hideLoadingDialog();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            hideLoadingDialog();
                            // bitmap and the nickname are replaced only on a completed load, so a
                            // failed or cancelled load keeps the previous choice and just closes
                            // the dialog.
                            bitmap = loadedImage;
                            nicknameEditText.setText(userPredefined.getNickname());
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            hideLoadingDialog();
                        }
                    });
        }
    }

    private class HandlerMessage {
        /**
         * The reply to UPLOAD_USER_ICON triggers the UPDATE_ICON_NICKNAME request, so these values
         * must match the Handler cases.
         */
        public static final int UPLOAD_USER_ICON = 1;
        public static final int UPDATE_ICON_NICKNAME = 2;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");

        // 进行界面元素数据的存储
        outState.putString("imageTempPath", ImageUtil.getTempPath());

        // Saved only when a fragment exists; otherwise the restore keeps the current value of
        // cameraTempPath as its default.
        if (photoAddFragment != null) {
            outState.putString("cameraTempPath", photoAddFragment.getCameraPhotoFilePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");

        // 进行界面元素数据的恢复
        imageTempPath = savedInstanceState.getString("imageTempPath", imageTempPath);
        cameraTempPath = savedInstanceState.getString("cameraTempPath", cameraTempPath);
    }

    @Override
    public void onBackPressed() {
        // Going back from a start that was not "userHome" opens HomeActivity instead of returning
        // to the previous screen.
        if (!"userHome".equals(method)) {
            Intent intent = new Intent(getBaseContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
