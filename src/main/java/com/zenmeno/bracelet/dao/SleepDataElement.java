/*
 * A plain holder for one bar in a segmented sleep bar chart: a key, a total value, a date, and two
 * sleep-kind entries. Each entry is an int array that is stored as given, not copied.
 */
package com.zenmeno.bracelet.dao;

/**
 * 柱状图显示数据单元信息
 * 
 *
 */
public class SleepDataElement {

	private String itemName; //x轴刻度名称
	private int keyName; //x轴刻度值
	private int value; //sum
	private int color;//柱状颜色
	
	/**
	 * Each array pairs a value with a display color.
	 */
	private int[] lightValue; //浅睡眠
	private int[] deepValue; //深睡眠
	
	private String summaryDate; //日期
	
	/**
	 * itemName and color are set only through their setters. keyName is set only here and has no
	 * getter.
	 */
	public SleepDataElement(int keyName, int value, int[] lightValue, int[] deepValue, String summaryDate) {
		super();
		this.keyName = keyName;
		this.value = value;
		this.lightValue = lightValue;
		this.deepValue = deepValue;
		this.summaryDate = summaryDate;
	}

	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public int[] getLightValue() {
		return lightValue;
	}
	public void setLightValue(int[] lightValue) {
		this.lightValue = lightValue;
	}
	public int[] getDeepValue() {
		return deepValue;
	}
	public void setDeepValue(int[] deepValue) {
		this.deepValue = deepValue;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public int getColor() {
		return color;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}

	public void setSummaryDate(String summaryDate) {
		this.summaryDate = summaryDate;
	}

	public String getSummaryDate() {
		return summaryDate;
	}
	
	
}
