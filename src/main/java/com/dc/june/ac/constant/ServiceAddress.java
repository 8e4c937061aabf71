package com.dc.june.ac.constant;

/**
 * Each endpoint below is built from ip once, when the class initialises; reassigning ip later does
 * not change these strings. The system property "serviceaddress.ip" points it at another server.
 */
public class ServiceAddress {
	public static String ip = System.getProperty("serviceaddress.ip", "http://203.0.113.10/diaoqing/web/home/index/");
	public static String Mobileregist = ip + "Mobileregist";
	public static String IfCode = ip+"IfCode";
	public static String OrderAdd=ip+"OrderAdd";
	public static String OrderList=ip + "OrderList";
	public static String MyOrder=ip+"MyOrder";
	public static String AroundBasic = ip+"AroundBasic";
	public static String OrderFalse=ip+"OrderFalse";
	public static String Myrenwu=ip+"Myrenwu";
	public static String MessageList=ip+"MessageList";
	public static String loginout=ip+ "loginout";
	public static String ItemList=ip+"ItemList";
	public static String BrowseOrder=ip+"BrowseOrder";
	public static String BasicList=ip+"BasicList";
	public static String OrderTrue2=ip+"OrderTrue2";
	public static String OpinionAdd=ip+"OpinionAdd";
	public static String jifen=ip+"jifen";
	public static String system = ip + "system";
	/**
	 * Myserver polls this endpoint; the field name differs from its path segment.
	 */
	public static String lunxun = ip + "token2";
	public static String Upgrade = ip+"upgrade";
}
