/*
 * Shows one recycling order passed in through Intent extras: its status, category, details,
 * appointment time, up to three photos and an optional voice note. onCreate reads the extras and
 * collects the photo paths that are not the text "null". Then findviewbyid fills the views and
 * setonclick wires them; findviewbyid needs list filled first. Tapping a photo opens ImageActivity
 * with that path, tapping the voice row plays the clip and starts its frame animation, and the
 * cancel icon posts a close request to the server. The static handler, the static canplay flag and
 * the static voice views share playback state across instances and threads.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.june.ac.constant.ServiceAddress;
import com.dc.june.ac.net.AsyncHttpClient;
import com.dc.june.ac.net.AsyncHttpResponseHandler;
import com.dc.june.ac.net.RequestParams;
import com.dc.june.ac.utils.ImageUtilsz;
import com.dc.june.ac.utils.LogUtils;
import com.dc.june.ac.utils.ProcessDialogUtils;
import com.dc.june.app.utils.PlayMusic;
import com.fphs.tiaoqinghuishou_sell.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoXiDetail extends Activity implements View.OnClickListener {
	private TextView status, wupinzhonglei, wupinxiangqing, shichang, yytime,
			tv_excause;
	private ImageView imageview1, imageview2, imageview3, iv_left, quxiao;
	/**
	 * Static so the static handler below can reach it; each onCreate overwrites it, so the handler
	 * acts on the most recently created screen.
	 */
	private static ImageView yuyinplay;
	private LinearLayout layout_yuyin, layout_putong;
	private List<String> list = new ArrayList<>();
	private TextView tv_center;
	private String attach2;
	private String attach3;
	private String duration = "";
	private String yuying;
	/**
	 * Background frame animation of yuyinplay, set in onCreate; static for the same reason as
	 * yuyinplay.
	 */
	private static Animatable animatable;
	private String attach;
	private Thread rThread;
	/**
	 * Loop condition for ImgThread's run method.
	 */
	private boolean playy = true;
	private int changdu = 0;
	private String ytime;
	private String jihao;
	private AsyncHttpClient client;
	private String id;
	private String excuse;
	private String status2;
	private int seconds = 0;// 音效秒数
	/**
	 * Set while a clip plays; it blocks a second start from the voice row and lets ImgThread step
	 * its frames.
	 */
	private static boolean canplay = false;// 音效标记
	/**
	 * Message 1111 ends playback: it restores the idle icon, clears canplay so the row can be
	 * tapped again, and stops the animation.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1111:
				yuyinplay.setImageResource(R.drawable.yiyinanim3);
				canplay = false;
				animatable.stop();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaoxidetail);
		client = new AsyncHttpClient(this);
		id = getIntent().getStringExtra("id");
		ytime = getIntent().getStringExtra("ytime");
		attach = getIntent().getStringExtra("attach");
		attach2 = getIntent().getStringExtra("attach2");
		attach3 = getIntent().getStringExtra("attach3");
		status2 = getIntent().getStringExtra("status");
		duration = getIntent().getStringExtra("duration");
		excuse = getIntent().getStringExtra("excuse");
		LogUtils.showLog("接收到的", duration + "dddd");
		yuying = getIntent().getStringExtra("yuying");
		jihao = getIntent().getStringExtra("jihao");
		// Each extra must be present, since a missing one is null and equals would throw. The text
		// "null" marks an absent photo, so only real paths enter list, in order; e.g. attach
		// "null" with two others gives list [attach2, attach3].
		if (!attach.equals("null")) {
			list.add(attach);
		}
		if (!attach2.equals("null")) {
			list.add(attach2);
		}
		if (!attach3.equals("null")) {
			list.add(attach3);
		}
		// Must follow the list filling, because findviewbyid picks how many photos to show from
		// list.size().
		findviewbyid();
		setonclick();
		// Runs after findviewbyid has assigned yuyinplay; the background drawable is cast to
		// Animatable so onClick can start it.
		yuyinplay.setBackgroundResource(R.anim.yuyindonghua);
		animatable = (Animatable) yuyinplay.getBackground();
	}

	private void findviewbyid() {
		tv_excause = (TextView) findViewById(R.id.tv_excuse);
		yuyinplay = (ImageView) findViewById(R.id.yuyinplay);
		quxiao = (ImageView) findViewById(R.id.quxiao);
		// The cancel icon shows only for jihao "geren" with status "1"; any other pair hides it.
		if (jihao.equals("geren") && status2.equals("1")) {
			quxiao.setVisibility(View.VISIBLE);
		} else {
			quxiao.setVisibility(View.GONE);
		}

		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_center = (TextView) findViewById(R.id.tv_center);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.iv_fanhui);
		tv_center.setText("物品详情");
		tv_center.setTextColor(Color.WHITE);
		tv_center.setVisibility(View.VISIBLE);
		wupinzhonglei = (TextView) findViewById(R.id.wupinzhonglei);
		wupinxiangqing = (TextView) findViewById(R.id.wupinxiangqing);
		status = (TextView) findViewById(R.id.status);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		imageview2 = (ImageView) findViewById(R.id.imageview2);
		imageview3 = (ImageView) findViewById(R.id.imageview3);

		layout_yuyin = (LinearLayout) findViewById(R.id.layout_yuyin);
		layout_putong = (LinearLayout) findViewById(R.id.layout_putong);
		shichang = (TextView) findViewById(R.id.shichang);
		yytime = (TextView) findViewById(R.id.yytime);
		// ytime is epoch milliseconds as text; "0" or empty hides the row, and any other value
		// must parse as a long.
		if (ytime.equals("0") || ytime.equals("")) {
			yytime.setVisibility(View.GONE);
		} else {
			yytime.setVisibility(View.VISIBLE);
			Date date = new Date(Long.parseLong(ytime));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			yytime.setText("预约时间：" + sdf.format(date));
		}

		// The voice row needs both a duration and a clip path; either being "null" falls back to
		// the plain layout. A duration of "12" shows as 12".
		if (duration.equals("null") || yuying.equals("null")) {
			layout_yuyin.setVisibility(View.GONE);
			layout_putong.setVisibility(View.VISIBLE);
		} else {
			shichang.setText(duration + "\"");
			layout_yuyin.setVisibility(View.VISIBLE);
			layout_putong.setVisibility(View.GONE);
		}

		if (!getIntent().getStringExtra("wupinzhonglei").equals("null")) {
			SpannableString str = new SpannableString(
					"物品种类：" + getIntent().getStringExtra("wupinzhonglei"));
			// Span 0 to 5 covers the five-character label 物品种类： so only the label turns black.
			str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			wupinzhonglei.setText(str);
		} else {
			SpannableString str = new SpannableString("物品种类：无");
			str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			wupinzhonglei.setText(str);
		}
		// Same black label span as above; the detail text is appended as given.
		SpannableString str2 = new SpannableString(
				"物品详情：" + getIntent().getStringExtra("wupinxiangqing"));
		str2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 5,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		wupinxiangqing.setText(str2);

		// list order decides the slots: its first path goes to imageview1, and views past
		// list.size() keep their layout visibility.
		if (list.size() == 0) {
			imageview1.setVisibility(View.GONE);
			imageview2.setVisibility(View.GONE);
			imageview3.setVisibility(View.GONE);
		} else {
			if (list.size() == 1) {
				ImageUtilsz.setBitmap(this, imageview1, list.get(0));
				imageview1.setVisibility(View.VISIBLE);
			}
			if (list.size() == 2) {
				ImageUtilsz.setBitmap(this, imageview1, list.get(0));
				imageview1.setVisibility(View.VISIBLE);
				ImageUtilsz.setBitmap(this, imageview2, list.get(1));
				imageview2.setVisibility(View.VISIBLE);
			}
			if (list.size() == 3) {
				ImageUtilsz.setBitmap(this, imageview1, list.get(0));
				imageview1.setVisibility(View.VISIBLE);
				ImageUtilsz.setBitmap(this, imageview2, list.get(1));
				imageview2.setVisibility(View.VISIBLE);
				ImageUtilsz.setBitmap(this, imageview3, list.get(2));
				imageview3.setVisibility(View.VISIBLE);
			}
		}
		// Codes: 1 open, 2 taken, 3 closed with the given excuse, 4 paid, 5 done, 6 closed after
		// 24 hours; 3, 4 and 6 keep the default text colour, and other codes leave the status text
		// unchanged.
		if (status2.equals("1")) {
			status.setText("待抢单");
			status.setTextColor(Color.rgb(70, 201, 121));
		}
		if (status2.equals("2")) {
			status.setText("已被抢单");
			status.setTextColor(Color.rgb(220, 107, 13));
		}
		if (status2.equals("3")) {
			status.setText("已关闭");
			tv_excause.setVisibility(View.VISIBLE);
			tv_excause.setText("关闭原因：" + excuse);
		}
		if (status2.equals("4")) {
			status.setText("已支付");
		}
		if (status2.equals("5")) {
			status.setText("已完成");
			status.setTextColor(Color.rgb(9, 58, 125));
		}
		if (status2.equals("6")) {
			status.setText("已关闭");
			tv_excause.setVisibility(View.VISIBLE);
			tv_excause.setText("关闭原因：超过24小时订单关闭");
		}
	}

	private void setonclick() {
		iv_left.setOnClickListener(this);
		quxiao.setOnClickListener(this);
		layout_yuyin.setOnClickListener(this);
		imageview1.setOnClickListener(this);
		imageview2.setOnClickListener(this);
		imageview3.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Photo clicks index list directly, e.g. imageview2 maps to list.get(1); a photo view is
		// visible only when list holds a path for it.
		case R.id.imageview1:
			intent = new Intent(XiaoXiDetail.this, ImageActivity.class);
			intent.putExtra("url", list.get(0));
			startActivity(intent);
			break;

		case R.id.imageview2:
			intent = new Intent(XiaoXiDetail.this, ImageActivity.class);
			intent.putExtra("url", list.get(1));
			startActivity(intent);
			break;
		case R.id.imageview3:
			intent = new Intent(XiaoXiDetail.this, ImageActivity.class);
			intent.putExtra("url", list.get(2));
			startActivity(intent);
			break;
		case R.id.layout_yuyin:
			// canplay blocks a restart while a clip plays. duration parses here because this row
			// is visible only when duration is not "null", and parseInt would throw on non-numeric
			// text. Clearing the image bitmap lets the animated background show.
			if (!canplay) {
				canplay = true;
				changdu = Integer.parseInt(duration);
				yuyinplay.setImageBitmap(null);
				animatable.start();
				PlayMusic.play(this, yuying, "2");
			}
			break;
		// Reachable only from the cancel icon, which findviewbyid shows for personal orders still
		// waiting to be taken.
		case R.id.quxiao:
			tijiaoyuanyin();
			break;
		case R.id.iv_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * While playy holds, steps the frames once a second when canplay is set and posts each to
	 * imgHandle, so the ImageView changes on the thread that created the handler.
	 */
	private Runnable ImgThread = new Runnable() {

		Handler imgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					yuyinplay.setImageResource(R.drawable.yiyinanim1);

				}
				if (msg.what == 2) {
					yuyinplay.setImageResource(R.drawable.yiyinanim2);
				}
				if (msg.what == 3) {
					yuyinplay.setImageResource(R.drawable.yiyinanim3);
				}
				// what 6 shows the idle frame and reopens playback, like the static handler's
				// 1111.
				if (msg.what == 6) {
					yuyinplay.setImageResource(R.drawable.yiyinanim3);
					canplay = false;
				}
			}
		};

		@Override
		public void run() {
			int i = 1;
			try { // 睡眠
				while (playy) {
					if (canplay) {
						// Frames cycle 2, 3, 1, 2 and so on, one per second while canplay is set;
						// seconds counts them.
						i++;
						if (i == 4) {
							i = 1;
						}
						imgHandle.sendEmptyMessage(i);
						Thread.sleep(1000); // 毫秒
						seconds++;
					}
				}

			} catch (InterruptedException e) {
				// An interrupt during sleep leaves the loop and ends the thread.
				e.printStackTrace();
			}
		}
	};

	private void xiancheng() {
		rThread = new Thread(ImgThread);// 做一个线程
		rThread.start();
	}

	// 提交原因
	private void tijiaoyuanyin() {
		// Closes the order with status 3 and a fixed reason; the progress dialog is closed on both
		// success and failure.
		ProcessDialogUtils.showProcessDialog(XiaoXiDetail.this);
		RequestParams params = new RequestParams();
		params.put("id", id + "");
		params.put("status", "3");
		params.put("excuse", "已不需要上门回收");

		client.post(ServiceAddress.OrderFalse, params,
				new AsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						ProcessDialogUtils.closeProgressDilog();
						LogUtils.showLog("取消订单结果：", content);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							Toast.makeText(XiaoXiDetail.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
							// The server message is toasted before this check; only status 1
							// finishes the screen, so other values leave it open for another try.
							if (jsonObject.getInt("status") == 1) {
								XiaoXiDetail.this.finish();
							}
						} catch (JSONException e) {
							// An unparseable reply, or one lacking the msg or status key, lands
							// here.
							e.printStackTrace();
							Toast.makeText(XiaoXiDetail.this, "网络异常",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ProcessDialogUtils.closeProgressDilog();
						Toast.makeText(XiaoXiDetail.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any clip still playing and frees playback for the next screen.
		PlayMusic.stop();
		// Reset because canplay is static and would otherwise block the voice row on the next
		// screen.
		canplay = false;
	}

}
