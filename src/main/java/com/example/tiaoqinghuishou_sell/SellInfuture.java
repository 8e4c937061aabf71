/*
 * Reuses the SellNow form and overrides its onCreate, photo prefix, ytime step and click handling,
 * so the chosen moment is sent only if it lies in the future.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dc.june.ac.net.RequestParams;
import com.fphs.tiaoqinghuishou_sell.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 预约出售：SellNow 的界面加上预约日期和时间，照片存为 tpf1.jpg 到 tpf3.jpg。
 */
public class SellInfuture extends SellNow {

	private TextView yuyue_date, yuyue_time;
	/**
	 * Starts at now, so an order sent before a time is chosen is refused like a past one.
	 */
	private Calendar calendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tv_center was set by SellNow's onCreate just above, so this title replaces that one.
		tv_center.setText("预约出售");
		findViewById(R.id.layout_yuyue).setVisibility(View.VISIBLE);
		yuyue_date = (TextView) findViewById(R.id.yuyue_date);
		yuyue_time = (TextView) findViewById(R.id.yuyue_time);
		yuyue_date.setOnClickListener(this);
		yuyue_time.setOnClickListener(this);
	}

	@Override
	protected String getQianzhui() {
		return "tpf";
	}

	@Override
	protected boolean addYtime(RequestParams params) {
		// The check uses the clock at the moment of sending, so a time that was in the future when
		// picked but has since passed is refused.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			Toast.makeText(this, "预约时间必须晚于当前时间", Toast.LENGTH_SHORT).show();
			return false;
		}
		// ytime is epoch milliseconds.
		params.put("ytime", calendar.getTimeInMillis() + "");
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yuyue_date:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// set(year, month, day) keeps the hour and minute already chosen; month is
					// zero-based, for example June is 5, as DatePicker gives it.
					calendar.set(year, month, day);
					yuyue_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.yuyue_time:
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendar.set(Calendar.MINUTE, minute);
					// Seconds and milliseconds are zeroed so that a choice of 14:30 is sent as
					// exactly 14:30:00.000.
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
					yuyue_time.setText(new SimpleDateFormat("HH:mm").format(calendar.getTime()));
				}
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			break;
		default:
			// Ids not handled here, such as the photo slots and the send button, fall through to
			// SellNow.
			super.onClick(v);
			break;
		}
	}
}
