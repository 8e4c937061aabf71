/*
 * Sends every message to the Android log at error level under the given tag.
 */
package com.dc.june.ac.utils;

import android.util.Log;

/**
 * 日志记录工具类
 * 
 */
public class LogUtils {
	public static void showLog(String tag, String message) {
		Log.e(tag, message);
	}
}
