/*
 * Downloads a picture from a URL on a new thread and posts the decoded bitmap to the main looper,
 * because a view may only be changed on the main thread.
 */
package com.dc.june.ac.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtilsz {
	/**
	 * 在子线程下载图片，回到主线程显示
	 */
	public static void setBitmap(Context context, final ImageView imageView, final String url) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream inputStream = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					// On a network or read error only the stack trace is printed, and the view
					// keeps the image it had.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
