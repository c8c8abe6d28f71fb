/*
 * Static helpers for alert, confirm and loading dialogs and for toasts, built on the dialog_alert
 * and dialog_loading layouts. The alert and tip overloads all pass into the four-argument
 * showAlertDialog, which creates its own Dialog. The confirm overloads fill a Dialog that the
 * caller supplies, for example from getAlertDialog, so the caller's listeners can dismiss it.
 * Every dialog shown here goes through showDialog, which shows it only for an Activity that is not
 * finishing. The toast overloads pass into the private showToast, which reposts itself to the main
 * looper when it is called from another thread.
 */
package com.pririvel.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pririvel.app.R;

public class MsgUtil {

	/**
	 * With no tip and no listener, the confirm button only closes the dialog.
	 */
	public static void showAlertDialog(Context context, String msg) {
		showAlertDialog(context, msg, null, null);
	}

	public static void showAlertDialog(Context context, String msg, final OnClickListener confirmListener) {
		showAlertDialog(context, msg, null, confirmListener);
	}

	public static void showTipDialog(Context context, String msg, String tip) {
		showAlertDialog(context, msg, tip, null);
	}

	public static void showTipDialog(Context context, String msg, String tip, final OnClickListener confirmListener) {
		showAlertDialog(context, msg, tip, confirmListener);
	}

	/**
	 * A null context shows nothing. The tip row is hidden when StringUtil.isBlank reports the tip
	 * as blank. setCancelable(false) stops the back key from closing the dialog, so the confirm
	 * button is the only way to close it.
	 */
	public static void showAlertDialog(Context context, String msg, String tip, final OnClickListener confirmListener) {
		if (context != null) {

			final Dialog dialog = new Dialog(context, R.style.DialogAlert);

			View v = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_alert_view);

			TextView tipView = (TextView) v.findViewById(R.id.alert_tip);
			if (StringUtil.isBlank(tip)) {
				tipView.setVisibility(View.GONE);
			} else {
				tipView.setText(tip);
			}

			TextView textView = (TextView) v.findViewById(R.id.alert_text);
			textView.setText(msg);

			TextView confirm = (TextView) v.findViewById(R.id.alert_confirm);
			confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the caller's listener runs, and it is
					// dismissed whether or not a listener was given.
					dialog.dismiss();
					if (confirmListener != null) {
						confirmListener.onClick(v);
					}
				}
			});

			dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			dialog.setCancelable(false);
			showDialog(context, dialog);
		}
	}

	/**
	 * Returns an alert-styled Dialog that has not been shown, ready to pass to showConfirmDialog.
	 */
	public static Dialog getAlertDialog(Context context){
		Dialog dialog = new Dialog(context, R.style.DialogAlert);
		return dialog;
	}

	public static void showConfirmDialog(final Dialog dialog, Context context, String msg, String tip, String confirm,
			String cancel, final OnClickListener confirmListener, final OnClickListener cancelListener) {
		showConfirmDialog(dialog, context, msg, tip, null, confirm, cancel, confirmListener, cancelListener);
	}

	/**
	 * Unlike showAlertDialog, nothing here dismisses the dialog for the caller, apart from the
	 * default cancel action. The warning and tip rows are each shown only when their text is not
	 * blank. The cancel button and its gap are switched to visible here, and showAlertDialog never
	 * touches them.
	 */
	public static void showConfirmDialog(final Dialog dialog, Context context, String msg, String tip, String warning,
			String confirm, String cancel, final OnClickListener confirmListener, final OnClickListener cancelListener) {
		if (context != null) {

			View v = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_alert_view);

			TextView tipView = (TextView) v.findViewById(R.id.alert_tip);
			TextView warningView = (TextView) v.findViewById(R.id.alert_warning);
			if (StringUtil.isBlank(warning)) {
				warningView.setVisibility(View.GONE);
			} else {
				warningView.setVisibility(View.VISIBLE);
				warningView.setText(warning);
			}
			if (StringUtil.isBlank(tip)) {
				tipView.setVisibility(View.GONE);
			} else {
				tipView.setVisibility(View.VISIBLE);
				tipView.setText(tip);
			}

			TextView textView = (TextView) v.findViewById(R.id.alert_text);
			textView.setText(msg);

			TextView confirmView = (TextView) v.findViewById(R.id.alert_confirm);
			confirmView.setText(confirm);
			// The listener is attached as it is, so the dialog stays open unless the listener
			// dismisses it. A null listener makes a click on confirm do nothing.
			confirmView.setOnClickListener(confirmListener);

			TextView cancelView = (TextView) v.findViewById(R.id.alert_cancel);
			cancelView.setText(cancel);
			cancelView.setVisibility(View.VISIBLE);
			TextView gapView = (TextView) v.findViewById(R.id.alert_button_gap);
			gapView.setVisibility(View.VISIBLE);

			// When no cancel listener is given, cancel simply dismisses the caller's dialog.
			if (cancelListener == null) {
				cancelView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			} else {
				cancelView.setOnClickListener(cancelListener);
			}

			dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			dialog.setCancelable(false);
			showDialog(context, dialog);
		}
	}

	/**
	 * The drawable from R.anim.dialog_loading_animation is cast to AnimationDrawable, so that
	 * resource must be a frame animation. The dialog is returned even when showDialog declined to
	 * show it, and callers pass it to hideLoadingDialog later.
	 */
	public static Dialog showLoadingDialog(Context context, String msg, Dialog loadingDialog) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_loading_view);

		ImageView loadingImage = (ImageView) v.findViewById(R.id.loading_img);
		TextView tipTextView = (TextView) v.findViewById(R.id.loading_text);

		loadingImage.setImageResource(R.anim.dialog_loading_animation);
		AnimationDrawable animation = (AnimationDrawable) loadingImage.getDrawable();
		animation.start();
		tipTextView.setText(msg);

		Dialog loadingDialog1 = new Dialog(context, R.style.DialogLoading);
		loadingDialog1.setCancelable(false);
		loadingDialog1.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		showDialog(context, loadingDialog1);
		return loadingDialog1;
	}

	/**
	 * A null dialog is ignored, so this can be called before any loading dialog exists.
	 */
	public static void hideLoadingDialog(Dialog loadingDialog) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * The reposted call runs this method again on the main looper, where the thread check passes.
	 * time is Toast.LENGTH_SHORT or Toast.LENGTH_LONG from the public overloads, and the toast is
	 * centred on screen.
	 */
	private static void showToast(final Context context, final String msg, final int time) {
		// 后台线程(如升级下载)的提示交给主线程显示
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showToast(context, msg, time);
				}
			});
			return;
		}
		Toast toast = Toast.makeText(context, msg, time);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * The string is resolved on the calling thread, so context must not be null.
	 */
	public static void showToast(Context context, int msgId) {
		showToast(context, context.getResources().getString(msgId), Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	public static void showLongToast(Context context, int msgId) {
		showToast(context, context.getResources().getString(msgId), Toast.LENGTH_LONG);
	}

	/**
	 * A non-Activity context, such as the application context, silently shows nothing. A
	 * BadTokenException from a window that is no longer valid is caught and printed instead of
	 * crashing.
	 */
	private static void showDialog(Context context, Dialog dialog) {
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
		}
	}
}
