/*
 * Mutable holder for one message: its text and its time, both kept as strings read from the JSON
 * reply.
 */
package com.dc.june.ac.entity;

/**
 * 平台消息，time 是 Unix 秒
 */
public class PingTaiXiaoXi {
	private String content;
	private String time;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
