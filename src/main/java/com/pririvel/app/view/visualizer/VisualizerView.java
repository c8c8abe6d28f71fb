/*
 * View that draws a MediaPlayer's audio waveform through a list of pluggable renderers. link
 * starts a Visualizer whose waveform callback stores the newest capture and requests a redraw.
 * onDraw hands that buffer and the view bounds to each renderer in insertion order. release stops
 * capture and clears the buffer, after which nothing is drawn until link runs again.
 */
package com.pririvel.app.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示 MediaPlayer 正在播放的音频波形
 */
public class VisualizerView extends View {

    private final List<Renderer> renderers = new ArrayList<Renderer>();
    private final Rect rect = new Rect();
    private Visualizer visualizer;
    private byte[] waveform;

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 采集播放器音频会话的波形(需要 RECORD_AUDIO 权限)
     */
    public void link(MediaPlayer player) {
        visualizer = new Visualizer(player.getAudioSessionId());
        // Capture runs at half the platform's maximum rate, with waveform on and FFT off.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                waveform = bytes;
                // Only the latest buffer is kept, and a draw shows whichever capture arrived last.
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
    }

    public void clearRenderers() {
        renderers.clear();
    }

    /**
     * 释放 Visualizer，可重复调用
     */
    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        // Dropping the buffer makes onDraw skip rendering instead of repeating the last frame.
        waveform = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform == null) {
            return;
        }
        // One Rect is reused for every frame so onDraw allocates nothing.
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers) {
            // Renderers draw in the order they were added, so later ones paint on top.
            renderer.render(canvas, waveform, rect);
        }
    }
}
