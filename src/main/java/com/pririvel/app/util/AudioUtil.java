/*
 * Keeps one recorder and one player for voice clips. startRecord records microphone audio into an
 * .aac-named file in the app's external music folder, and getAmplitudeEMA smooths the live input
 * level. stopRecord or releaseRecord frees the recorder, and playRecorder plays a clip by the same
 * base name. The recorder is static and created lazily, so each new recording after a stop builds
 * and configures a new one. The player is kept between calls and reset before each new source.
 */
package com.pririvel.app.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * @Description: 音频播放管理类
 */

public class AudioUtil {

	private final String TAG = AudioUtil.class.getSimpleName();

	// 低通滤波
	// alpha 越大噪音越大 越小越平滑输入，1为不变
	private static final double EMA_FILTER = 0.6;
	private static AudioUtil INSTANCE = null;
	private MediaPlayer mMediaPlayer;
	private static MediaRecorder mMediaRecorder;
	private double mEMA = 0.0;

	private AudioUtil() {

	}

	public static AudioUtil getInstance() {
		if (INSTANCE == null) {
			synchronized (AudioUtil.class) {
				if (INSTANCE == null) {
					INSTANCE = new AudioUtil();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Source, format and encoder are set only when a new recorder is built, and stop or release
	 * nulls the field so the next call configures again.
	 */
	private static void initMediaRecorder() throws Exception {
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
			/* 设置音频来源，一般为麦克风 */
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			/* 设置输出格式 */
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			/* 设置音频文件的编码 */
			mMediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		}
	}

	/**
	 * 开始录音
	 * 
	 * @param filePath
	 *            要存储的文件
	 */
	public void startRecord(Context context, String filePath) {
		try {
			initMediaRecorder();
		} catch (Exception e1) {
			e1.printStackTrace();
			MsgUtil.showToast(context, "麦克风不可用");
			return;
		}
		// The argument is a base name: "msg1" becomes <music folder>/msg1.aac, the same path
		// playRecorder builds from the same name.
		filePath = getAudioFilePath(context, filePath);
		mMediaRecorder.setOutputFile(filePath);
		android.util.Log.e(TAG, "录音路径:" + filePath);
		/* 准备 */
		try {
			// prepare must come before start, and mEMA is reset after start so each recording's
			// smoothing begins at zero. Failures here are only printed, and the recorder keeps its
			// configuration.
			mMediaRecorder.prepare();
			/* 开始 */
			mMediaRecorder.start();
			/* 用于低通滤波 */
			mEMA = 0.0;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getAudioFilePath(Context context, String filename) {		
		return getAudioFolder(context) + File.separator + getAudioFilename(filename);
	}
	
	public static String getAudioFilename(String filename) {	
		return filename + ".aac";
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		/* 停止 */
		if (mMediaRecorder != null) {
			try {
				// Release and nulling happen in finally, so the recorder is freed even when stop
				// throws, and that exception still reaches the caller.
				mMediaRecorder.stop();
			} finally {
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		}
	}

	public void releaseRecord() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}
	
	/**
	 * Returns null when DeviceUtil reports no SD card.
	 */
	public static String getAudioFolder(Context context) {
		if (DeviceUtil.isSDCardAvailable()) {
			return context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();
		}
		return null;
	}

	/**
	 * 获取音量
	 * 
	 * @return 音量值
	 */
	public double getAmplitude() {
		if (mMediaRecorder != null) {
			// getMaxAmplitude gives the peak since the previous call, so the value depends on how
			// often this is polled. Dividing by 2700.0 scales it: a peak of 5400 gives 2.0, and no
			// recorder gives 0.
			return (mMediaRecorder.getMaxAmplitude() / 2700.0);
		} else {
			return 0;
		}

	}

	public double getAmplitudeEMA() {
		// The moving average puts weight 0.6 on the new sample: from mEMA 0 and amp 2.0 it gives
		// 1.2, and another 2.0 gives 0.6*2.0+0.4*1.2 = 1.68.
		double amp = getAmplitude();
		/* 计算低通滤波 */
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;

	}

	public void initMediaPlayer() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
	}

	/** 播放录音文件 */
	public void playRecorder(Context context, String filePath, MediaPlayer.OnCompletionListener onCompletionListener)
			throws Exception {
		initMediaPlayer();
		// A playing clip is stopped and the player reset, so each call replaces the previous
		// source. If the file is missing, the player stays reset and silent and no error is
		// raised.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		mMediaPlayer.reset();
		filePath = getAudioFilePath(context, filePath);
		android.util.Log.e(TAG, "播放路径:" + filePath);
		android.util.Log.e(TAG, "播放路径isFileExist:" + FileUtil.isFileExist(filePath));
		if (FileUtil.isFileExist(filePath)) {
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(onCompletionListener);
		}
	}
	
	/**停止音频*/
	public void stopPlayer(){
		if(mMediaPlayer != null){
			// reset returns the player to idle so playRecorder can set a new data source.
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		}
	}

	public boolean isPlaying(){
		// Returns false when no player has been created yet.
		return mMediaPlayer!=null?mMediaPlayer.isPlaying():false;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}
	
	

}
