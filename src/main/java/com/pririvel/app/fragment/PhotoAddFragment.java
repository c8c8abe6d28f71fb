/*
 * Dialog offering the camera or the album as an image source. Each choice builds an Intent from
 * settings the caller applied beforehand, starts it for a result from the parent fragment or the
 * activity, and then dismisses the dialog. The caller handles onActivityResult. For the camera, it
 * reads getCameraPhotoFilePath from this same instance to find the captured file.
 */
package com.pririvel.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririvel.app.R;
import com.pririvel.app.activity.PickAlbumActivity;
import com.pririvel.app.util.DeviceUtil;
import com.pririvel.app.util.ImageUtil;
import com.pririvel.app.util.MsgUtil;

import java.io.File;

/**
 * 添加图片: 拍照(requestCode 1) 或 从相册选择(requestCode 2), 结果由调用方的onActivityResult处理
 */
public class PhotoAddFragment extends DialogFragment {

    /* 1: 单张图片, 相册选择后裁剪到outputPath; 2: 多张图片, 使用应用内相册 */
    private int method = 1;
    /**
     * Sent to the crop intent as return-data; when true, the cropped bitmap is also requested back
     * in the result Intent.
     */
    private boolean returnData = false;
    /**
     * Crop output file for method 1. It must be set before the album choice in that mode, because
     * a File is built from it.
     */
    private String outputPath;
    /**
     * Crop output size in pixels, sent only when both photoX and photoY are positive; otherwise
     * the cropper chooses the size.
     */
    private int photoX;
    private int photoY;
    /**
     * Crop aspect ratio, 1:1 by default, which gives a square crop.
     */
    private int aspectX = 1;
    private int aspectY = 1;
    /**
     * Set only by takePhoto, so it stays null until the camera has been chosen.
     */
    private String cameraPhotoFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.DialogAlert, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_add, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        v.findViewById(R.id.photo_add_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        v.findViewById(R.id.photo_add_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        v.findViewById(R.id.photo_add_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void takePhoto() {
        // Without an SD card no intent is started and the dialog stays open.
        if (!DeviceUtil.isSDCardAvailable()) {
            MsgUtil.showToast(getActivity(), "SD卡不可用, 无法拍照");
            return;
        }
        // Uses a new temporary path for each shot; through EXTRA_OUTPUT the camera app writes the
        // full image to that file.
        cameraPhotoFilePath = ImageUtil.getTempPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPhotoFilePath)));
        startForResult(intent, RequestCode.CAMERA);
    }

    private void pickPhoto() {
        Intent intent;
        // Method 2 opens the in-app album activity and sends none of the crop extras.
        if (method == 2) {
            intent = new Intent(getActivity(), PickAlbumActivity.class);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            // For example, photoX=300 and photoY=300 request a 300x300 crop, while a 0 in either
            // leaves both extras out.
            if (photoX > 0 && photoY > 0) {
                intent.putExtra("outputX", photoX);
                intent.putExtra("outputY", photoY);
            }
            intent.putExtra("return-data", returnData);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));
        }
        startForResult(intent, RequestCode.ALBUM);
    }

    /**
     * 由调用方发起, 结果码不被support库改写: 子Fragment交给父Fragment, 否则交给Activity
     */
    private void startForResult(Intent intent, int requestCode) {
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, requestCode);
        } else {
            getActivity().startActivityForResult(intent, requestCode);
        }
        // The dialog is dismissed right after launching. The camera path stays readable on this
        // object for the caller's result handling.
        dismiss();
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setReturnData(boolean returnData) {
        this.returnData = returnData;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setPhotoX(int photoX) {
        this.photoX = photoX;
    }

    public void setPhotoY(int photoY) {
        this.photoY = photoY;
    }

    public void setAspectX(int aspectX) {
        this.aspectX = aspectX;
    }

    public void setAspectY(int aspectY) {
        this.aspectY = aspectY;
    }

    public String getCameraPhotoFilePath() {
        return cameraPhotoFilePath;
    }

    /**
     * Request codes that the caller matches in onActivityResult: 1 for the camera and 2 for the
     * album.
     */
    private class RequestCode {
        public static final int CAMERA = 1;
        public static final int ALBUM = 2;
    }

}
