package com.pririvel.app.view.visualizer;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * VisualizerView 的绘制器
 */
public abstract class Renderer {

    /**
     * @param waveform Visualizer 采集的波形(8位无符号，128 为静音)
     * @param rect     绘制区域
     */
    public abstract void render(Canvas canvas, byte[] waveform, Rect rect);
}
