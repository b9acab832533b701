/*
 * Summarizes a list of sleep segments into one record. Leading and trailing awake segments are
 * stripped, and the start and end are taken from the first and last remaining segments as epoch
 * seconds. Per-stage minutes are totalled, and detail lists each segment's start second with a
 * stage code. All the work happens in the constructor, which parses times as "yyyy-MM-dd HH:mm:ss"
 * in the default time zone.
 */
package com.zenmeno.bracelet.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SleepDataForQQHealth implements Serializable {
    public long startTime;
	public long endTime;
	public int mTotleSleepTime;
	public int mTotleDeepSleepTime;
	public int mTotleLightSleepTime;
	public int mTotleAwakeTime;
	public String detail;// [start_at,2],[start_at,3],[start_at,1]

	@Override
	public String toString() {
		return "SleepDataForQQHealth:[" +
				"startTime -- "+startTime+
				", endTime -- "+endTime+
				", totleSleep -- "+mTotleSleepTime+
				", totleLightSleep -- "+mTotleLightSleepTime+
				", totleDeepSleep -- "+mTotleDeepSleepTime+
				", totleAwakeTime -- "+mTotleAwakeTime+
				", detail -- "+detail+
				"]";
	}

	// 去掉首尾的苏醒数据
	private List<SleepData> removeAwakeData(List<SleepData> datas){
		// Removes type 2 segments from both ends of the caller's own list and recurses until
		// neither end is type 2. For example, [2,2,0,2] becomes [0].
		boolean f = false,l = false;
		if(datas != null && datas.size()>0){
			if(datas.get(0).type == 2) {
				datas.remove(0);
				f = true;
			}
			if(datas.size()>0 && datas.get(datas.size()-1).type == 2){
				datas.remove(datas.size()-1);
				l = true;
			}

		}
		if(f || l)
			removeAwakeData(datas);
		return datas;
	}

	public SleepDataForQQHealth(List<SleepData> source) throws ParseException{
		List<SleepData> list = removeAwakeData(source);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer();
		if(list!=null&&list.size()>0){
			Date d = sdf.parse(list.get(0).startTime);
			// Dividing by 1000 turns the parsed milliseconds into whole epoch seconds.
			startTime = d.getTime()/1000;

		}

		if(list!=null&&list.size()>0){
			Date d = sdf.parse(list.get(list.size()-1).endTime);
			endTime = d.getTime()/1000;
		}

		// In detail, types are remapped: 0 becomes 2, 1 becomes 3 and 2 becomes 1. Type 2 minutes
		// go to mTotleAwakeTime but not to mTotleSleepTime, and any other type is skipped.
		for (SleepData data : list) {

			switch (data.type) {
				case 0:
					sb.append("[");
					mTotleLightSleepTime += data.durationTime;
					mTotleSleepTime+=data.durationTime;
					long l = sdf.parse(data.startTime).getTime()/1000;
					sb.append(l+","+2+"],");
					break;
				case 1:
					sb.append("[");
					mTotleDeepSleepTime += data.durationTime;
					mTotleSleepTime+=data.durationTime;
					long d = sdf.parse(data.startTime).getTime()/1000;
					sb.append(d+","+3+"],");
					break;
				case 2:
					sb.append("[");
					mTotleAwakeTime+=data.durationTime;
					long a = sdf.parse(data.startTime).getTime()/1000;
					sb.append(a+","+1+"],");
					break;
			}

			if (sb.length()>0) {
				// detail is rebuilt after every segment with the trailing comma cut. A type 0
				// segment starting at second 100 followed by a type 1 segment at second 400 leaves
				// "[100,2],[400,3]".
				detail = sb.substring(0, sb.length() - 1);
			}

		}

	}
}
