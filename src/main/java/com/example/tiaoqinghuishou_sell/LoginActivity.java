/*
 * Logs a user in with a mobile number and an SMS code. Tapping huoquyanzheng checks that the
 * number is non-empty and exactly 11 characters, then posts it to Mobileregist. When the server
 * answers with code 1, a background thread counts down from 60. It sends one Message per second to
 * the main-thread handler, which swaps the request button for the daojishi label until the count
 * goes below zero. Tapping queding posts the number, the code and the JPush registration ID to
 * IfCode. On code 1, each returned account field is stored in the "user" SharedPreferences. The
 * screen then either opens HomeActivity or just finishes.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dc.june.ac.constant.ServiceAddress;
import com.dc.june.ac.net.AsyncHttpClient;
import com.dc.june.ac.net.AsyncHttpResponseHandler;
import com.dc.june.ac.net.RequestParams;
import com.dc.june.ac.utils.LogUtils;
import com.dc.june.ac.utils.ProcessDialogUtils;
import com.dc.june.app.utils.ActivityUtils;
import com.fphs.tiaoqinghuishou_sell.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private ImageView iv_left;
    private TextView tv_center;
    private EditText shoujihao,yanzhengma;

    private ImageView queding,huoquyanzheng;

    private TextView daojishi;

    private SharedPreferences preferences;

    private AsyncHttpClient client;

    /**
     * Created while the activity is being built on the main thread, so it is bound to the main
     * Looper. The countdown thread may therefore change views only through this handler.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int num = msg.what;
            // msg.what carries the seconds left. Any value of 0 or more shows the label, and a
            // negative value restores the button.
            if(num >= 0){// 倒计时时间未到
                huoquyanzheng.setVisibility(View.GONE);
                daojishi.setVisibility(View.VISIBLE); // 显示计时控件
                // Example: msg.what 59 shows "   59秒".
                daojishi.setText("   " + num + "秒"); // 给控件设置当前时间数
                daojishi.setClickable(false); // 按钮不可点击
                daojishi.setTextColor(Color.GRAY); // 设置文字颜色
            }else{ // 倒计时结束，重新显示获取验证码按钮
                huoquyanzheng.setVisibility(View.VISIBLE);
                daojishi.setVisibility(View.GONE);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginactivity);
        // MainActivity reads "id" from this same "user" file to decide whether login is needed, so
        // the key names written below must match there.
        preferences=getSharedPreferences("user",MODE_PRIVATE);
        client=new AsyncHttpClient(this);
        findviewbyid();
        setonclick();
    }

    private void findviewbyid() {
        daojishi= (TextView) findViewById(R.id.daojishi);
        shoujihao= (EditText) findViewById(R.id.shoujihao);
        yanzhengma= (EditText) findViewById(R.id.yanzhengma);
        queding= (ImageView) findViewById(R.id.queding);
        iv_left= (ImageView) findViewById(R.id.iv_left);
        tv_center= (TextView) findViewById(R.id.tv_center);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.drawable.iv_fanhui);
        huoquyanzheng= (ImageView) findViewById(R.id.huoquyanzheng);
    }

    private void setonclick() {
        queding.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        huoquyanzheng.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.queding:
                // Only the code field is checked here. The phone number is sent as typed, without
                // the length check used for requesting a code.
                if (yanzhengma.getText().toString().equals("")){
                    Toast.makeText(LoginActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
                }else {
                    yanzhengdenglu();
                }
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.huoquyanzheng:
                if (shoujihao.getText().toString().equals("")){
                    Toast.makeText(LoginActivity.this,"手机号不能为空",Toast.LENGTH_SHORT).show();
                }else if (shoujihao.getText().toString().length()!=11){
                    Toast.makeText(LoginActivity.this,"手机号码格式不正确",Toast.LENGTH_SHORT).show();
                }else {
                    huoquyanzhengma();
                }
                break;
        }
    }
    /**
     * 获取验证码接口
     */
    private void  huoquyanzhengma(){
        ProcessDialogUtils.showProcessDialog(this);
        RequestParams params=new RequestParams();
        params.put("mobile",shoujihao.getText().toString());
        client.post(ServiceAddress.Mobileregist,params,new AsyncHttpResponseHandler(this){
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                LogUtils.showLog("获取验证码结果",content);
                try {
                    JSONObject jsonObject=new JSONObject(content);
                    // The countdown starts only when the server reports code 1. Any other code
                    // just shows the server's "msg" text, and the button stays available.
                    if (jsonObject.getInt("code")==1){   //倒计时控制
                        new Thread() {
                            /***
                             * 重写多线程实现倒计时
                             */
                            public void run(){
                                int time = 60,i;  //设置倒计时的时间，以秒为单位
                                // The thread sleeps one second before each send and sends i-1.
                                // With time 60, it posts 59, 58, … 0 and finally -1, which is 61
                                // messages over about 61 seconds. The last message is the one that
                                // brings the button back. Tapping again while the button is
                                // visible starts a second thread that runs alongside any earlier
                                // one.
                                for( i=time;i>=0;i--,time--){
                                    SystemClock.sleep(1000);
                                    Message msg = Message.obtain();
                                    msg.what = i-1;
                                    handler.sendMessage(msg);
                                }
                                super.run();
                            }
                        }.start();

                    }
                    // The server's "msg" is shown for both success and failure codes. A missing
                    // "code" or "msg" key lands in the catch, and no toast appears.
                    Toast.makeText(LoginActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached even after a JSONException, because the catch falls through, so the
                // progress dialog always closes on a successful HTTP response.
                ProcessDialogUtils.closeProgressDilog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(LoginActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                ProcessDialogUtils.closeProgressDilog();
            }
        });

    }
    /**
     * 验证登录信息请求接口
     */
    private void yanzhengdenglu(){
        ProcessDialogUtils.showProcessDialog(this);
        RequestParams  params=new RequestParams();
        params.put("mobile",shoujihao.getText().toString());   //手机
        params.put("code",yanzhengma.getText().toString());   //验证码
        // The push registration ID is sent so the server can target this device. It depends on
        // JPush having been initialised, which MainActivity does before routing here.
        params.put("devicetoken",JPushInterface.getRegistrationID(this));  //devicetoken
        client.post(ServiceAddress.IfCode,params,new AsyncHttpResponseHandler(this){
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // 返回内容含密码等账户信息，只记录状态码
                LogUtils.showLog("验证登录返回结果",String.valueOf(statusCode));
                try {
                    JSONObject jsonObject=new JSONObject(content);
                    if (jsonObject.getInt("code")==1){
                        JSONArray array =new JSONArray(jsonObject.getString("list"));
                        // Every required key must exist in each element. If getString throws, the
                        // edits for that element are not committed and the screen stays open.
                        for (int i=0;i<array.length();i++){
                            JSONObject object=new JSONObject(array.getString(i));
                            SharedPreferences.Editor edit=preferences.edit();
                            edit.putString("id",object.getString("id"));
                            edit.putString("mobile",object.getString("mobile"));
                            edit.putString("name",object.getString("name"));
                            edit.putString("face",object.getString("face"));
                            edit.putString("signimg",object.getString("signimg"));
                            edit.putString("time",object.getString("time"));
                            edit.putString("fuwu",object.getString("fuwu"));
                            edit.putString("address",object.getString("address"));
                            edit.putString("sign",object.getString("sign"));
                            edit.putString("status",object.getString("status"));
                            edit.putString("tingshou",object.getString("tingshou"));
                            edit.putString("type",object.getString("type"));
                            edit.putString("lat",object.getString("lat"));
                            edit.putString("lng",object.getString("lng"));
                            edit.putString("loginflag",object.getString("loginflag"));
                            edit.putString("exchange",object.getString("exchange"));
                            edit.putString("Integral",object.getString("Integral"));
                            edit.putString("devicetoken",object.getString("devicetoken"));
                            edit.putString("roles",object.getString("roles"));
                            // commit writes synchronously before navigation starts, so the next
                            // screen can read the stored id at once.
                            edit.commit();
                            // The branch depends on
                            // ActivityUtils.getActivityByName2("HomeActivity"). When it returns
                            // false, a new HomeActivity is started. When it returns true, the
                            // login screen only finishes. If "list" has several elements, this
                            // runs once per element.
                            if (!ActivityUtils.getActivityByName2("HomeActivity")){
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }else {
                                finish();
                            }
                        }
                    }else {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ProcessDialogUtils.closeProgressDilog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(LoginActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                ProcessDialogUtils.closeProgressDilog();
            }
        });

    }
}
