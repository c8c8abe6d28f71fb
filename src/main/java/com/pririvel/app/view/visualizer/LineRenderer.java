/*
 * Draws an 8-bit waveform as line segments spanning a rectangle, optionally shifting both paints'
 * hue each frame. Each frame also averages the sample magnitude and compares it with a running
 * average, and a frame well above that average is drawn with the flash paint. points and
 * averageAmplitude persist between frames, so beat detection depends on the frames this instance
 * has already drawn.
 */
package com.pririvel.app.view.visualizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 把波形画成折线；音量突然变大(节拍)时改用 flashPaint
 */
public class LineRenderer extends Renderer {

    /**
     * 当前音量超过平均音量的倍数时视为节拍
     */
    private static final float BEAT_RATIO = 1.5f;

    private final Paint paint;
    private final Paint flashPaint;
    private final boolean cycleColor;

    private float[] points;
    private float averageAmplitude;

    /**
     * @param paint      普通线条
     * @param flashPaint 节拍时的线条
     * @param cycleColor 是否循环变换线条颜色
     */
    public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
        this.paint = paint;
        this.flashPaint = flashPaint;
        this.cycleColor = cycleColor;
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, Rect rect) {
        if (cycleColor) {
            shiftHue(paint);
            shiftHue(flashPaint);
        }
        int count = waveform.length;
        // drawLines takes four floats per segment, and n samples make n-1 segments; for example,
        // 1024 samples need 4092 floats. The array is reallocated only when the sample count
        // changes.
        if (points == null || points.length != (count - 1) * 4) {
            points = new float[(count - 1) * 4];
        }
        float centerY = rect.exactCenterY();
        float halfHeight = rect.height() / 2f;
        float amplitude = 0;
        for (int i = 0; i < count - 1; i++) {
            points[i * 4] = rect.left + rect.width() * i / (float) (count - 1);
            // Screen y grows downward, so larger sample values plot below the center line.
            points[i * 4 + 1] = centerY + sample(waveform[i]) * halfHeight;
            points[i * 4 + 2] = rect.left + rect.width() * (i + 1) / (float) (count - 1);
            points[i * 4 + 3] = centerY + sample(waveform[i + 1]) * halfHeight;
            amplitude += Math.abs(sample(waveform[i]));
        }
        amplitude /= count;

        // The check uses the average from before this frame. The first frame has an average of 0
        // and is never a beat. Example: with an average of 0.2, an amplitude of 0.35 exceeds 0.3,
        // so the frame flashes and the average moves to 0.215.
        boolean beat = averageAmplitude > 0 && amplitude > averageAmplitude * BEAT_RATIO;
        averageAmplitude = averageAmplitude * 0.9f + amplitude * 0.1f;
        canvas.drawLines(points, beat ? flashPaint : paint);
    }

    /**
     * 8位无符号采样转为 -1..1
     */
    private static float sample(byte b) {
        // 0x80 maps to 0, 0x00 to -1 and 0xFF to 127/128.
        return ((b & 0xFF) - 128) / 128f;
    }

    private static void shiftHue(Paint p) {
        float[] hsv = new float[3];
        Color.colorToHSV(p.getColor(), hsv);
        // Hue advances one degree per frame and wraps at 360. Alpha is passed back in because the
        // HSV array does not carry it.
        hsv[0] = (hsv[0] + 1) % 360;
        p.setColor(Color.HSVToColor(p.getAlpha(), hsv));
    }
}
