/*
 * Mutable bean for one order: each field is set through a setter after construction, and none is
 * checked or converted, so a null or empty value passes through unchanged.
 */
package com.dc.june.ac.entity;

/**
 * 一条订单，字段都是接口返回的原文
 */
public class XiaoXi {
	private String id;
	/**
	 * attach, attach2 and attach3 share their names with the three photo parameters that SellNow
	 * uploads.
	 */
	private String attach;
	private String attach2;
	private String attach3;
	private String description;
	private String address;
	private String addtime;
	private String status;
	private String senderid;
	private String userid;
	private String type;
	private String excuse;
	/**
	 * wuzhong shares its name with the SellNow parameter, in which several checked kinds are
	 * joined by ";", for example "A;C".
	 */
	private String wuzhong;
	/**
	 * ytime shares its name with the SellNow parameter, which is empty for an immediate sale and
	 * epoch milliseconds for a booked one.
	 */
	private String ytime;
	private String stype;
	/**
	 * Longitude and latitude stay text; Double.parseDouble is needed before any numeric use, and
	 * it throws on null or empty text.
	 */
	private String lng;
	private String lat;
	private String yuying;
	private String duration;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public String getAttach2() {
		return attach2;
	}

	public void setAttach2(String attach2) {
		this.attach2 = attach2;
	}

	public String getAttach3() {
		return attach3;
	}

	public void setAttach3(String attach3) {
		this.attach3 = attach3;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExcuse() {
		return excuse;
	}

	public void setExcuse(String excuse) {
		this.excuse = excuse;
	}

	public String getWuzhong() {
		return wuzhong;
	}

	public void setWuzhong(String wuzhong) {
		this.wuzhong = wuzhong;
	}

	public String getYtime() {
		return ytime;
	}

	public void setYtime(String ytime) {
		this.ytime = ytime;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getYuying() {
		return yuying;
	}

	public void setYuying(String yuying) {
		this.yuying = yuying;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
