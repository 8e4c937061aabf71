package com.dc.june.ac.net;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * loopj 的回调，加上 Context 构造。Made on a thread with a Looper, its callbacks arrive on that
 * thread; made on a plain thread, they arrive on the request's worker thread.
 * loopj reaches the callbacks through a weak reference, so each one is kept until its request finishes.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	private static final Set<AsyncHttpResponseHandler> running = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	public AsyncHttpResponseHandler(Context context) {
		super();
		running.add(this);
	}

	@Override
	public void onFinish() {
		running.remove(this);
	}
}
