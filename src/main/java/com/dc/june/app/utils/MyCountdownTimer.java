/*
 * start fixes an end time on the elapsed-realtime clock and runs one tick at once; each tick
 * reports the time left and percent gone, then reposts itself until the end.
 */
package com.dc.june.app.utils;

import android.os.Handler;
import android.os.SystemClock;

/**
 * 倒计时：每隔 countDownInterval 回调一次 onTick，到时回调 onFinish，都在创建它的线程上
 */
public abstract class MyCountdownTimer {
	private long millisInFuture;
	private long countDownInterval;
	private long stopTime;
	private Handler handler = new Handler();

	public MyCountdownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	/**
	 * @param percent 已经过去的时间占总时长的百分比
	 */
	public abstract void onTick(long millisUntilFinished, int percent);

	public abstract void onFinish();

	public void start() {
		stopTime = SystemClock.elapsedRealtime() + millisInFuture;
		tick.run();
	}

	public void cancel() {
		handler.removeCallbacks(tick);
	}

	private Runnable tick = new Runnable() {
		public void run() {
			long left = stopTime - SystemClock.elapsedRealtime();
			// With millisInFuture 0, left is never positive, so onFinish runs before the percent
			// division is reached.
			if (left <= 0) {
				onFinish();
				return;
			}
			// For example, a total of 10000 ms with 2500 left gives (10000 - 2500) * 100 / 10000 =
			// 75.
			onTick(left, (int) ((millisInFuture - left) * 100 / millisInFuture));
			// The delay is capped at the time left, so the last tick comes at or after the end and
			// calls onFinish.
			handler.postDelayed(this, Math.min(left, countDownInterval));
		}
	};
}
