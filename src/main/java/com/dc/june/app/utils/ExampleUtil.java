/*
 * Network check, a toast that can be asked for from any thread through the main looper, and a
 * pattern test for tag and alias text.
 */
package com.dc.june.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.regex.Pattern;

public class ExampleUtil {

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network the manager returns null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static void showToast(final String toast, final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 别名和标签只能是字母、数字、下划线和汉字
	 */
	public static boolean isValidTagAndAlias(String s) {
		// The + needs at least one character, so an empty string fails; for example "a_1" passes
		// and "a-1" fails.
		return Pattern.matches("^[\u4E00-\u9FA50-9a-zA-Z_]+$", s);
	}
}
