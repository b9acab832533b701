/*
 * Serializable record of one reading for a meter user: high and low pressure, heart rate and a
 * test-time string, plus flags for upload state and soft deletion.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class MeterData implements Serializable {

	public long meterUserId;
	public int highPressure;
	public int lowPressure;
	public int heartRate;
	public String testTime;
	/** 0:未上传，1：已上传 */
	public int uploadTag;
	/** 0:未删除,1:已删除 */
	public int isDel;
	
	
	@Override
	public String toString() {
		return "MeterData{" +
				"meterUserId=" + meterUserId +
				", highPressure=" + highPressure +
				", lowPressure=" + lowPressure +
				", heartRate=" + heartRate +
				", testTime='" + testTime + '\'' +
				", uploadTag=" + uploadTag +
				", isDel=" + isDel +
				'}';
	}
}
