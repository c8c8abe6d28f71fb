/*
 * Plays a downloaded event video full screen inside a dialog. onCreate applies a fullscreen
 * no-title theme. onCreateView inflates the layout, and initView wires the VideoView, resolves the
 * local file path from the "uuid" argument through VideoUtil and starts playback at once. A tap on
 * the dialog's root view or a playback error dismisses the dialog, and onDestroyView stops
 * playback. Completion is forwarded to whatever listener was last set with
 * setOnCompletionListener.
 */
package com.pririvel.app.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.pririvel.app.R;
import com.pririvel.app.util.MsgUtil;
import com.pririvel.app.util.VideoUtil;

/**
 * 活动视频介绍全屏播放, 参数 uuid 为已下载到本地的视频标识
 */
public class VideoPlayFragment extends DialogFragment {

    private VideoView videoView;

    /**
     * Optional listener supplied from outside. It is read only when playback completes, so it can
     * be set before or after the view is created and may stay null.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.DialogAlert, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_play, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        videoView = (VideoView) v.findViewById(R.id.video_play_view);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                MsgUtil.showToast(getActivity(), "视频播放失败");
                dismiss();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener after the toast and dismiss.
                return true;
            }
        });

        // Requires an arguments bundle holding "uuid"; without a bundle getArguments() returns
        // null and this line throws.
        String uuid = getArguments().getString("uuid");
        videoView.setVideoPath(VideoUtil.getVideoPath(getActivity(), uuid));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the player whenever the view is torn down, whether through dismiss or any other
        // path.
        videoView.stopPlayback();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

}
