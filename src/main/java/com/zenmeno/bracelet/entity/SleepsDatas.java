/*
 * Holds one sleep segment for a user: type, owning date, start and end times, a long duration and
 * a percent, all printable through toString.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class SleepsDatas implements Serializable{
	public int type;
	public String belongDate;
	public String startTime;
	public long durationTime;
	public String endTime;
	public long mbUserId;
	public int percent;
	
	@Override
	public String toString() {
		return "SleepsDatas [type=" + type + ", startTime=" + startTime
				+ ", durationTime=" + durationTime + ", endTime=" + endTime
				+ ", mbUserId=" + mbUserId + ", percent=" + percent
				+ ", belongDate=" + belongDate + "]";
	}
}
