/*
 * Runs a full-screen dialog where the user holds a button to record a voice clip, then can play it
 * back, keep it or discard it and record again. Pressing the button starts the recorder, a 300 ms
 * amplitude poll that drives the volume image, and a one-second countdown; releasing it, or the
 * countdown reaching zero, runs completeRecord. completeRecord throws away takes shorter than one
 * second and otherwise shows the result controls. The host reads the kept take through getUuid,
 * getRecordPath, isVoiceChanged and isCancelVoice, usually from the completion listener that the
 * confirm button calls just before dismissing.
 */
package com.pririvel.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvel.app.R;
import com.pririvel.app.support.KillableRunnable;
import com.pririvel.app.util.AudioUtil;
import com.pririvel.app.util.DeviceUtil;
import com.pririvel.app.util.FileUtil;
import com.pririvel.app.util.HandlerUtil;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.UUIDUtil;
import com.pririvel.app.view.visualizer.LineRenderer;
import com.pririvel.app.view.visualizer.VisualizerView;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * record音频
 * 
 */
public class AudioRecordFragment extends DialogFragment {
    private static final String TAG = AudioRecordFragment.class.getSimpleName();

    // set--在activity中初始化
    private String uuid;
    // get
    private int recordTime = 0;
    /**
     * Path of the file for the current uuid. startRecord sets it, and it is set back to null
     * whenever completeRecord throws a take away.
     */
    private String recordPath;
    /**
     * Set to true by completeRecord when a take is too short or the microphone fails. The host
     * reads it through isCancelVoice.
     */
    private boolean isCancelVoice = false;
    /**
     * Becomes true only when completeRecord keeps a take. Close and cancel reset it to false, but
     * confirm leaves it set so the listener and the host can see it.
     */
    private boolean isVoiceChanged = false;

    // UI
    private View placeHolderInitial;
    private View placeHolderComplete;
    private ImageView recordBtn;
    private View recordConfirm;
    private View recordCancel;
    private View play;
    private View close;

    private VisualizerView visualizerView;

    private ImageView volume;
    private TextView recordTimeView;
    private View recordInProgressView;

    // 录音创建类
    private AudioUtil audioUtil;
    private AudioRecordTimeTask audioRecordTimeTask;
    private long startTime;
    private long endTime;
    private ScheduledExecutorService executor;
    /**
     * Carries the amplitude poll. This handler and completeRecordHandler both bind to the looper
     * of the thread that creates the fragment.
     */
    private Handler handler = new Handler();
    private Dialog loadingDialog;

    // 判断录音状态
    private boolean isStartRecord = false;
    private boolean isVoicePlaying = false;// 是否开启播放声音
    /**
     * Seconds the countdown starts from. AudioRecordTimeTask forces completion when it reaches
     * zero, so one take lasts about this long at most.
     */
    private int maxRecordSeconds = 60;//最大录音时间
    /**
     * Touch state: 1 means idle and only ACTION_DOWN is acted on, 2 means recording and only
     * ACTION_UP is acted on. A repeated down or a stray up therefore does nothing.
     */
    private int audioRecordFlag = 1;
    
    /**
     * Reads the recorder amplitude, updates the volume image and posts itself again 300 ms later,
     * which makes a polling loop. startRecord calls init before the first post, and stopRecord
     * calls kill on it.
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

    /**
     * Called by the confirm button before dismiss. It may be null, in which case confirm only
     * dismisses.
     */
    private OnRecordCompletionListener onRecordCompletionListener;
    
    public interface OnRecordCompletionListener {
        void onCompletion();
    };

    /**
     * AudioRecordTimeTask runs on the executor thread, so it hands completion to this handler;
     * completeRecord then runs on the handler's thread instead of the timer thread.
     */
    private Handler completeRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            completeRecord();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.DialogAlert, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        View layout = mInflater.inflate(R.layout.layout_audio_record_fragment, null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.background_black));
        window.setBackgroundDrawable(cd);

        WindowManager.LayoutParams wlp = window.getAttributes();
        // MATCH_PARENT on both axes stretches the dialog window across the screen, over the black
        // background set above.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setAttributes(wlp);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_audio_record_fragment, container, false);

        // Every recording and playback call below goes through this AudioUtil instance.
        audioUtil = AudioUtil.getInstance();
        initView(v);

        return v;
    }

    private void initView(View v) {

        placeHolderInitial = v.findViewById(R.id.audio_record_placeholder_initial);
        visualizerView = (VisualizerView) v.findViewById(R.id.audio_record_visualizer);
        recordInProgressView = v.findViewById(R.id.audio_record_in_progress_layout);
        placeHolderComplete = v.findViewById(R.id.audio_record_placeholder_complete);
        // Tapping the finished-recording placeholder plays the take, just like the play button.
        placeHolderComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
        volume = (ImageView) v.findViewById(R.id.audio_record_volume);
        recordTimeView = (TextView) v.findViewById(R.id.audio_record_rest_time);

        recordBtn = (ImageView) v.findViewById(R.id.audio_record_btn);

        recordConfirm = v.findViewById(R.id.audio_record_confirm);
        recordCancel = v.findViewById(R.id.audio_record_cancel);
        play = v.findViewById(R.id.audio_record_play);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });

        close = v.findViewById(R.id.audio_record_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag and the uuid before dismiss means the host sees no new
                // recording when the dialog is closed.
                isVoiceChanged = false;
                uuid = null;
                dismiss();
            }
        });

        // Press and hold to record: a down event starts recording and the matching up event
        // completes it, with audioRecordFlag pairing the two.
        recordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isSuc = true;
                // The SD card check runs on every event. Returning false when it fails means the
                // listener does not consume the touch.
                if (!DeviceUtil.isSDCardAvailable()) {
                    MsgUtil.showToast(AudioRecordFragment.this.getActivity().getBaseContext(), "SD卡不可用, 无法录音");
                    isSuc = false;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN && audioRecordFlag == 1) {
                    startRecord();
                    audioRecordFlag = 2;
                } else if (event.getAction() == MotionEvent.ACTION_UP && audioRecordFlag == 2) {
                    completeRecord();
                    audioRecordFlag = 1;
                }
                return isSuc;
            }
        });

        recordConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(getActivity(), "PAGE_Event_ClickSaveSettingAudio");

                // The listener runs before dismiss, so the host can read the uuid, the path and
                // isVoiceChanged before onDismiss stops any playback.
                if (onRecordCompletionListener != null) {
                    onRecordCompletionListener.onCompletion();
                }

                dismiss();
            }
        });

        recordCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the take from the host's point of view and returns to the initial
                // layout. The file itself is not deleted here.
                resetView();
                isVoiceChanged = false;
                uuid = null;
            }
        });

    }

    /**
     * Returns the views to the pre-recording layout. stopRecord calls this, so completeRecord
     * shows the result controls again afterwards when it keeps a take.
     */
    private void resetView() {
        visualizerView.setVisibility(View.GONE);
        recordInProgressView.setVisibility(View.GONE);
        placeHolderInitial.setVisibility(View.VISIBLE);
        placeHolderComplete.setVisibility(View.GONE);
        recordBtn.setImageResource(R.drawable.icon_card_audio_record);
        recordConfirm.setVisibility(View.GONE);
        recordCancel.setVisibility(View.GONE);
        play.setVisibility(View.GONE);
    }

    /**
     * Ends a take. It works out the length in whole seconds, stops the recorder, and then either
     * shows the result controls or clears the uuid and path when the take is cancelled.
     */
    private void completeRecord() {

        isStartRecord = false;
        isCancelVoice = false;// 是否取消录音结束

        endTime = System.currentTimeMillis();

        // Integer division truncates the length. For example, 950 ms gives 0, which counts as too
        // short, while 1999 ms gives 1, which is kept.
        recordTime = (int) ((endTime - startTime) / 1000);

        Log.i(TAG, "录音时间=" + recordTime);

        if (recordTime < 1) {

            MsgUtil.showToast(getActivity(), "录音时间太短");

            isCancelVoice = true;

            // The file is deleted before the recorder is stopped. Stop failures on such a short
            // take are caught, and releaseRecord runs in the finally block whatever happens.
            FileUtil.deleteFile(recordPath);
            
            try {
                stopRecord();
            } catch (IllegalStateException e) {
                MsgUtil.showToast(getActivity(), "麦克风不可用");
                isCancelVoice = true;
            } catch (RuntimeException e) {
                Log.i(TAG, "录音时间太短", e);
                isCancelVoice = true;
            } finally {
                audioUtil.releaseRecord();
            }

        } else {
        	// A microphone failure here still marks the take as cancelled, so its uuid and path
        	// are cleared below.
        	try {
				stopRecord();
			} catch (IllegalStateException e) {
				MsgUtil.showToast(getActivity(), "麦克风不可用");
				isCancelVoice = true;
			}

        }
        Log.i(TAG, "isCancelVoice=" + isCancelVoice);
        // A kept take shows confirm, cancel and play and sets isVoiceChanged. A cancelled take
        // clears uuid and recordPath, so the getters return null.
        if (!isCancelVoice) {
            Log.i(TAG, "录音文件路径=" + recordPath);
            placeHolderInitial.setVisibility(View.GONE);
            placeHolderComplete.setVisibility(View.VISIBLE);
            recordConfirm.setVisibility(View.VISIBLE);
            recordCancel.setVisibility(View.VISIBLE);
            play.setVisibility(View.VISIBLE);

            isVoiceChanged = true;
        } else {
            uuid = null;
            recordPath = null;
        }
    }

    /**
     * 录音时间线程
     * 
     */
    private class AudioRecordTimeTask implements Runnable {
        /**
         * Seconds left. It starts at maxRecordSeconds and drops by one on each tick.
         */
        int time = 0;

        public AudioRecordTimeTask(int startTime) {
            time = startTime;
        }

        @Override
        public void run() {
            // At zero, completion goes through completeRecordHandler, and this tick still displays
            // 0. For example, starting at 60 with ticks from time zero, 0 comes up on the 61st
            // tick, about 60 s after the start.
            if (time <= 0) {
                // 结束录音
                HandlerUtil.delivery2Handler(completeRecordHandler, 0, null);
            }
            updateTimes(time);

            time--;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the dialog in the middle of playback or recording stops it, so neither continues
        // after the dialog has gone.
        if (isVoicePlaying) {
            stopPlay();
        }
        if (isStartRecord) {
            stopRecord();
        }
    }
    
    // 开始录音
    private void startRecord() {
        Log.i(TAG, visualizerView.isActivated() + "");
        if (isVoicePlaying) {
            stopPlay();
        }
        // Set before the recorder starts; onDismiss checks it to decide whether to call
        // stopRecord.
        isStartRecord = true;

        recordInProgressView.setVisibility(View.VISIBLE);

        visualizerView.setVisibility(View.GONE);
        placeHolderComplete.setVisibility(View.GONE);
        placeHolderInitial.setVisibility(View.GONE);
        play.setVisibility(View.GONE);

        // 录音开始时间
        startTime = System.currentTimeMillis();

        if (audioUtil != null) {
            // Each take gets a fresh uuid, which replaces any value from setUuid or from the
            // previous take; recordPath is derived from it.
            this.uuid = UUIDUtil.generateShortUuid();
            audioUtil.startRecord(getActivity(), uuid);
            recordPath = AudioUtil.getAudioFilePath(getActivity(), uuid);

            // record声音
			mPollTask.init();

			// The first amplitude reading comes 300 ms after the start.
			handler.postDelayed(mPollTask, 300);

            // 录音倒计时线程
            audioRecordTimeTask = new AudioRecordTimeTask(maxRecordSeconds);
            // The timer is created only when there is no executor. stopRecord shuts the executor
            // down and sets it to null, so each take gets a new one. With an initial delay of 0,
            // the full count shows at once.
            if (executor == null) {
                executor = Executors.newSingleThreadScheduledExecutor();
                executor.scheduleAtFixedRate(audioRecordTimeTask, 0, 1000, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Stops polling, clears the countdown text, resets the layout and volume image, ends the timer
     * and stops the recorder. The declared IllegalStateException is what completeRecord catches as
     * a microphone failure.
     */
    private void stopRecord() throws IllegalStateException {
		mPollTask.kill();

		this.recordTimeView.setText("");
        resetView();
		this.volume.setImageResource(R.drawable.amp1);

        // Setting executor to null after shutdown lets the next startRecord create a new timer.
        if ((executor != null) && (!executor.isShutdown())) {
            executor.shutdown();
            executor = null;
        }
        if (audioUtil != null) {
            audioUtil.stopRecord();
        }
    }

    /**
     * Plays the file for the current uuid while a line visualizer follows the player. If the file
     * is missing, it only shows a toast and returns.
     */
    private void playAudio() {

        String filePath = AudioUtil.getAudioFilePath(getActivity(), this.uuid);
        if (!FileUtil.isFileExist(filePath)) {
            MsgUtil.showToast(getActivity(), "录音播放失败");
            return;
        }

        visualizerView.setVisibility(View.VISIBLE);

        recordInProgressView.setVisibility(View.GONE);
        placeHolderComplete.setVisibility(View.GONE);
        play.setVisibility(View.GONE);

        // The player is initialised, the renderer added and the visualizer linked to AudioUtil's
        // player before playRecorder starts it.
        audioUtil.initMediaPlayer();

        try {

            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        addLineRenderer();

        visualizerView.link(audioUtil.getMediaPlayer());

        try {
            audioUtil.playRecorder(getActivity(), uuid, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When playback ends, the visualizer is released and hidden, and the
                    // placeholder and play button come back so the take can be played again.
                    isVoicePlaying = false;
                    visualizerView.release();
                    visualizerView.clearRenderers();
                    visualizerView.setVisibility(View.GONE);

                    placeHolderComplete.setVisibility(View.VISIBLE);
                    play.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the uuid is dropped and the layout reset, so this take can no longer be
            // played from the dialog.
            isVoicePlaying = false;
            uuid = null;
            visualizerView.clearRenderers();
            visualizerView.release();
            resetView();
            MsgUtil.showToast(getActivity(), "录音播放失败");
            return;
        }
        // Set only after playRecorder returns without throwing.
        isVoicePlaying = true;
    }

    private void stopPlay() {
        // Stops the player first, then detaches the visualizer from it.
        audioUtil.stopPlayer();
        isVoicePlaying = false;

        visualizerView.clearRenderers();
        visualizerView.release();
    }

    /**
     * Maps the amplitude, truncated to int, in pairs onto seven images: 0–1 gives amp1 and 12–13
     * gives amp7. Anything negative or above 13 falls back to amp1, so 7.9 shows amp4 but 20 shows
     * amp1.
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

    /**
     * Called from the timer thread, so the text update is moved onto the UI thread.
     */
    public void updateTimes(final int time) {
		Log.e(TAG, "时间:" + time);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordTimeView.setText("" + time);
            }
        });
    }

    /**
     * Builds a thin base paint and a thick flash paint from resources and adds one LineRenderer
     * that uses both. Renderers are cleared again when playback stops or fails.
     */
    private void addLineRenderer() {

        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(AudioRecordFragment.this.getActivity().getResources().getInteger(R.integer.visualizer_line_thin_width));
        linePaint.setAntiAlias(true);
        linePaint.setColor(AudioRecordFragment.this.getActivity().getResources().getColor(R.color.visualizer_line_thin));

        Paint lineFlashPaint = new Paint();
        lineFlashPaint.setStrokeWidth(AudioRecordFragment.this.getActivity().getResources().getInteger(R.integer.visualizer_line_thick_width));
        lineFlashPaint.setAntiAlias(true);
        lineFlashPaint.setColor(AudioRecordFragment.this.getActivity().getResources().getColor(R.color.visualizer_line_thick));

        LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint, false);
        visualizerView.addRenderer(lineRenderer);
    }

    /**
     * Lets the host supply the uuid that playAudio looks up. The next startRecord replaces it.
     */
    public void setUuid(String uuid){
        this.uuid = uuid;
    }
    
    public String getUuid() {
        return uuid;
    }

    public String getRecordPath() {
        return recordPath;
    }

    // GET方法
    public boolean isCancelVoice() {
        return isCancelVoice;
    }

    // GET方法
    public int getRecordTime() {
        return recordTime;
    }

    public boolean isVoiceChanged() {
        return isVoiceChanged;
    }

    public void setOnRecordCompletionListener(final OnRecordCompletionListener onRecordCompletionListener) {
        this.onRecordCompletionListener = onRecordCompletionListener;
    }
}
