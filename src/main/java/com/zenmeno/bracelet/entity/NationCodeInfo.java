/*
 * Plain bean with private string fields and getters and setters for ncode, its display text,
 * is_sms and pre_code; no logic ties the fields together.
 */
package com.zenmeno.bracelet.entity;

public class NationCodeInfo {

	private String ncode;
	private String display;
	private String is_sms;
	private String pre_code;

	public String getNcode() {
		return ncode;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public void setNcode(String ncode) {
		this.ncode = ncode;
	}

	public String getIs_sms() {
		return is_sms;
	}

	public void setIs_sms(String is_sms) {
		this.is_sms = is_sms;
	}

	public String getPre_code() {
		return pre_code;
	}

	public void setPre_code(String pre_code) {
		this.pre_code = pre_code;
	}
}
