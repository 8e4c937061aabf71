/*
 * Plays an audio clip from a URL through one shared MediaPlayer, keeping downloaded files on
 * external storage. If a clip is already playing, play stops it instead of starting the new one.
 * Otherwise a file not yet cached is downloaded on a worker thread. The file path is then sent to
 * handler, which prepares and starts the player on another thread. On completion, isplay is reset
 * and handler2 is notified, and so is one of two screens' handlers, chosen by string. All state is
 * static and shared by every caller.
 */
package com.dc.june.app.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.dc.june.ac.constant.Comment;
import com.dc.june.ac.utils.ProcessDialogUtils;

import com.example.tiaoqinghuishou_sell.ShowZhouBian;
import com.example.tiaoqinghuishou_sell.XiaoXiDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PlayMusic {
	/**
	 * One player for the whole app; every clip reuses it.
	 */
	public static MediaPlayer mp = new MediaPlayer();
	private static Context savedContext;	
	/**
	 * Set when play begins, and cleared on completion, stop, message 901 or a failed download.
	 */
	public static boolean isplay = false;
	public static ImageView imageViewa;
	/**
	 * Caller's tag: "1" or "2" picks which screen's handler receives 1111 when the clip ends.
	 */
	public static String string;
	public static int tags=0;
	
	/**
	 * 播放音乐
	 * @param url	音频资源地址
	 */
	public static void play(Context context, final String url,String num) {
		// A call while playing works as a toggle: 901 stops playback, and the new url is not
		// started.
		if (isplay) {
			handler2.sendEmptyMessage(901);
			handler2.sendEmptyMessage(212);
		} else {
			isplay = true;
			savedContext = context;
			string = num;
			// The cache name is the text after the last '/', so ".../voice/a1.amr" becomes
			// "a1.amr", looked up under Comment.SDCARD.
			int lastIndexOf = url.lastIndexOf("/");
			final String filename = url.substring(lastIndexOf+1, url.length());
			final String path=Comment.SDCARD+filename;
			File f=new File(path);
			if(!f.exists()){
				new Thread(){
					public void run() {
						try {
							URL fileUrl=new URL(url);
							HttpURLConnection conn=(HttpURLConnection)fileUrl.openConnection();
							// The connection attempt gives up after 6 seconds, which lands in the
							// IOException branch.
							conn.setConnectTimeout(6000);
							conn.connect();
							int responseCode = conn.getResponseCode();
							// Only a 200 response is saved and played. Any other code ends the
							// thread with no message and frees playback.
							if(responseCode==200){
								InputStream inputStream = conn.getInputStream();
								if(inputStream != null){
									int lastIndexOf = url.lastIndexOf("/");
									String name=url.substring(lastIndexOf+1, url.length());
									String path=Comment.SDCARD+name;
									File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com/com.dcjune.ac/cache/");
									if (!dir.exists()) {
										dir.mkdirs();
									}
									File file = new File(dir, name);
									file.createNewFile();
									FileOutputStream outputStream = new FileOutputStream(file);
									byte[] buffer = new byte[1024];
									int len = 0;
									// Copies the body in 1 KB chunks until read returns -1.
									while ((len = inputStream.read(buffer)) != -1) {
										outputStream.write(buffer, 0, len);
									}
									outputStream.close();
									inputStream.close();
									conn.disconnect();
									Message msg=new Message();
									msg.obj=path;
									// 341 passes the path to handler, which starts playback; the
									// cached branch below sends the same message.
									msg.what=341;
									handler.sendMessage(msg);
								}
							}else{
								isplay=false;
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
							// A bad URL frees playback and closes the progress dialog.
							isplay=false;
							ProcessDialogUtils.closeProgressDilog();
						} catch (IOException e) {
							e.printStackTrace();
							// A clip cut short must not stay in the cache to be played later.
							new File(path).delete();
							isplay=false;
							ProcessDialogUtils.closeProgressDilog();
						}
					};
				}.start();
			}else{
				// A file already in the cache is played without any download.
				Message msg=new Message();
				msg.obj=path;
				msg.what=341;
				handler.sendMessage(msg);
			}
		}
	}

	public static void stop() {
		// Cleared first so that the next play call starts a clip rather than stopping one.
		isplay = false;
		mp.pause();
		mp.stop();
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * first loads this class.
	 */
	static Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==341){
				final String path=(String)msg.obj;
				new Thread(){
					public void run() {
						try {
							mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
							// reset lets the shared player take a new data source after a previous
							// clip.
							mp.reset();
							mp.setDataSource(path);
							// prepare blocks until the file is ready, which is why this runs off
							// the handler's thread.
							mp.prepare();
							mp.start();
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer player) {
									isplay=false;
									handler2.sendEmptyMessage(212);
									// Values other than "1" and "2" notify neither screen.
									if(string.equals("1")){
										ShowZhouBian.handler.sendEmptyMessage(1111);
									}
									if(string.equals("2")){
										XiaoXiDetail.handler.sendEmptyMessage(1111);
									}
								}
							});
						} catch (IllegalArgumentException e) {
							// Errors while preparing or starting are only printed.
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					};
				}.start();
			}
		}
	};
	public static Handler handler2=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// 901 is the only code acted on here: it marks playback as stopped and halts the
			// player.
			if(msg.what==901){
				isplay=false;
				mp.pause();
				mp.stop();
			}
		};
	};
}
