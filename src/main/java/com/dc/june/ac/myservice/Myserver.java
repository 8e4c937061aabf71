/*
 * Runs as a started service that asks the server every 30 seconds whether this login is still
 * valid. onCreate loads the "user" preferences and then starts one background thread. Each pass of
 * that thread posts the saved mobile number and the push registration id to the poll endpoint.
 * When the reply's JSON has code 0, the service broadcasts the EXIT action and stops itself.
 * onDestroy clears the flag and interrupts the thread, which ends the loop.
 */
package com.dc.june.ac.myservice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.dc.june.ac.constant.ServiceAddress;
import com.dc.june.ac.net.AsyncHttpClient;
import com.dc.june.ac.net.AsyncHttpResponseHandler;
import com.dc.june.ac.net.RequestParams;
import com.dc.june.ac.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Myserver extends Service {
	/**
	 * Action of the broadcast sent when the server answers with code 0, so registered receivers
	 * learn that the session must end.
	 */
	public static final String EXIT = "com.dc.june.ac.myservice.getBroadcastReceiverexit2";
	/**
	 * Built inside the poll thread, so it is null until that thread has started running.
	 */
	private AsyncHttpClient client;
	private SharedPreferences preferences;
	/**
	 * The poll loop checks only this flag; onDestroy clears it and wakes the thread from its sleep,
	 * so each service instance polls on one thread of its own.
	 */
	public volatile boolean flag = true;
	private Thread poll;
	@SuppressWarnings("unused")
	private ActivityManager activityManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service runs only when it is started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Loaded before the thread starts, because every poll reads "mobile" from it; a missing
		// entry is sent as an empty string.
		preferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
		inittuisong();
	}

	// Polls the server every 30 seconds; a code of 0 means this session must exit
	private void inittuisong() {
		poll = new Thread() {
			public void run() {
				client = new AsyncHttpClient(Myserver.this);
				while (flag) {
					try {
						// The sleep comes first, so the first request goes out 30 s after
						// creation. An interrupt from onDestroy lands in the catch below, and the
						// loop then reads the cleared flag.
						Thread.sleep(30000);
						RequestParams p = new RequestParams();
						p.put("mobile",
								preferences.getString("mobile", ""));
						p.put("devicetoken", JPushInterface.getRegistrationID(Myserver.this));
						client.post(ServiceAddress.lunxun, p,
								new AsyncHttpResponseHandler(Myserver.this) {
									@Override
									public void onSuccess(int statusCode,
											String content) {
										super.onSuccess(statusCode, content);
										LogUtils.showLog("轮询结果：", content);
										try {
											JSONObject jb = new JSONObject(
													content);
											// Any other code leaves the service polling. A missing
											// or non-numeric "code" throws JSONException, which is
											// only printed.
											if (jb.getInt("code") == 0) {
												Intent intent = new Intent();
												intent.setAction(EXIT);
												Myserver.this.sendBroadcast(intent);
												// Stopping the service triggers onDestroy, which
												// ends the poll loop.
												Myserver.this.stopSelf();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										super.onFailure(error, content);
									}
								});

					} catch (Exception e) {
						// A failure while building or sending one request is only printed; polling
						// goes on with the next cycle.
						e.printStackTrace();
					}
				}
			}
		};
		poll.start();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared before the interrupt, so the woken thread leaves the while loop instead of
		// polling again.
		flag = false;
		poll.interrupt();
	}
}
