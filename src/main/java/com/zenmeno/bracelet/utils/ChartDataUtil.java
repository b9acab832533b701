/*
 * Turns stored bracelet records into chart series. getAllSports buckets sport records into hourly
 * totals per type and prorates any record that runs past the end of its hour; the two max helpers
 * then scan that hourly map for the largest hour. The resting heart rate methods read sport, sleep
 * and heart rate rows for AppConstants.CUR_USER_ID from BraceletSql. They keep only readings taken
 * inside a sleep period and outside any sport period, and getRestingHeartRateNew then reduces
 * those readings to one median per day. Timestamps are "yyyy-MM-dd HH:mm:ss" strings throughout,
 * so substring slicing and compareTo stand in for date arithmetic.
 */
package com.zenmeno.bracelet.utils;

import android.content.Context;

import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.SleepData;
import com.zenmeno.bracelet.entity.SportData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChartDataUtil {
	/**
	 * 按小时汇总运动数据，跨越整点的记录按时长拆分到下一小时
	 */
	public static Map<String, List<SportData>> getAllSports(List<SportData> sportList) {
		// The TreeMap keeps hour keys in ascending order; each value is the list of per-type
		// totals for that hour.
		Map<String, List<SportData>> sportDataMap = new TreeMap<String, List<SportData>>();
		// size() is re-read on every pass because the split branches append the part of a record
		// beyond its hour to sportList itself. That remainder is bucketed later in this same loop
		// and may be split again, so the caller's list grows.
		for (int i = 0; i < sportList.size(); i++) {
			String keyString = sportList.get(i).startTime.substring(0, 13) + ":00:00";
			String endHourString = sportList.get(i).startTime.substring(0, 13) + ":59:59";
			if (sportDataMap.containsKey(keyString)) {
				List<SportData> sportDataList = sportDataMap.get(keyString);
				// The slot is looked up with the type as the list index, which depends on the
				// two-slot layout built in the else branch: slot 0 holds type 0 and slot 1 holds
				// type 1.
				SportData sportData = sportDataList.get(sportList.get(i).type);
				// A split happens only when the record ends at or after HH:59:59 of its start
				// hour. In hour 23 both comparisons must hold, so only an end of exactly 23:59:59
				// splits, and a record crossing midnight is added whole to hour 23.
				if (endHourString.compareTo(sportList.get(i).endTime) <= 0
						&& (!keyString.substring(11, 13).equals("23") || endHourString.compareTo(sportList.get(i).endTime) >= 0)) {
					long durationTime = DateUtil.betweenDate("yyyy-MM-dd HH:mm:ss", sportList.get(i).startTime, endHourString, "ss");
					// Worked example: start 10:30:00, durationTime 3600, 600 steps. If betweenDate
					// yields 1799 up to 10:59:59, this hour gets 600*1799/3600 = 299 steps by long
					// division. The remainder record gets 301 steps and 1801 seconds, and starts
					// at the hour key plus one hour from addDate.
					int stepNum = (int) (sportList.get(i).stepNum * durationTime / sportList.get(i).durationTime);
					float caloric = durationTime * sportList.get(i).caloric / sportList.get(i).durationTime;
					float mileage = durationTime * sportList.get(i).mileage / sportList.get(i).durationTime;
					SportData tempSportData = new SportData();
					tempSportData.type = sportList.get(i).type;
					// Remainders are taken by subtraction, so the in-hour share plus the carried
					// part always add up to the record's original totals despite rounding.
					tempSportData.stepNum = sportList.get(i).stepNum - stepNum;
					tempSportData.caloric = sportList.get(i).caloric - caloric;
					tempSportData.mileage = sportList.get(i).mileage - mileage;
					tempSportData.durationTime = sportList.get(i).durationTime - durationTime;
					tempSportData.startTime = DateUtil.addDate("yyyy-MM-dd HH:mm:ss", keyString, "HH", 1);
					tempSportData.endTime = sportList.get(i).endTime;
					sportList
							.add(tempSportData);
					// Only the in-hour share goes into the existing slot; the carried part is
					// added when the loop reaches the appended record.
					sportData.stepNum = sportData.stepNum + stepNum;
					sportData.caloric = sportData.caloric + caloric;
					sportData.mileage = sportData.mileage + mileage;
					sportData.durationTime = sportData.durationTime + durationTime;
				} else {
					sportData.stepNum = sportData.stepNum + sportList.get(i).stepNum;
					sportData.caloric = sportData.caloric + sportList.get(i).caloric;
					sportData.mileage = sportData.mileage + sportList.get(i).mileage;
					sportData.durationTime = sportData.durationTime + sportList.get(i).durationTime;
				}
			} else {
				List<SportData> sportDataList = new ArrayList<SportData>();
				SportData sportData = new SportData();
				sportData.type = sportList.get(i).type;
				if (endHourString.compareTo(sportList.get(i).endTime) <= 0
						&& (!keyString.substring(11, 13).equals("23") || endHourString.compareTo(sportList.get(i).endTime) >= 0)) {
					long durationTime = DateUtil.betweenDate("yyyy-MM-dd HH:mm:ss", sportList.get(i).startTime, endHourString, "ss");
					sportData.stepNum = (int) (sportList.get(i).stepNum * durationTime / sportList.get(i).durationTime);
					sportData.caloric = durationTime * sportList.get(i).caloric / sportList.get(i).durationTime;
					sportData.mileage = durationTime * sportList.get(i).mileage / sportList.get(i).durationTime;
					sportData.endTime = endHourString;
					sportData.durationTime = durationTime;
					SportData tempSportData = new SportData();
					tempSportData.type = sportList.get(i).type;
					tempSportData.stepNum = sportList.get(i).stepNum - sportData.stepNum;
					tempSportData.caloric = sportList.get(i).caloric - sportData.caloric;
					tempSportData.mileage = sportList.get(i).mileage - sportData.mileage;
					tempSportData.durationTime = sportList.get(i).durationTime - sportData.durationTime;
					tempSportData.startTime = DateUtil.addDate("yyyy-MM-dd HH:mm:ss", keyString, "HH", 1);
					tempSportData.endTime = sportList.get(i).endTime;
					sportList
							.add(tempSportData);
				} else {
					sportData.stepNum = sportList.get(i).stepNum;
					sportData.caloric = sportList.get(i).caloric;
					sportData.mileage = sportList.get(i).mileage;
					sportData.durationTime = sportList.get(i).durationTime;
					// endTime is set only when an hour's slot is first created, to the last second
					// of that hour.
					sportData.endTime = endHourString;
				}
				sportDataList.add(sportData);
				// Pads the hour with an empty slot of the other type, so an hour first created by
				// type 0 or 1 holds exactly two entries in type order. For any other type the list
				// holds a single entry.
				if (sportList.get(i).type == 0) {
					sportData = new SportData();
					sportData.type = 1;
					sportDataList.add(sportData);
				} else if (1 == sportList.get(i).type) {
					sportData = new SportData();
					sportData.type = 0;
					sportDataList.add(0, sportData);
				}
				sportDataMap.put(keyString, sportDataList);
			}
		}
		return sportDataMap;
	}

	/**
	 * 得到步数中最大的一条
	 */
	public static int getMaxStepNum(Map<String, List<SportData>> sportsDayDataMap) {
		// Sums the step counts of every type per hour and returns the largest hourly sum; an empty
		// map gives 0.
		int maxStepNum = 0;
		for (Map.Entry<String, List<SportData>> sportDataList : sportsDayDataMap.entrySet()) {
			int stepNum = 0;
			for (SportData sportData : sportDataList.getValue()) {
				stepNum = stepNum + sportData.stepNum;
			}
			if (maxStepNum < stepNum) {
				maxStepNum = stepNum;
			}
		}
		return maxStepNum;
	}

	/**
	 * 得到最大里程数值
	 */
	public static int getMaxStepMileage(Map<String, List<SportData>> sportsDayDataMap, Context context, int h, int versiom) {
		int maxStepMileage = 0;
		for (Map.Entry<String, List<SportData>> sportDataList : sportsDayDataMap.entrySet()) {
			int stepMileage = 0;
			for (SportData sportData : sportDataList.getValue()) {
				// The running sum is cast to int after each addition, so fractions are dropped per
				// entry. For example, distances 1.6 and 1.6 give (int)1.6 = 1, then (int)(1+1.6) =
				// 2. h and versiom are passed straight through to getDistanceKeepDecimal.
				stepMileage = (int) (stepMileage + CommonMethod.getDistanceKeepDecimal(context, h, sportData.stepNum, sportData.type, versiom));
			}
			if (maxStepMileage < stepMileage) {
				maxStepMileage = stepMileage;
			}
		}
		return maxStepMileage;
	}

	/**
	 * 静息心率
	 */
	public static TreeMap<String, HeartRateData> getRestingHeartRate(Context context, String startTime, String endTime) {
		TreeMap<String, HeartRateData> treeMap = new TreeMap<String, HeartRateData>();

		// All three lists are read for the same startTime to endTime window.
		List<SportData> sportDataList = BraceletSql.getInstance(context).getSportDataByTimeSegment(AppConstants.CUR_USER_ID, startTime,
				endTime);
		List<SleepData> sleepDataList = BraceletSql.getInstance(context).getSleepDataByTimeSegment(AppConstants.CUR_USER_ID, startTime,
				endTime);
		List<HeartRateData> heartRateDataList = BraceletSql.getInstance(context).getHeartRateDataByTimeSegment(AppConstants.CUR_USER_ID,
				startTime, endTime);

		for (HeartRateData heartRate : heartRateDataList) {
			for (SleepData sleep : sleepDataList) {
				// Stops at the first sleep period ending at or after the reading, so it finds the
				// enclosing period only when sleepDataList is in ascending time order. A reading
				// that falls before that period's start is dropped.
				if (heartRate.testTime.compareTo(sleep.endTime) <= 0) {
					if (heartRate.testTime.compareTo(sleep.startTime) >= 0) {
						boolean isRestingHeartRate = true;
						for (SportData sport : sportDataList) {
							// The same first-match scan runs over sport periods: a reading inside
							// the first sport period that ends at or after it is excluded.
							if (heartRate.testTime.compareTo(sport.endTime) <= 0) {
								if (heartRate.testTime.compareTo(sport.startTime) >= 0) {
									isRestingHeartRate = false;
								}
								break;
							}
						}
						if (isRestingHeartRate) {
							// The key is the reading time cut to the minute with ":00" seconds, so
							// a later reading in the same minute replaces an earlier one.
							treeMap.put(heartRate.testTime.substring(0, 16) + ":00", heartRate);
						}
					}
					break;
				}
			}
		}
		return treeMap;
	}

	/**
	 * 静息心率 取每天中位数，时间记为当天0点
	 */
	public static TreeMap<String, HeartRateData> getRestingHeartRateNew(Context context, String startTime, String endTime) {
		// Widens the window to whole days. "24:00:00" sorts after every "23:..." string, so the
		// whole last day falls inside the string range.
		startTime = startTime.substring(0, 10) + " 00:00:00";
		endTime = endTime.substring(0, 10) + " 24:00:00";
		TreeMap<String, HeartRateData> treeMap = new TreeMap<String, HeartRateData>();
		TreeMap<String, List<HeartRateData>> treeMapTemp = new TreeMap<String, List<HeartRateData>>();
		
		List<SportData> sportDataList = BraceletSql.getInstance(context).getSportDataByTimeSegment(AppConstants.CUR_USER_ID, startTime,
				endTime);
		List<SleepData> sleepDataList = BraceletSql.getInstance(context).getSleepDataByTimeSegment(AppConstants.CUR_USER_ID, startTime,
				endTime);
		List<HeartRateData> heartRateDataList = BraceletSql.getInstance(context).getHeartRateDataByTimeSegment(AppConstants.CUR_USER_ID,
				startTime, endTime);

		for (HeartRateData heartRate : heartRateDataList) {
			for (SleepData sleep : sleepDataList) {
				if (heartRate.testTime.compareTo(sleep.endTime) <= 0) {
					if (heartRate.testTime.compareTo(sleep.startTime) >= 0) {
						boolean isRestingHeartRate = true;
						for (SportData sport : sportDataList) {
							if (heartRate.testTime.compareTo(sport.endTime) <= 0) {
								if (heartRate.testTime.compareTo(sport.startTime) >= 0) {
									isRestingHeartRate = false;

								}
								break;
							}
						}
						// Readings whose size is 0 or less are kept out of the median.
						if (isRestingHeartRate && heartRate.size > 0) {
							// Readings are grouped by their "yyyy-MM-dd" prefix.
							if (!treeMapTemp.containsKey(heartRate.testTime.substring(0, 10))) {
								List<HeartRateData> heartRateDatas=new ArrayList<HeartRateData>();
								heartRateDatas.add(heartRate);
								treeMapTemp.put(heartRate.testTime.substring(0, 10), heartRateDatas);
							} else {
								treeMapTemp.get(heartRate.testTime.substring(0, 10)).add(heartRate);
							}
						}
					}
					break;
				}
			}
		}
		
		for (Map.Entry<String, List<HeartRateData>> heartRateDataMap:treeMapTemp.entrySet()) {
			// Sorts a copy of the day's list by size, ascending.
			List<HeartRateData> heartRateDatas=new ArrayList<HeartRateData>(heartRateDataMap.getValue());
			Collections.sort(heartRateDatas, new Comparator<HeartRateData>() {  
			        @Override  
			        public int compare(HeartRateData lhs, HeartRateData rhs) {  
			        	return lhs.size-rhs.size;
			        }  
			    });  
			HeartRateData heartRateData;
			// An odd count takes the middle value: sizes 58, 61, 65 give 61. An even count
			// averages the two middle values with integer division: 60, 62, 64, 70 give (64+62)/2
			// = 63, written into the upper-middle reading.
			if(heartRateDatas.size()%2 != 0){
				heartRateData=heartRateDatas.get(heartRateDatas.size()/2);
				// The chosen reading object itself is changed, not a copy. The same instance held
				// in heartRateDataList now carries the day's 00:00:00 time and, for even counts,
				// the averaged size.
				heartRateData.testTime=heartRateDataMap.getKey()+" 00:00:00";
			}else {
				heartRateData=heartRateDatas.get(heartRateDatas.size()/2);
				heartRateData.size=(heartRateData.size+heartRateDatas.get(heartRateDatas.size()/2-1).size)/2;
				heartRateData.testTime=heartRateDataMap.getKey()+" 00:00:00";
			}
			treeMap.put(heartRateDataMap.getKey()+" 00:00:00", heartRateData);
		}
		return treeMap;
	}
}
