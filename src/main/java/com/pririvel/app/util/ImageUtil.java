/*
 * Displays images through Universal Image Loader. Server image URLs are built from an area code, a
 * file id and a suffix. ImageFullScreenFragment is opened for a single image or for a list. The
 * class also supplies local picture paths in the app's external pictures folder, and returns null
 * when no SD card is available. Each load builds fresh DisplayImageOptions from its placeholder
 * resource, caching in memory always and on disk only when external storage is present.
 */
package com.pririvel.app.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pririvel.app.App;
import com.pririvel.app.enums.FileAreaEnum;
import com.pririvel.app.fragment.ImageFullScreenFragment;

import java.io.File;
import java.util.ArrayList;

public class ImageUtil {

	private static final String	TAG	= ImageUtil.class.getSimpleName();

	/**
	 * 普通图片显示设置
	 * @param defaultImageRes 默认显示的图片
	 * @return
	 */
	private static DisplayImageOptions getDisplayImageOptions(int defaultImageRes) {
        // The same resource shows while loading and on failure. EXACTLY scales the decoded image
        // down to the view's target size, and ARGB_8888 keeps full colour at four bytes per pixel.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.showImageOnLoading(defaultImageRes);
        builder.showImageOnFail(defaultImageRes);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        
        // Disk caching follows SD card availability at the moment each options object is built.
        if (DeviceUtil.isSDCardAvailable()) {
        	builder.cacheOnDisk(true);
        } else {
        	builder.cacheOnDisk(false);
        }

        DisplayImageOptions options = builder.build();
        return options;
	}


	/**
	 * 图片显示统一使用此接口
	 * @param uuid
	 * @param suffix
	 */
	public static void loadImg(FileAreaEnum area, String uuid, String suffix, ImageView imageView, final int defaultImageRes) {
		loadImg(area, uuid, suffix, imageView, defaultImageRes, null);
	}


	public static void loadImg(FileAreaEnum area, String uuid, String suffix, ImageView imageView, final int defaultImageRes, ImageLoadingListener imageLoadingListener) {
		// The shorter overload arrives here with a null listener.
		String imgUrl = getImgUrl(area, uuid, suffix);
        ImageLoader.getInstance().displayImage(imgUrl, imageView, getDisplayImageOptions(defaultImageRes), imageLoadingListener);
	}

	
	public static void loadStaticImg(int imageResId, ImageView imageView) {
		ImageLoader.getInstance().displayImage("drawable://" + imageResId, imageView, getDisplayImageOptions(0));
	}

	
	
	public static void showImageFullScreen(final String iconId, final FileAreaEnum area, FragmentManager fragmentManager) {
		ImageFullScreenFragment newFragment = new ImageFullScreenFragment();

		// 创建一个可以传值的新Fragment
        Bundle bundle = new Bundle();
        // Both show methods use the same keys and fragment tag. Only this one sets isList to false
        // and leaves out uuidList and currentPos.
        bundle.putBoolean("isList", false);
        bundle.putString("uuid", iconId);
        bundle.putString("area", area.getCode());
        newFragment.setArguments(bundle);
        
		newFragment.show(fragmentManager, "imageFullScreenFragment");
	}


	public static void showImageListFullScreen(final String iconId, final ArrayList<String> iconIdList, int currentPos, final FileAreaEnum area, FragmentManager fragmentManager) {
		ImageFullScreenFragment newFragment = new ImageFullScreenFragment();

		// 创建一个可以传值的新Fragment
        Bundle bundle = new Bundle();
        bundle.putBoolean("isList", true);
        bundle.putString("uuid", iconId);
        bundle.putStringArrayList("uuidList", iconIdList);
        // currentPos is meant as an index into iconIdList, and iconId is stored separately without
        // being checked against the list.
        bundle.putInt("currentPos", currentPos);
        bundle.putString("area", area.getCode());
        newFragment.setArguments(bundle);
        
		newFragment.show(fragmentManager, "imageFullScreenFragment");
	}


	public static String getLocalImgFolder() {
		String path = null;
		// Returns null without an SD card. Otherwise the path ends in "/", so a file name can be
		// appended directly.
		if(!DeviceUtil.isSDCardAvailable()) {
			return path;
		}

		// Only the external storage root is logged, while the returned folder is the app-specific
		// pictures directory.
		android.util.Log.i(TAG, Environment.getExternalStorageDirectory().getAbsolutePath());

		path = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/";
		return path;
	}

	/**
	 * 摄像头返回的图片要进行绘图编辑时用来存储的临时文件地址
	 * @return
	 */
	public static String getTempPath(){
		String localFolder = null;
		
		// 判断是否存在sd卡
		if (DeviceUtil.isSDCardAvailable()) {
			File path = new File(App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath());
			// Unlike getLocalImgFolder, this creates the folder before building a file path inside
			// it.
			if (!path.exists()) {
				path.mkdirs();
			}
			
			// The file name is the current time in milliseconds plus .jpg, so two calls in the
			// same millisecond get the same path.
			localFolder = path.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";		
			android.util.Log.i(TAG, localFolder);
		}

		return localFolder;
	}
	
	public static String getImgUrl(FileAreaEnum area, String uuid, String suffix){
		// The suffix is appended right after the file id, and nothing is URL-encoded: area code
		// "A", uuid "u1" and suffix "_s" give <server>/img/view?area=A&fileId=u1_s.
		String imgUrl = App.getFileServerURL() + "/img/view?area=" + area.getCode() + "&fileId=" + uuid + suffix;	
		return imgUrl;
	}


}
