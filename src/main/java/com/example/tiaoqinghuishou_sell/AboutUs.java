/*
 * Shows a title bar with a back button, the app label and the installed version name, both read
 * from the package manager when the screen is created; the back button closes the screen.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fphs.tiaoqinghuishou_sell.R;

//关于我们
public class AboutUs extends Activity implements View.OnClickListener {
	private ImageView iv_left;
	private TextView tv_center;
	private TextView appname, banben;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		findviewbyid();
		setonclick();
	}

	private void findviewbyid() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.iv_fanhui);
		iv_left.setVisibility(View.VISIBLE);
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setVisibility(View.VISIBLE);
		tv_center.setText("关于我们");
		tv_center.setTextColor(Color.WHITE);
		appname = (TextView) findViewById(R.id.appname);
		banben = (TextView) findViewById(R.id.banben);
		PackageManager manager = getPackageManager();
		// The label comes from the application info, so it follows the label the package declares
		// and not a fixed string.
		appname.setText(manager.getApplicationLabel(getApplicationInfo()));
		try {
			// If this lookup throws NameNotFoundException, the version line keeps the text from
			// its layout and only the stack trace is printed.
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			banben.setText("版本号：" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setonclick() {
		iv_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		// Ids other than the back button do nothing.
		default:
			break;
		}
	}
}
