/*
 * Builds paths and thumbnails for videos stored as "<id>.mp4" in the app's external Movies
 * directory. getVideoFolder resolves and creates that folder, getVideoPath joins it with
 * getVideoFilename, and getVideoThumbnail passes the path to ThumbnailUtils for a MINI_KIND frame.
 */
package com.pririvel.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class VideoUtil {
	// 日志标签
	private static final String TAG = VideoUtil.class.getSimpleName();

	/**
	 * Returns null when DeviceUtil reports no SD card. A failed mkdirs is only logged, and the
	 * path is still returned.
	 */
	public static String getVideoFolder(Context context) {

		String folder = null;
		if (DeviceUtil.isSDCardAvailable()) {
			File d = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
			folder = d.getPath();
			File file = new File(folder);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					Log.i(TAG, "failed to create directory");
				}
			}
		}
		return folder;
	}

	public static String getVideoPath(Context context, String videoId) {
		return getVideoFolder(context) + File.separator + getVideoFilename(videoId);
	}

	public static Bitmap getVideoThumbnail(Context context, String videoId) {
		String videoPath = getVideoPath(context, videoId);
		return ThumbnailUtils
				.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
	}

	public static String getVideoFilename(String videoUuid) {
		return videoUuid + ".mp4";
	}
}
