package com.dc.june.ac.net;

import android.content.Context;

/**
 * loopj 的回调，加上 Context 构造。Made on a thread with a Looper, its callbacks arrive on that
 * thread; made on a plain thread, they arrive on the request's worker thread.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	public AsyncHttpResponseHandler(Context context) {
		super();
	}
}
