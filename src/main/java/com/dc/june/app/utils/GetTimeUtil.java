package com.dc.june.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetTimeUtil {
	/**
	 * @param time Unix 秒
	 * @return 如"2015-06-01 14:30"
	 */
	public static String longToString2(Long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000));
	}
}
