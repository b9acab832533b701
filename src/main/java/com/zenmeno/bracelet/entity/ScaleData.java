/*
 * Serializable record of one weighing for a scale user. It holds weight, BMI and body-composition
 * floats, an int visceral-fat value, a test-time string, and flags for upload and soft deletion.
 * toString labels uploadTag as "upload".
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class ScaleData implements Serializable {

	public long scaleUserId;
	public float testWeight;
	public float bmi;
	public float fatRate; // 脂肪率
	public float muscleRate;
	public float waterRate;
	public float baseMetabolize;
	public float boneMass;
	public int visceralFat;
	
	public String testTime;
	/** 0,等待上传数据 1,已经上传数据*/
	public int uploadTag;
	/** 0,未删除  1,删除 */
	public int isDel;
	
	
	
	@Override
	public String toString() {
		return "ScaleData{" +
				"scaleUserId=" + scaleUserId +
				", testWeight=" + testWeight +
				", bmi=" + bmi +
				", fatRate=" + fatRate +
				", muscleRate=" + muscleRate +
				", waterRate=" + waterRate +
				", baseMetabolize=" + baseMetabolize +
				", boneMass=" + boneMass +
				", visceralFat=" + visceralFat +
				", testTime='" + testTime + '\'' +
				", upload=" + uploadTag +
				", isDel=" + isDel +
				'}';
	}
}
