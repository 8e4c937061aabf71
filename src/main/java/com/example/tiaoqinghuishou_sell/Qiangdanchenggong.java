/*
 * Order progress screen driven by intent extras. Status "2" shows a grab-success view with a
 * looping wait animation and a countdown to the booked visit; any other status shows a
 * payment-confirmation view with a deal button. findviewbyid reads status and ytime, so both
 * extras must be set before it runs, and it may schedule a wake-up alarm that opens NaoLing at the
 * booked time. init then fills in the collector's name, phone and address from the order-detail
 * request. Marking the deal done, or returning from the no-deal screen with result 111, cancels
 * the alarms and closes the screen.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.june.ac.constant.ServiceAddress;
import com.dc.june.ac.net.AsyncHttpClient;
import com.dc.june.ac.net.AsyncHttpResponseHandler;
import com.dc.june.ac.net.RequestParams;
import com.dc.june.ac.utils.LogUtils;
import com.dc.june.ac.utils.ProcessDialogUtils;
import com.dc.june.app.utils.MyCountdownTimer;
import com.example.slidingmenu.fragment.ViewPageFragment;
import com.fphs.tiaoqinghuishou_sell.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Qiangdanchenggong extends Activity implements View.OnClickListener {
	private ImageView dadianhua;// 打电话
	private ImageView yichengjiao;// 已成交
	private TextView name;
	private ImageView iv_left;
	private TextView tv_center;

	/**
	 * "2" selects the grab-success layout, and "1" also makes onCreate clear any alarm just
	 * scheduled. It must not be null, since it is compared with equals.
	 */
	private String status;// 获取界面

	private AsyncHttpClient client;// 网络请求

	private String collectorName, collectorAddress, exchange;
	private TextView dianhua;
	private TextView address;
	private String mobile;
	private TextView text1, text2;
	private ImageView weicehngjiao;

	private TextView yuyueshijian;
	private String userid;
	private ImageView huishouyuantouxiang;

	private ImageView image_wait;
	private Animatable anim;

	/**
	 * Order id. It is sent with both requests and passed to the no-deal screen.
	 */
	private String id;// 订单id

	public static Qiangdanchenggong instance = null;

	private String senderid;

	private MyCount count;
	/**
	 * Milliseconds from now until the booked time, or -1 when no time was booked. Only a positive
	 * value starts the countdown.
	 */
	private Long time;// 比较时间

	// 预约时间
	private TextView text_ytime;
	/**
	 * Booked visit time as epoch milliseconds in text; "0" or an empty string means none. Any
	 * other value must parse as a long, or Long.parseLong throws.
	 */
	private String ytime;

	/**
	 * Remaining milliseconds reported by the latest countdown tick.
	 */
	private Long current_time;

	private ProgressReceiver progressReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_qiangdanchenggogn);

		client = new AsyncHttpClient(this);
		status = getIntent().getStringExtra("status");

		// Replaced by the id in the order-detail reply once that arrives, and that later value is
		// the one the avatar tap passes on.
		userid = getIntent().getStringExtra("userid");
		id = getIntent().getStringExtra("id");

		ytime = getIntent().getStringExtra("ytime");

		senderid = getIntent().getStringExtra("senderid");

		// findviewbyid needs status and ytime, which are read above. init comes after it because
		// its reply writes into the views found there.
		findviewbyid();
		registerReceiver();
		setonclick();
		init();

		// With status "1", both alarms are cancelled right after findviewbyid may have set one, so
		// this mode keeps no alarm. Request codes 0 and 1 are each matched by an identical intent
		// to NaoLing.
		if (status.equals("1")) {
			if (!ytime.equals("0") && !ytime.equals("")) {
				LogUtils.showLog("到期时间：", ytime + "");
				AlarmManager am = null;
				Intent intent = null;
				PendingIntent pendingIntent = null;

				am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
				intent = new Intent(this, NaoLing.class);
				pendingIntent = PendingIntent.getActivity(this, 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.cancel(pendingIntent);
				

				am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
				intent = new Intent(this, NaoLing.class);
				pendingIntent = PendingIntent.getActivity(this, 1,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.cancel(pendingIntent);
			}
			
		}
	}

	/**
	 * 注册广播接收者
	 */
	private void registerReceiver() {
		// Paired with unregisterReceiver in onDestroy.
		progressReceiver = new ProgressReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ViewPageFragment.UPDATE);
		registerReceiver(progressReceiver, intentFilter);
	}

	private void findviewbyid() {
		// 头部
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_center = (TextView) findViewById(R.id.tv_center);
		iv_left.setVisibility(View.VISIBLE);
		tv_center.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.iv_fanhui);
		// Any status other than "2" takes the payment-confirmation title and texts.
		if (status.equals("2")) {
			tv_center.setText("抢单成功");
		} else {
			tv_center.setText("确认支付");
		}

		tv_center.setTextColor(Color.WHITE);

		// 文字
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);

		text1.setTextColor(Color.rgb(70, 201, 121));

		// 回收员
		dadianhua = (ImageView) findViewById(R.id.dadianhua);// 打电话
		huishouyuantouxiang = (ImageView) findViewById(R.id.huishouyuantouxiang);// 头像
		name = (TextView) findViewById(R.id.name);
		dianhua = (TextView) findViewById(R.id.dianhua);
		address = (TextView) findViewById(R.id.address);

		// 底部
		yichengjiao = (ImageView) findViewById(R.id.yichengjiao);
		weicehngjiao = (ImageView) findViewById(R.id.weicehngjiao);

		yuyueshijian = (TextView) findViewById(R.id.yuyueshijian);

		image_wait = (ImageView) findViewById(R.id.image_wait);

		text_ytime = (TextView) findViewById(R.id.text_ytime);

		if (status.equals("2")) {
			text1.setText("稍后，回收员正在上门途中");
			text2.setText("请保持手机畅通以便联系");
			// The deal button is hidden while the collector is still on the way.
			yichengjiao.setVisibility(View.GONE);
		} else {
			text1.setText("回收员已支付，点击已成交来完成订单吧");
			text2.setText("若未收到款项，请选择未成交");
		}

		
		

		if (!ytime.equals("0") && !ytime.equals("")) {
			text_ytime.setVisibility(View.VISIBLE);
			text_ytime.setVisibility(View.VISIBLE);

			// ytime holds epoch milliseconds, so it feeds Date directly.
			Date dates = new Date(Long.parseLong(ytime));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

			text_ytime.setText("预约时间：" + sdf.format(dates));
			
			// An alarm is scheduled only for a future time. RTC_WAKEUP wakes the device at that
			// wall-clock time to open NaoLing. The intent carries no extras and request code 0 is
			// fixed, so each call replaces the previous alarm instead of adding one.
			if (Long.parseLong(ytime) > System.currentTimeMillis()) {
				LogUtils.showLog("到期时间：", ytime + "");
				
				AlarmManager am = null;
				Intent intent = null;
				PendingIntent pendingIntent = null;
				
				am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
				intent = new Intent(this, NaoLing.class);
				pendingIntent = PendingIntent.getActivity(this, 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(ytime),
						pendingIntent);
				
			}

			yuyueshijian.setTextColor(Color.rgb(70, 201, 121));

			Date date = new Date(Long.parseLong(ytime));
			Date date2 = new Date(System.currentTimeMillis());

			// Example: a booking 5,400,000 ms away gives time = 5400000, which starts the
			// countdown below.
			time = date.getTime() - date2.getTime();
		} else {
			yuyueshijian.setVisibility(View.GONE);

			time = -1L;
		}

		Log.e("时间：", time + "");
		// A past booking, or none, gives time <= 0, and the text reads expired. With no booking
		// the view is already hidden, so that text is not seen.
		if (time > 0) {
			// 1000 is passed as the tick interval in milliseconds.
			count = new MyCount(time, 1000);
			count.start();
		} else {
			yuyueshijian.setText("已过期");
		}

		// The animation object exists only in this mode, which is why onDestroy stops it only for
		// status "2".
		if (status.equals("2")) {
			image_wait.setBackgroundResource(R.anim.donghua);
			anim = (Animatable) image_wait.getBackground();
			anim.start();

		} else {
			image_wait.setImageResource(R.drawable.quereniv);
			// A countdown started above still keeps updating this view even though it is hidden.
			yuyueshijian.setVisibility(View.GONE);
		}
	}

	private void setonclick() {
		iv_left.setOnClickListener(this);
		dadianhua.setOnClickListener(this);
		weicehngjiao.setOnClickListener(this);
		huishouyuantouxiang.setOnClickListener(this);
		yichengjiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;

		case R.id.dadianhua:
			// 打电话
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ mobile));
			startActivity(intent);
			break;

		case R.id.huishouyuantouxiang:
			// Passes the collector details stored by the order-detail reply, so they are null
			// until that reply arrives.
			Intent intent2 = new Intent(this, HuiShouyuanzhuye.class);
			intent2.putExtra("userid", userid);
			intent2.putExtra("name", collectorName);
			intent2.putExtra("address", collectorAddress);
			intent2.putExtra("exchange", exchange);
			intent2.putExtra("paiming", "1");
			startActivity(intent2);
			break;

		case R.id.weicehngjiao:
			Intent intent3 = new Intent(this, WeiChengjiao.class);
			intent3.putExtra("id", id);
			// Request code 111; onActivityResult acts only when the result code is also 111.
			startActivityForResult(intent3, 111);
			break;

		case R.id.yichengjiao:
			tyichengjiao();
			break;

		default:
			break;
		}
	}

	private void init() {
		ProcessDialogUtils.showProcessDialog(this);
		RequestParams params = new RequestParams();
		params.put("id", id);

		// The reply's "list" is read as a string and parsed again, so it works whether the server
		// sends an object or an object encoded as text. If a key is missing, JSONException stops
		// the copying midway, fields already set keep their values, and the dialog still closes.
		client.post(ServiceAddress.BrowseOrder, params,
				new AsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						LogUtils.showLog("获取结果：", content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("list"));
							name.setText(jsonObject2.getString("name"));
							mobile = jsonObject2.getString("mobile");
							dianhua.setText("电话：" + jsonObject2.getString("mobile"));
							address.setText(jsonObject2.getString("address"));
							userid = jsonObject2.getString("id");
							collectorName = jsonObject2.getString("name");
							collectorAddress = jsonObject2.getString("address");
							exchange = jsonObject2.getString("exchange");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ProcessDialogUtils.closeProgressDilog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(Qiangdanchenggong.this, "网路异常",
								Toast.LENGTH_SHORT).show();
						ProcessDialogUtils.closeProgressDilog();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 111 from the no-deal screen means that path is finished: the alarms are dropped
		// and this screen closes. Any other result leaves the screen open.
		if (resultCode == 111 && requestCode == 111) {
			LogUtils.showLog("返回来了吗",
					"bub>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>..");

			if (!ytime.equals("0") && !ytime.equals("")) {
				LogUtils.showLog("到期时间：", ytime + "");
				AlarmManager am = null;
				Intent intent = null;
				PendingIntent pendingIntent = null;

				am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
				intent = new Intent(this, NaoLing.class);
				pendingIntent = PendingIntent.getActivity(this, 0,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.cancel(pendingIntent);
				

				am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
				intent = new Intent(this, NaoLing.class);
				pendingIntent = PendingIntent.getActivity(this, 1,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.cancel(pendingIntent);
			}
			
			finish();
		}
	}

	/**
	 * 已成交订单
	 */
	private void tyichengjiao() {
		ProcessDialogUtils.showProcessDialog(this);
		RequestParams params = new RequestParams();
		params.put("id", id);
		// Status "5" reports the order as dealt, and senderid from the extras is sent with it.
		params.put("status", "5");// 已成交
		params.put("senderid", senderid);

		client.post(ServiceAddress.OrderTrue2, params,
				new AsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						LogUtils.showLog("已成交：", content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// Only status 1 cancels the alarms and finishes. The message toast
							// shows for every parsed reply, so a refusal is shown without leaving
							// the screen.
							if (jsonObject.getInt("status") == 1) {
								if (!ytime.equals("0") && !ytime.equals("")) {
									LogUtils.showLog("到期时间：", ytime + "");
									AlarmManager am = null;
									Intent intent = null;
									PendingIntent pendingIntent = null;

									am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
									intent = new Intent(
											Qiangdanchenggong.this,
											NaoLing.class);
									pendingIntent = PendingIntent.getActivity(Qiangdanchenggong.this, 0, intent,
											PendingIntent.FLAG_UPDATE_CURRENT);
									am.cancel(pendingIntent);

									am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
									intent = new Intent(
											Qiangdanchenggong.this,
											NaoLing.class);
									pendingIntent = PendingIntent.getActivity(
											Qiangdanchenggong.this, 1, intent,
											PendingIntent.FLAG_UPDATE_CURRENT);
									am.cancel(pendingIntent);
								}
								Qiangdanchenggong.this.finish();
							}

							Toast.makeText(Qiangdanchenggong.this, jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();

						} catch (JSONException e) {
							e.printStackTrace();
						}
						ProcessDialogUtils.closeProgressDilog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(Qiangdanchenggong.this, "网路异常",
								Toast.LENGTH_SHORT).show();
						ProcessDialogUtils.closeProgressDilog();
					}
				});
	}

	// 倒计时
	class MyCount extends MyCountdownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Reached when the countdown runs out while the screen is still open.
			yuyueshijian.setText("已过期");
		}

		@Override
		public void onTick(long millisUntilFinished, int percent) {
			current_time = millisUntilFinished;
			// Splits the remaining milliseconds into whole hours, minutes and seconds, with no
			// zero padding. For example, 5,400,000 ms is 5400 s: hour = 1, minute = (5400-3600)/60
			// = 30, second = 5400-3600-1800 = 0, shown as 1:30:0.
			long hour = (millisUntilFinished / 1000) / 3600;
			long minute = (millisUntilFinished / 1000 - hour * 3600) / 60;
			long second = ((millisUntilFinished / 1000) - hour * 3600 - minute * 60);

			yuyueshijian.setText("[距离上门时间还有：" + hour + ":" + minute + ":"
					+ second + "]");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		playy = false;
		// anim is assigned only for status "2", and count only when a future time was booked,
		// hence both checks.
		if (status.equals("2")) {
			anim.stop();
		}
		if (count != null) {
			count.cancel();
		}

		unregisterReceiver(progressReceiver);
	}

	private Thread rThread;
	private boolean playy = true;

	private void xiancheng() {
		rThread = new Thread(ImgThread);
		rThread.start();
	}

	private Runnable ImgThread = new Runnable() {
		// 设置动画
		Handler imgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					image_wait.setImageResource(R.drawable.wait1);
				}
				if (msg.what == 2) {
					image_wait.setImageResource(R.drawable.wait2);
				}
				if (msg.what == 3) {
					image_wait.setImageResource(R.drawable.wait3);
				}
				if (msg.what == 4) {
					image_wait.setImageResource(R.drawable.wait4);
				}
			};
		};

		@Override
		public void run() {
			int i = 1;
			try {
				while (playy) {
					i++;
					if (i == 5) {
						i = 1;
					}
					imgHandle.sendEmptyMessage(i);
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 
	 * 广播接收者
	 */
	class ProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
