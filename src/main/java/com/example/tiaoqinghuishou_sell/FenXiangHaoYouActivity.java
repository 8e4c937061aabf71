/*
 * Shares the text stored under "share" in the "system" preferences to WeChat Moments, Sina Weibo,
 * Tencent Weibo or WeChat through ShareSDK. Each tap shows a progress dialog, builds that
 * platform's ShareParams and calls share with this activity as the action listener. The listener
 * callbacks wrap the platform and action in a Message and send it to a handler built on this
 * activity. handleMessage closes the dialog, shows the result, logs the account data on success
 * and then removes the platform's account. ShareSDK.initSDK runs in onCreate, before any
 * getPlatform call.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dc.june.ac.utils.LogUtils;
import com.dc.june.ac.utils.ProcessDialogUtils;
import com.fphs.tiaoqinghuishou_sell.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenXiangHaoYouActivity extends Activity implements View.OnClickListener,PlatformActionListener,Handler.Callback {
	private TextView tv_center;
	private ImageView iv_left;
	private LinearLayout pengyouquan;
	private LinearLayout xinlang;
	private LinearLayout tengxun;
	private LinearLayout weixin;
	private String NAME;
	private SharedPreferences preferencessys;
	/**
	 * Read once in onCreate, so it is "" when the key is absent and preference changes made later
	 * are not seen until the activity is recreated.
	 */
	private String share;
	/**
	 * These go in msg.arg1. Cancel shows no toast but still closes the dialog.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_CANCEL_NOTIFY = 3;
	private static final int MSG_ERROR=2;
	private Handler handler;
	private String resultText;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fenxianghaoyouactivity);
		ShareSDK.initSDK(FenXiangHaoYouActivity.this);
		preferencessys=getSharedPreferences("system",Context.MODE_PRIVATE);
		share=preferencessys.getString("share", "");
		// The handler uses the looper of the thread running onCreate, the main thread, so
		// handleMessage can show toasts and close the dialog.
		handler=new Handler(this);
		
		findviewbyid();
		setonclick();
		
	}

	private void findviewbyid(){
		iv_left=(ImageView)findViewById(R.id.iv_left);
		tv_center=(TextView)findViewById(R.id.tv_center);
		tv_center.setText("分享好友");
		tv_center.setTextColor(Color.WHITE);
		tv_center.setVisibility(View.VISIBLE);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.iv_fanhui);
		pengyouquan=(LinearLayout)findViewById(R.id.pengyouquan);
		xinlang=(LinearLayout)findViewById(R.id.xinlang);
		tengxun=(LinearLayout)findViewById(R.id.tengxun);
		weixin=(LinearLayout)findViewById(R.id.weixin);
	}
	
	private void setonclick(){
		iv_left.setOnClickListener(this);
		pengyouquan.setOnClickListener(this);
		xinlang.setOnClickListener(this);
		tengxun.setOnClickListener(this);
		weixin.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.pengyouquan:
			// The dialog opened here is closed either by handleMessage after a callback or by the
			// not-installed branch below.
			ProcessDialogUtils.showProcessDialog(FenXiangHaoYouActivity.this);
			NAME = WechatMoments.NAME;
			WechatMoments.ShareParams sp_wechatmoments = new WechatMoments.ShareParams();
			sp_wechatmoments.shareType = 1;
			sp_wechatmoments.text = share;
			sp_wechatmoments.title = "分享";
			Platform platform_moments = ShareSDK.getPlatform(FenXiangHaoYouActivity.this,
					WechatMoments.NAME);
			platform_moments.setPlatformActionListener(this);
			// When the platform is not valid, share is never called and no callback will arrive,
			// so the dialog is closed here directly.
			if (platform_moments.isValid()) {
				platform_moments.share(sp_wechatmoments);
			} else {
				Toast.makeText(getApplicationContext(), "尚未安装微信",
						Toast.LENGTH_SHORT).show();
				ProcessDialogUtils.closeProgressDilog();
			}
			break;
		case R.id.xinlang:
			ProcessDialogUtils.showProcessDialog(FenXiangHaoYouActivity.this);
			NAME = SinaWeibo.NAME;
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			sp.text = share;
			Platform weibo = ShareSDK.getPlatform(FenXiangHaoYouActivity.this,
					SinaWeibo.NAME);
			weibo.setPlatformActionListener(this);
			// Unlike the WeChat branches, both Weibo branches call share without an isValid check,
			// so their outcome arrives only through the callbacks.
			weibo.share(sp);
			break;
		case R.id.tengxun:
			ProcessDialogUtils.showProcessDialog(FenXiangHaoYouActivity.this);
			NAME = TencentWeibo.NAME;
			TencentWeibo.ShareParams sp_tencent_weibo = new TencentWeibo.ShareParams();
			sp_tencent_weibo.text = share;
			Platform weibo_tencent_weibo = ShareSDK.getPlatform(
					FenXiangHaoYouActivity.this, TencentWeibo.NAME);
			weibo_tencent_weibo.setPlatformActionListener(this);
			weibo_tencent_weibo.share(sp_tencent_weibo);
			break;
		case R.id.weixin:
			ProcessDialogUtils.showProcessDialog(FenXiangHaoYouActivity.this);
			NAME = Wechat.NAME;
			Wechat.ShareParams sp_wechat = new Wechat.ShareParams();
			sp_wechat.shareType = 1;
			sp_wechat.text = share;
			Platform platform = ShareSDK.getPlatform(FenXiangHaoYouActivity.this,
					Wechat.NAME);
			platform.setPlatformActionListener(this);
			if (platform.isValid()) {
				platform.share(sp_wechat);
			} else {
				Toast.makeText(getApplicationContext(), "尚未安装微信",
						Toast.LENGTH_SHORT).show();
				ProcessDialogUtils.closeProgressDilog();
			}
			break;
		case R.id.iv_left:
			FenXiangHaoYouActivity.this.finish();
			break;
		}
	}

	@Override
	public void onCancel(Platform weibo, int action) {
		// The callbacks never touch the UI themselves; each one passes its outcome to handler, and
		// arg1 picks the branch in handleMessage.
		Message msg = new Message();
		msg.arg1 = MSG_CANCEL_NOTIFY;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
		
	}

	@Override
	public void onComplete(Platform weibo, int action,
			HashMap<String, Object> data) {
		Message msg = new Message();
		LogUtils.showLog("data", "" + data);
		LogUtils.showLog("weibo", "" + weibo);
		msg.arg1 = MSG_TOAST;
		msg.arg2 = action;
		msg.obj = weibo;
		// Keeps the text form of the returned data in a field; it is set only on completion.
		resultText = data.toString().trim();
		handler.sendMessage(msg);
		
	}

	@Override
	public void onError(Platform weibo, int action, Throwable throwable) {
		Message msg=new Message();
		LogUtils.showLog("错误日志", ""+throwable);
		msg.arg1=MSG_ERROR;
		msg.arg2=action;
		msg.obj=weibo;
		handler.sendMessage(msg);
	}
	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is closed first, for every message kind, so a cancel also ends the loading
		// state.
		ProcessDialogUtils.closeProgressDilog();
		// 获取用户资料
		Platform weibo = (Platform) msg.obj;
		switch (msg.arg1) {
		case MSG_TOAST: {
			Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT)
					.show();
			try {

				// Builds a one-element JSON array from the platform's stored account fields; it is
				// only written to the log.
				JSONArray array = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("token", weibo.getDb().getToken());
				jsonObject.put("id", weibo.getDb().getUserId());
				jsonObject.put("name", weibo.getDb().getUserName());
				jsonObject.put("icon", weibo.getDb().getUserIcon());
				jsonObject.put("gender", weibo.getDb().getUserGender());
				array.put(0, jsonObject);
				LogUtils.showLog("我的json:", array.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		// A cancel message matches neither case, so it produces no toast.
		case MSG_ERROR: {
			// 失败
			Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT)
					.show();
		}
			break;
		}
		// Runs after every message, so the account fields read in the success branch must be taken
		// before this call; returning false also lets the Handler's own handleMessage run.
		weibo.removeAccount();
		return false;
		}
}
