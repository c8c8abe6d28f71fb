/*
 * Records a voice clip in a small popup that starts recording as soon as its view is created and
 * stops only when the host calls completeRecord or the dialog is dismissed. A loading view shows
 * for 300 ms and then the recording view, which shows a volume image fed by a 300 ms amplitude
 * poll and an elapsed-time counter ticking each second. Takes shorter than one second have their
 * file deleted, show a "too short" view for 500 ms and then dismiss the popup. The host reads the
 * result through getUuid, getRecordPath, getRecordTime and isCancelVoice.
 */
package com.pririvel.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pririvel.app.R;
import com.pririvel.app.support.KillableRunnable;
import com.pririvel.app.util.AudioUtil;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.UUIDUtil;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * record音频
 * 
 */
public class AudioRecordPopupFragment extends DialogFragment {
    private static final String TAG = AudioRecordPopupFragment.class
            .getSimpleName();

    // get
    private String uuid;
    private int recordTime = 0;
    private String recordPath;
    private boolean isCancelVoice = false;
    /**
     * Set when completeRecord finds the take too short. It stops the delayed loading-to-recording
     * switch from hiding the too-short view if completion came within the first 300 ms.
     */
    private boolean isShort = false;

    // UI
    private LinearLayout recording;
    private LinearLayout loading;
    private LinearLayout tooShort;
    private ImageView volume;
    private TextView recordTimeView;

    // 录音创建类
    private AudioUtil audioUtil;
    private AudioRecordTimeTask audioRecordTimeTask;
    private long startTime;
    private long endTime;
    private ScheduledExecutorService executor;
    private Handler handler = new Handler();
    private String filename;

    /**
     * Period of the elapsed-time counter in milliseconds.
     */
    private int recordAudioDelayTime = 1 * 1000;

    /**
     * Delay before the first counter tick. It matches the 300 ms the loading view stays up.
     */
    private int recordAudioStartDelayTime = 300;

    public boolean isCancelVoice() {
        return isCancelVoice;
    }

    /**
     * Polls the recorder amplitude every 300 ms and updates the volume image. startRecord calls
     * init before the first post, and stopRecord calls kill on it.
     */
    private KillableRunnable mPollTask = new KillableRunnable() {
		@Override
		public void doWork() {

			double amp = audioUtil.getAmplitude();
				Log.e(TAG, "音量:" + amp);
                
			updateDisplay(amp);
			handler.postDelayed(mPollTask, 300);
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.DialogAlert, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_audio_record_popup_fragment,
                container, false);

        audioUtil = AudioUtil.getInstance();

        recording = (LinearLayout) v.findViewById(R.id.audio_record_layout);
        loading = (LinearLayout) v.findViewById(R.id.audio_record_loading);
        tooShort = (LinearLayout) v
                .findViewById(R.id.audio_record_too_short);
        volume = (ImageView) v.findViewById(R.id.audio_record_volume);
        recordTimeView = (TextView) v.findViewById(R.id.audio_record_time);

        // Only the loading view shows at first. The runnable below swaps it for the recording view
        // 300 ms later unless isShort is already set.
        loading.setVisibility(View.VISIBLE);
        recording.setVisibility(View.GONE);
        tooShort.setVisibility(View.GONE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShort) {
                    loading.setVisibility(View.GONE);
                    recording.setVisibility(View.VISIBLE);
                }
            }
        }, 300);

        // Recording begins as part of creating the view. No touch or button in this class starts
        // it.
        startRecord();

        return v;
    }

    /**
     * Public so the host can end the take. It hides the recording view, works out the length in
     * whole seconds and stops the recorder, and it also deletes the file and closes the popup when
     * the take is too short.
     */
    public void completeRecord() {
        recording.setVisibility(View.GONE);

        endTime = System.currentTimeMillis();

        // Truncating division: 800 ms gives 0, which is too short, and 1500 ms gives 1, which is
        // kept.
        recordTime = (int) ((endTime - startTime) / 1000);

        Log.i(TAG, "录音时间=" + recordTime);

        if (recordTime < 1) {

            isCancelVoice = true;
            isShort = true;

            loading.setVisibility(View.GONE);
            recording.setVisibility(View.GONE);
            tooShort.setVisibility(View.VISIBLE);

            // 延时500MS
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tooShort.setVisibility(View.GONE);
                    isShort = false;
                    AudioRecordPopupFragment.this.dismiss();
                }
            }, 500);

            // Here the file is deleted but recordPath keeps its value; isCancelVoice tells the
            // host to ignore it.
            File file = new File(recordPath);
            if (file.exists()) {
                file.delete();
            }

            try {
                stopRecord();
            } catch (IllegalStateException e) {
                Toast.makeText(getActivity(),
                        "麦克风不可用", Toast.LENGTH_SHORT).show();
                isCancelVoice = true;
            } catch (RuntimeException e) {
                Log.i(TAG, "录音时间太短", e);
            } finally {
                audioUtil.releaseRecord();
            }

        } else {

            // A kept take leaves isCancelVoice false unless stopping throws IllegalStateException.
            try {
                stopRecord();
            } catch (IllegalStateException e) {
                Toast.makeText(getActivity(),
                        "麦克风不可用", Toast.LENGTH_SHORT).show();
                isCancelVoice = true;
            }
        }
    }

    /**
     * 录音时间线程
     * 
     */
    private class AudioRecordTimeTask implements Runnable {
        /**
         * Seconds elapsed. It starts at 0 and is incremented before display, so the first tick
         * shows 1.
         */
        int time = 0;

        public AudioRecordTimeTask(int startTime) {
            time = startTime;
        }

        @Override
        public void run() {
            // With ticks at 300, 1300 and 2300 ms, the shown values are 1, 2 and 3.
            time++;
            updateTimes(time);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // 录音未结束时关闭(返回键或点弹窗外): 停止录音
        if (executor != null) {
            stopRecord();
        }
    }

    // 开始录音
    private void startRecord() {

        // 录音开始时间
        startTime = System.currentTimeMillis();

        if (this.audioUtil != null) {
            this.uuid = UUIDUtil.generateShortUuid();
            audioUtil.startRecord(getActivity(), uuid);
            recordPath = AudioUtil.getAudioFilePath(getActivity(), uuid);

			mPollTask.init();

			handler.postDelayed(mPollTask, 300);

            // 录音计时线程
            audioRecordTimeTask = new AudioRecordTimeTask(0);
            // The executor is created only when none exists; stopRecord shuts it down and sets it
            // to null.
            if (executor == null) {
                executor = Executors.newSingleThreadScheduledExecutor();
                executor.scheduleAtFixedRate(audioRecordTimeTask,
                        recordAudioStartDelayTime, recordAudioDelayTime,
                        TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Stops polling, clears the time text and volume image, ends the counter and stops the
     * recorder. completeRecord catches IllegalStateException as a microphone failure.
     */
    private void stopRecord() throws IllegalStateException {
		mPollTask.kill();

		this.recordTimeView.setText("");
		this.volume.setImageResource(R.drawable.amp1);

        if ((executor != null) && (!executor.isShutdown())) {
            executor.shutdown();
            executor = null;
        }

        if (audioUtil != null) {
            audioUtil.stopRecord();
        }
    }

    /**
     * Maps the amplitude, truncated to int, in pairs 0–13 onto amp1 to amp7. Negative values and
     * anything above 13 show amp1.
     */
    private void updateDisplay(double signalEMA) {

        switch ((int) signalEMA) {
            case 0:
            case 1:
                volume.setImageResource(R.drawable.amp1);
                break;
            case 2:
            case 3:
                volume.setImageResource(R.drawable.amp2);
                break;

            case 4:
            case 5:
                volume.setImageResource(R.drawable.amp3);
                break;
            case 6:
            case 7:
                volume.setImageResource(R.drawable.amp4);
                break;
            case 8:
            case 9:
                volume.setImageResource(R.drawable.amp5);
                break;
            case 10:
            case 11:
                volume.setImageResource(R.drawable.amp6);
                break;
            case 12:
            case 13:
                volume.setImageResource(R.drawable.amp7);
                break;

            default:
                volume.setImageResource(R.drawable.amp1);
                break;
        }
    }

    public void updateTimes(final int time) {
		Log.e(TAG, "时间:" + time);

        // Runs on the timer thread, so the formatted time is set on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordTimeView.setText(DateUtil.secondsToMinutes(time));
            }
        });
    }

    // GET方法
    public String getUuid() {
        return uuid;
    }

    // GET方法
    public String getRecordPath() {
        return recordPath;
    }

    // GET方法
    public int getRecordTime() {
        return recordTime;
    }
}
