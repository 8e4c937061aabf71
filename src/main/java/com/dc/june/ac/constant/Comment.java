/*
 * Shared static settings: the cache directory, created once when the class loads, a preference key
 * and a download flag, plus a helper that picks an image for a recording volume.
 */
package com.dc.june.ac.constant;

import android.os.Environment;
import android.widget.ImageView;

import com.fphs.tiaoqinghuishou_sell.R;

import java.io.File;

public class Comment {
	/** 缓存目录：录音、下载的语音和安装包都放在这里 */
	public static String SDCARD = Environment.getExternalStorageDirectory()
			+ "/Android/data/com/com.dcjune.ac/cache/";
	/** 断点续传时保存已下载大小的键 */
	public static String dizhi = "dizhi";
	/** 是否正在下载新版本 */
	public static boolean isdown = false;

	static {
		new File(SDCARD).mkdirs();
	}

	/**
	 * 按录音音量显示对应的图片
	 */
	public static void setDialogImage(double voiceValue, ImageView dialog_img) {
		// Two thresholds make three bands: 500 shows the first image, 5000 the second, and 8000 or
		// more the third.
		if (voiceValue < 1000.0) {
			dialog_img.setImageResource(R.drawable.yiyinanim1);
		} else if (voiceValue < 8000.0) {
			dialog_img.setImageResource(R.drawable.yiyinanim2);
		} else {
			dialog_img.setImageResource(R.drawable.yiyinanim3);
		}
	}
}
