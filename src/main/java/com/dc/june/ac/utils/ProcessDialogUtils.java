/*
 * One static field holds the open dialog; closing dismisses it and sets the field to null, so
 * closing again does nothing.
 */
package com.dc.june.ac.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 网络请求时的等待对话框，同一时间只显示一个
 */
public class ProcessDialogUtils {
	private static ProgressDialog dialog;

	public static void showProcessDialog(Context context) {
		// Without this close, the previous dialog would stay on screen with nothing left referring
		// to it.
		closeProgressDilog();
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载...");
		dialog.show();
	}

	/**
	 * Called off the main thread, the closing is posted to the main looper.
	 */
	public static void closeProgressDilog() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					closeProgressDilog();
				}
			});
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
