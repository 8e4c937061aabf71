/*
 * Feedback screen: a title bar with a back icon and a submit label sits over a text field, and the
 * keyboard is asked to open. Submitting non-empty text posts it, together with the stored user id,
 * to the feedback address while a progress dialog shows. A reply with status 1 shows the server's
 * message and closes the screen. Otherwise the dialog is dismissed and the text stays for another
 * try, and a network failure shows a toast.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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

public class Opinions extends Activity implements View.OnClickListener{
	private TextView tv_center,tv_right;
	private ImageView iv_left;
	private EditText editText;
	private AsyncHttpClient client;
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinions);
		
		// Login data is read from here. Submission sends its "id" entry, or an empty string when
		// none is stored.
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		client = new AsyncHttpClient(this);
		find();
		setonc();
	}
	
	
	
	private void find(){
		tv_center = (TextView) findViewById(R.id.tv_center);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_center.setVisibility(View.VISIBLE);
		iv_left.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_center.setText("意见反馈");
		tv_center.setTextColor(Color.WHITE);
		tv_right.setText("提交");
		tv_right.setTextColor(Color.WHITE);
		iv_left.setImageResource(R.drawable.iv_fanhui);
		
		editText = (EditText) findViewById(R.id.edittext);
		
		// Asks for the soft keyboard to be shown when the window appears, so the user can type at
		// once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	private void setonc(){
		iv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.tv_right:
			// Only an exactly empty field is refused; text made only of spaces passes and is sent.
			if (!editText.getText().toString().equals("")) {
				tijiao();
			} else {
				Toast.makeText(this, "如没有意见反馈请返回", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}
	
	//提交意见
	private void tijiao(){
		// The progress dialog opened here is closed in both callbacks, including after a reply
		// that fails to parse.
		ProcessDialogUtils.showProcessDialog(this);
		RequestParams params = new RequestParams();
		params.put("content", editText.getText().toString());
		params.put("userid", preferences.getString("id", ""));
		
		client.post(ServiceAddress.OpinionAdd, params, new AsyncHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				LogUtils.showLog("意见反馈结果：", content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// getInt throws JSONException when status is missing or cannot be read as a
					// number. That is caught below, and the screen stays open.
					if (jsonObject.getInt("status")==1) {
						Toast.makeText(Opinions.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						Opinions.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ProcessDialogUtils.closeProgressDilog();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The dialog is closed before the toast, and the typed text is kept so the user
				// can submit again.
				ProcessDialogUtils.closeProgressDilog();
				Toast.makeText(Opinions.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
