/*
 * Draws an on/off switch by hand. The switch has a dark rounded track, a red fill up to the knob,
 * and a white circular knob whose center x is held in start. Touching and dragging moves the knob
 * within the track. On release, the side of the midpoint decides the new state: a background
 * thread steps start one pixel per millisecond toward that end, and each step is posted to a
 * Handler that redraws the view. The listener is told about the new state at once. height and
 * width are read only in draw, so setCheck before the first draw places the knob using zeros.
 */
package com.pririvel.app.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pririvel.app.R;

/**
 * 开关
 */
public class SliderButton extends View {

	/**
	 * This is a no-argument Handler, so it is bound to the Looper of the thread that builds the
	 * view, and the animation thread's messages are handled there.
	 */
	private Handler handler;
	private int height;// 圆角矩形的高度、宽度同理
	private int width;
	/**
	 * A value of 0 means the knob has not been placed; draw then puts it at the resting position
	 * for the current state.
	 */
	private int start = 0;// 拖动按钮圆心的x轴坐标
	private Thread thread;// 动画线程
	private boolean isCheck = false;// 当前改变状态 默认未选择，选择——true 未选择——false
	/**
	 * The delay for each one-pixel step, so 60 pixels of travel takes at least 60 ms.
	 */
	private long sleep = 1;// 动画线程的滑动速度 单位毫秒
	private OnCheckListener onCheckListener;

	public interface OnCheckListener {
		/**
		 * 这里返回当前改变状态的值
		 * 
		 * @param isCheck
		 *            选择——true 不选择——false
		 */
		public void isCheck(boolean isCheck);
	}

	public SliderButton(Context context) {
		super(context);
		init();
	}

	public SliderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SliderButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SliderButton.this.postInvalidate();
				super.handleMessage(msg);
			};
		};
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stops parent views such as scroll containers from taking over the gesture while the
		// switch is being dragged.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_DOWN) {
			start = (int) event.getX();
			// Keeps the knob a radius away from each edge; with height 40 and width 100, x is
			// clamped to the range 20..80.
			if (start < height / 2) {// 防止滑动超出边界
				start = height / 2;
			} else if (start > width - height / 2) {
				start = width - height / 2;
			}
			postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// With width 100, releasing at 45 turns the switch off and animates the knob back to
			// 20, while releasing at 50 turns it on and animates it to 80.
			if (start < width / 2) {//滑动距离小于一半时，自动退回起始位置
				isCheck = false;
				thread = new Thread(new Runnable() {

					@Override
					public void run() {
						while (start > height / 2) {
							try {
								Thread.sleep(sleep);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// The message carries start as its what value, but handleMessage
							// ignores it and only redraws.
							handler.sendEmptyMessage(start);
							start--;
						}

					}
				});
				thread.start();
			} else {//滑动距离大于一半时，自动移动到最大位置
				isCheck = true;
				thread = new Thread(new Runnable() {

					@Override
					public void run() {
						while (start < width - height / 2) {
							try {
								Thread.sleep(sleep);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(start);
							start++;
						}
					}
				});
				thread.start();
			}
			// Called on release, before the animation ends, and even when the state did not
			// change.
			if (onCheckListener != null) {
				onCheckListener.isCheck(isCheck);
			}
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		height = getHeight();
		width = getWidth();
		if (start == 0) {
			start = isCheck ? width - height / 2 : height / 2;// 拖动按钮圆心初始位置
		}
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff202427);
		paint.setAntiAlias(true);
		RectF backgroundRect = new RectF(0, 0, width, height);
		canvas.drawRoundRect(backgroundRect, height / 2, height / 2, paint);// 实现底色
		// A fresh offscreen bitmap is drawn on each pass and then composited onto the view's
		// canvas.
		Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 创建bitmap背景图片
		Canvas slideCanvas = new Canvas(src);// 创建canvas位背景设置画布
		paint.setColor(getResources().getColor(R.color.common_red));// 设置开启颜色
		// The red fill runs from the left edge to the knob's right edge (start plus the radius).
		RectF pro = new RectF(0, 0, start
				+ height / 2, height);
		slideCanvas.drawRoundRect(pro, height / 2, height / 2, paint);// 绘制包含状态的圆角矩形
		paint.setColor(Color.WHITE);// 实现拖动小按钮
		// The x expression reduces to start, so the knob is centered on start with a radius of
		// half the height.
		slideCanvas.drawCircle(start - height / 2 + height / 2, height / 2, height / 2,paint);// 绘制拖动的小按钮
		// With SRC_ATOP, the bitmap appears only where the track was already drawn, so the fill
		// keeps the track's rounded outline.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));// 当前按钮与底层圆角矩形相交模式
		canvas.drawBitmap(src, 0, 0, paint);// 将背景图片画到画布上
		super.draw(canvas);
	}

	public void setOnCheckListener(OnCheckListener onCheckListener) {
		this.onCheckListener = onCheckListener;
	}

	/**
	 * 获取当前开关的状态
	 */
	public boolean getIsCheck() {
		return isCheck;
	}

	/**
	 * 设置当前开关的状态
	 */
	public void setCheck(boolean isCheck) {
		// Moves the knob straight to the end for the new state, with no animation and no listener
		// callback.
		this.isCheck = isCheck;
		if (this.isCheck) {
			start = width - height / 2;
		} else {
			start = height / 2;
		}
		// Sends a message through the handler, whose handling only triggers a redraw.
		handler.sendEmptyMessage(start);

	}
}
