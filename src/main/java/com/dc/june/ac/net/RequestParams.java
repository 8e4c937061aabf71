package com.dc.june.ac.net;

/**
 * loopj 的请求参数：put(String, String) 与 put(String, File)。
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
