package com.dc.june.ac.net;

import android.content.Context;

/**
 * loopj android-async-http 的客户端，加上界面所用的 Context 构造。
 * The Context is not used or kept, so the client may be built before the activity's onCreate.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
	public AsyncHttpClient(Context context) {
		super();
	}
}
