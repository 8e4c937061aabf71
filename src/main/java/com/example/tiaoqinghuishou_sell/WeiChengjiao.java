/*
 * Lets the user pick one of four reasons for a deal that did not go through and submits it to
 * cancel the order. Tapping a reason swaps all four images, so only the chosen one shows its
 * selected picture, and stores that reason's text in liyou. Confirm requires a chosen reason, then
 * posts the order id, status "3" and the reason. A reply whose status is 1 closes the screen with
 * result 111.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.fphs.tiaoqinghuishou_sell.R;

import org.json.JSONException;
import org.json.JSONObject;

//未成交页面
public class WeiChengjiao extends Activity implements View.OnClickListener {
	//不一致,不合适,不需要,未上门,确认
	private ImageView buyizhi,buheshi,buxuyao,weishangmen,quren;
	//标题
	private ImageView iv_left;
	private TextView tv_center;
	private AsyncHttpClient client;
	//传递的id
	private String id;
	//不成交原因
	private String liyou="";
	//传递的订单状态
	private String status;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weichengjiao);
		client=new AsyncHttpClient(this);
		// Read from the launching intent; if it is absent, id+"" later sends the text "null".
		id=getIntent().getStringExtra("id");
		LogUtils.showLog("获取的id：：：：：", id);
		status=getIntent().getStringExtra("status");
		findviewbyid();
		setonclick();
	}
	private void findviewbyid() {
		tv_center=(TextView) findViewById(R.id.tv_center);
		iv_left=(ImageView) findViewById(R.id.iv_left);
		tv_center.setVisibility(View.VISIBLE);
		iv_left.setVisibility(View.VISIBLE);
		tv_center.setText("未成交");
		tv_center.setTextColor(Color.WHITE);
		iv_left.setImageResource(R.drawable.iv_fanhui);
		buyizhi=(ImageView) findViewById(R.id.buyizhi);
		buheshi=(ImageView) findViewById(R.id.buheshi);
		buxuyao=(ImageView) findViewById(R.id.buxuyao);
		weishangmen=(ImageView) findViewById(R.id.weishangmen);
		quren=(ImageView) findViewById(R.id.quren);
	}

	private void setonclick() {
		iv_left.setOnClickListener(this);
		buyizhi.setOnClickListener(this);
		buheshi.setOnClickListener(this);
		buxuyao.setOnClickListener(this);
		weishangmen.setOnClickListener(this);
		quren.setOnClickListener(this);
	}
	/**
	 * Each reason case sets all four images, not just the tapped one, so choosing another reason
	 * replaces the earlier selection both on screen and in liyou.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buyizhi:
			buyizhi.setImageResource(R.drawable.wcj_buyizhi2);
			buheshi.setImageResource(R.drawable.wcj_jiagebuheshi);
			buxuyao.setImageResource(R.drawable.wcj_bixuyao);
			weishangmen.setImageResource(R.drawable.wcj_weishangmen);
			liyou="与回收员达成一致，取消订订单";
			break;
		case R.id.buheshi:
			buyizhi.setImageResource(R.drawable.wcj_buyizhi);
			buheshi.setImageResource(R.drawable.wcj_buheshi2);
			buxuyao.setImageResource(R.drawable.wcj_bixuyao);
			weishangmen.setImageResource(R.drawable.wcj_weishangmen);
			liyou="价格不合适";
			break;
		case R.id.buxuyao:
			buyizhi.setImageResource(R.drawable.wcj_buyizhi);
			buheshi.setImageResource(R.drawable.wcj_jiagebuheshi);
			buxuyao.setImageResource(R.drawable.wcj_buxuyao2);
			weishangmen.setImageResource(R.drawable.wcj_weishangmen);
			liyou="已不需要上门回收";
			break;
		case R.id.weishangmen:
			buyizhi.setImageResource(R.drawable.wcj_buyizhi);
			buheshi.setImageResource(R.drawable.wcj_jiagebuheshi);
			buxuyao.setImageResource(R.drawable.wcj_bixuyao);
			weishangmen.setImageResource(R.drawable.wcj_weishangmen2);
			liyou="回收员未上门";
			break;
		case R.id.quren:
			// liyou starts as an empty string and is reset in onDestroy, so an empty value means
			// no reason has been chosen yet.
			if(liyou.equals("")){
				Toast.makeText(this, "请选择一种理由来取消订单", Toast.LENGTH_SHORT).show();
				return;
			}
			tijiaoyuanyin();
			break;
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}
	private void tijiaoyuanyin() {
		ProcessDialogUtils.showProcessDialog(this);
		RequestParams param=new RequestParams();
		param.put("id", id+"");
		// Always sends "3", whatever order status was passed in the intent.
		param.put("status", "3");
		param.put("excuse", liyou);
		client.post(ServiceAddress.OrderFalse, param, new AsyncHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				ProcessDialogUtils.closeProgressDilog();
				LogUtils.showLog("取消订单结果：", content);
				try {
					JSONObject obj=new JSONObject(content);
					// The server's msg is shown for any parsable reply, whether or not the
					// cancellation succeeded.
					Toast.makeText(WeiChengjiao.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					// This reply signals success with the "status" key, unlike the "code" key
					// checked in the settings requests.
					if(obj.getInt("status")==1){//代表接口成功
						Intent intent=new Intent();
						WeiChengjiao.this.setResult(111, intent);
						WeiChengjiao.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ProcessDialogUtils.closeProgressDilog();
				Toast.makeText(WeiChengjiao.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
	protected void onDestroy() {
		super.onDestroy();
		// Clears the chosen reason when the screen is destroyed.
		liyou="";
	}
}
