/*
 * Full-screen viewer: onCreate reads the url extra and starts a thread that downloads and decodes
 * the picture. That thread sends the bitmap to a handler on the main thread, which gives it,
 * together with the tap detector, to the TouchImageView.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dc.june.ac.utils.TouchImageView;
import com.fphs.tiaoqinghuishou_sell.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 查看大图：拖动、双指缩放，单击关闭
 */
public class ImageActivity extends Activity {

	private TouchImageView imageview;
	private GestureDetector gestureDetector;
	private String url;

	/**
	 * Built on the main thread, so the loaded picture is shown there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// gestureDetector was made in onCreate before the download started, so it is already
			// set when the picture arrives here.
			imageview.setShowImageBitmap((Bitmap) msg.obj, gestureDetector);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws
		// AndroidRuntimeException if it comes after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image);
		url = getIntent().getStringExtra("url");
		imageview = (TouchImageView) findViewById(R.id.imageview);
		// A drag or a second finger cancels the tap, so only a plain tap closes the screen.
		gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						finish();
						return true;
					}
				});
		xiazai();
	}

	// 下载图片
	private void xiazai() {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					// This limits only the connect step to 6000 ms; no read timeout is set, so a
					// stalled download can block this thread.
					conn.setConnectTimeout(6000);
					InputStream inputStream = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					conn.disconnect();
					// obtainMessage takes a message from the pool; handleMessage reads only obj,
					// so the what value 1 plays no part.
					handler.sendMessage(handler.obtainMessage(1, bitmap));
				} catch (IOException e) {
					// On failure only the trace is printed, and no image is ever handed to the
					// view.
					e.printStackTrace();
				}
			};
		}.start();
	}
}
