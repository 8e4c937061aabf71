/*
 * Mutable holder for one saved address: two texts and a flag kept as a string, which
 * AddressAdapter and SellNow compare with the exact text "true".
 */
package com.dc.june.ac.entity;

/**
 * 常用地址，flag 为"true"的是默认地址
 */
public class AddressEntity {
	private String content;
	private String content2;
	private String flag;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
