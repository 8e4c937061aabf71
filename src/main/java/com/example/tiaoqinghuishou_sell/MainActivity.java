/*
 * Acts as the launch screen. It initialises JPush, waits about two seconds, then posts an empty
 * request to ServiceAddress.system. The "space", "share" and "count" values from the response are
 * saved in the "system" preferences. It then routes to LoginActivity when the "user" preferences
 * have no "id", and to HomeActivity otherwise. On the first run, marked by the "config" flag, it
 * also sets "cishu" to 1 in both the "shuju" and "shuju2" files before routing.
 */
package com.example.tiaoqinghuishou_sell;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.dc.june.ac.constant.ServiceAddress;
import com.dc.june.ac.net.AsyncHttpClient;
import com.dc.june.ac.net.AsyncHttpResponseHandler;
import com.dc.june.ac.net.RequestParams;
import com.fphs.tiaoqinghuishou_sell.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends InstrumentedActivity{


	/**
	 * Built at field initialisation with the activity as context, before onCreate runs.
	 */
	private AsyncHttpClient client = new AsyncHttpClient(this);
	// 保存用户信息
	private SharedPreferences preferences;
	// 保存配置数据
	private SharedPreferences sp2;
	// 记录次数
	private SharedPreferences preferences2;
	// 记录次数
	private SharedPreferences preferences3;

	// 保存系统信息
	private SharedPreferences preferencessys;





	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		preferences =getSharedPreferences("user", MODE_PRIVATE);
		sp2=getSharedPreferences("config", MODE_PRIVATE);
		preferences2 = getSharedPreferences("shuju", MODE_PRIVATE);
		preferences3 = getSharedPreferences("shuju2", MODE_PRIVATE);
		preferencessys = getSharedPreferences("system", MODE_PRIVATE);

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);



		
		// Ticks every 1000 ms do nothing. Only onFinish, after 2000 ms, issues the request, so
		// navigation always waits at least that long.
		new CountDownTimer(2000, 1000) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				RequestParams params = new RequestParams();
				client.post(ServiceAddress.system, params,
						new AsyncHttpResponseHandler(MainActivity.this) {
							public void onSuccess(int statusCode, String content) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(content);
									JSONArray array = new JSONArray(
											jsonObject.getString("list"));
									// When "list" has several elements, each commit overwrites the
									// same three keys and the last element wins.
									for (int i = 0; i < array.length(); i++) {
										JSONObject jsonObject2 = array
												.getJSONObject(i);

										SharedPreferences.Editor editorsys = preferencessys.edit();
										editorsys.putString("space", jsonObject2.getString("space"));
										editorsys.putString("share", jsonObject2.getString("share"));
										editorsys.putString("count", jsonObject2.getString("count"));
										editorsys.commit();

									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								// A missing flag defaults to "0", which means first run. Setting
								// it to "1" makes the counter reset below happen only once.
								// Routing runs even if the JSON parse above failed, because the
								// catch falls through.
								if (sp2.getString("flag", "0").equals("0")){
									//true为第一次运行
									SharedPreferences.Editor editor=sp2.edit();
									editor.putString("flag", "1");
									editor.commit();

									SharedPreferences.Editor editor2 = preferences3
											.edit();
									editor2.putInt("cishu", 1);
									editor2.commit();

									SharedPreferences.Editor editor3 = preferences2
											.edit();
									editor3.putInt("cishu", 1);
									editor3.commit();

									if (preferences.getString("id", "").equals("")){
										Intent intent=new Intent(MainActivity.this,LoginActivity.class);
										startActivity(intent);
										finish();
									}else {
										Intent intent=new Intent(MainActivity.this,HomeActivity.class);
										startActivity(intent);
										finish();
									}
								}else {
									if (preferences.getString("id", "").equals("")){
										Intent intent=new Intent(MainActivity.this,LoginActivity.class);
										startActivity(intent);
										finish();
									}else {
										Intent intent=new Intent(MainActivity.this,HomeActivity.class);
										startActivity(intent);
										finish();									}
								}






							}






							// A network failure only shows a toast. No navigation happens, so the
							// user stays on this screen.
							public void onFailure(Throwable error, String content) {
								Toast.makeText(MainActivity.this, "程序初始化失败请退出重试",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		}.start();

	}

	
	
	
	
}
