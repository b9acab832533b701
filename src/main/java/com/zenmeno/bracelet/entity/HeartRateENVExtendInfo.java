/*
 * Serializable record of float and int min/max pairs, kept per user and per day, plus a test-time
 * string, added to the fields inherited from EnvironmentExtendInfo.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;

public class HeartRateENVExtendInfo extends EnvironmentExtendInfo implements
		Serializable {

	public float minSurfaceTemOfUser;
	public float maxSurfaceTemOfUser;
	public float minSurfaceTemOfDay;
	public float maxSurfaceTemOfDay;
	public int minSizeOfUser;
	public int maxSizeOfUser;
	public int minSizeOfDay;
	public int maxSizeOfDay;
	public String testTime;
}
