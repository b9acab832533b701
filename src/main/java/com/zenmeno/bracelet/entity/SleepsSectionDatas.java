/*
 * Groups a day's light, deep and total sleep figures with the user id.
 */
package com.zenmeno.bracelet.entity;

public class SleepsSectionDatas {
	public int lightSleepTime;
	public int deepSleepTime;
	public int sleepTime;
	public String summaryDate;
	public int mbUserId;
}
