/*
 * Turns a Unix time in seconds into a Chinese label relative to the local time now. Different year
 * or month, or more than one day back, gives a full date. Other times give hours ago or minutes
 * ago, and ten minutes or less within the same hour gives "刚刚".
 */
package com.dc.june.app.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CompareTime {
	public  static String compare(String time){
		String result;
		long mytime=System.currentTimeMillis();
		Calendar mCalendar  = Calendar.getInstance();  
		mCalendar.setTimeInMillis(mytime); 
		int mYear = mCalendar.get(Calendar.YEAR);  
		int mMonth = mCalendar. get(Calendar.MONTH);  
		int mDay = mCalendar.get(Calendar.DATE);  
		int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);  
		int	mMinuts= mCalendar.get(Calendar.MINUTE);  
		// The input is in seconds, so it is scaled to milliseconds; a non-numeric string throws
		// NumberFormatException.
		long gettime=Long.parseLong(time)*1000;
		Calendar gCalendar  = Calendar.getInstance();  
		gCalendar.setTimeInMillis(gettime); 
		int gYear = gCalendar.get(Calendar.YEAR);  
		int gMonth = gCalendar. get(Calendar.MONTH);  
		int gDay = gCalendar.get(Calendar.DATE);  
		int gHour = gCalendar.get(Calendar.HOUR_OF_DAY);  
		int	gMinuts= gCalendar.get(Calendar.MINUTE);  
		if(gYear!=mYear){
			SimpleDateFormat formatter   =   new   SimpleDateFormat("yyyy年MM月dd日");
			result=formatter.format(new Date(gettime));
		}else if(gMonth!=mMonth){
			SimpleDateFormat formatter   =   new   SimpleDateFormat("yyyy年MM月dd日");
			result=formatter.format(new Date(gettime));
		}else if(mDay-gDay>1){
			SimpleDateFormat formatter   =   new   SimpleDateFormat("yyyy年MM月dd日");
			result=formatter.format(new Date(gettime));
		}else{
			if(gHour!=mHour||gDay!=mDay){
				// Example: now day 12 at 10:05 and time day 11 at 20:50 gives 1*24 + 10 - 20 = 14,
				// shown as "14小时前".
				int xiaoshi=(mDay-gDay)*24+mHour-gHour;
				result=String.valueOf(xiaoshi)+"小时前";
			}else{
				// Within the same hour, a 25-minute gap gives "25分钟前", while 10 minutes or less
				// gives "刚刚".
				if((mMinuts-gMinuts)>10){
					int fenzhong=mMinuts-gMinuts;
					result=String.valueOf(fenzhong)+"分钟前";
				}else{
					result="刚刚";
				}
			}
		}
		return result;
	}
}
