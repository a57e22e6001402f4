/*
 * Holds a group-mute reply parsed by fastjson: an int code, a msg string and a nested Data whose
 * minute is kept as text. getJinYanBean builds the bean from the raw JSON.
 */
package com.drarilia.lingtong.bean;

import com.alibaba.fastjson.JSON;

/**
 * 群禁言接口（Imrong/adduserban、userban、moveban、movegroup）的回复：code 1 未禁言，200 已禁言（data.minute 为时长），msg 为提示语
 */
public class JinYanBean {
	private int code;
	private String msg;
	private Data data;

	/**
	 * fastjson fills the fields through the setters whose names match the JSON keys. Renaming a
	 * setter or field stops that key from being read.
	 */
	public static JinYanBean getJinYanBean(String json) {
		return JSON.parseObject(json, JinYanBean.class);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		private String minute;

		public String getMinute() {
			return minute;
		}

		public void setMinute(String minute) {
			this.minute = minute;
		}
	}
}
