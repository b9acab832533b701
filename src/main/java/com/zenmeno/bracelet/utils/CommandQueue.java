/*
 * Names bracelet commands as string constants and assembles, for each scenario, the ordered list
 * of commands to send. Every get method builds a new LinkedList on each call and the class holds
 * no state, so callers get independent queues whose order is exactly the order of the add calls.
 * Most queues open with QUERY_STATE, and methods taking ifSyncTime append TIME_SYNC last only when
 * it is true. Methods with a type argument compare it only against 0 and 1, so any other value
 * gets the default sequence.
 */
package com.zenmeno.bracelet.utils;

import java.util.LinkedList;

public class CommandQueue {

	/**
	 * 查询电量
	 */
	public final static String QUREY_BATTERY = "qurey_battery";
	/**
	 * 查询当前状态
	 */
	public final static String QUERY_STATE = "query_state";
	/**
	 * 查询版本
	 */
	public final static String QUERY_VERSION = "query_version";
	/**
	 * 查询计步提醒
	 */
	public final static String QUERY_NOTICE = "query_notice";
	/**
	 * The constant values are the identifiers placed in the queues. This one appears in the G1
	 * main-page queue, the type 1 first-connect queue and both sedentary-detail queues.
	 */
	public final static String QUERY_NOTICE_G1 = "query_notice_g1";
	/**
	 * 查询基本信息
	 */
	public final static String BASIC_INFO = "basic_info";
	/**
	 * 查询单位
	 */
	public final static String QUERY_UNIT = "query_unit";
	/**
	 * 查询步长
	 */
	public final static String QUERY_STEP_LENGTH = "query_step_length";
	/**
	 * 同步运动数据
	 */

	public final static String SYNC_SPORTS_DATA = "sync_sports_data";

	/**
	 * 同步睡眠数据
	 */
	public final static String SYNC_SLEEP_DATA = "sync_sleep_data";
	/**
	 * 同步心率数据
	 */
	public final static String SYNC_HEART_RATE_DATA = "sync_heart_rate_data";
	/**
	 * 同步环境数据
	 */
	public final static String SYNC_ENVIRONMENT_DATA = "sync_environment_data";
	/**
	 * 查询主页面数据
	 */
	public final static String QUERY_MAIN_PAGE_DATA = "query_main_page_data";
	/**
	 * Takes the place of QUERY_MAIN_PAGE_DATA in the G1 queues. The step-notice queue and the type
	 * 0 and type 1 unit queues also use it.
	 */
	public final static String QUERY_MAIN_PAGE_DATA_G1 = "query_main_page_data_g1";
	/**
	 * 同步时间戳
	 */
	public final static String TIME_SYNC = "time_sync";
	/**
	 * 设置是否显示生理期
	 */
	public final static String SET_IF_SHOW_FEMALE_MENSTRUAL = "set_if_show_female_menstrual";
	/**
	 * 设置生理期或重要日期
	 */
	public final static String SET_FEMALE_MENSTRUAL_OR_IMPORTANT_DATA_NOTICE = "set_female_menstrual_or_important_data_notice";
	/**
	 * 查询生理期数据
	 */
	public final static String QUERY_FEMALE_MENSTRUAL = "query_female_menstrual";

	/**
	 * 设置计步提醒
	 */
	public final static String SET_NOTICE = "set_notice";
	/**
	 * 设置防丢提醒
	 */
	public final static String SET_NOTICE_LOSE = "set_notice_lose";
	/**
	 * 设置久坐提醒
	 */
	public final static String SET_NOTICE_SEDENTARY = "set_notice_sedentary";
	/**
	 * The query appears in the type 1 first-connect and post-upgrade queues and in the
	 * sedentary-detail query queue; the set command appears only in
	 * getSetSedentaryDetailedCommandQueue.
	 */
	public final static String QUERY_SEDENTARY_DETAILED = "query_sedentary_detailed";
	public final static String SET_SEDENTARY_DETAILED = "set_sedentary_detailed";
	/**
	 * 设置来电提醒
	 */
	public final static String SET_NOTICE_PHONE = "set_notice_phone";
	/**
	 * 查询闹钟信息
	 */
	public final static String QUERY_ALARMCLOCK = "query_alarmclock";
	/**
	 * 查询时间格式
	 */
	public final static String QUERY_TIME_FORMAT = "query_time_format";
	/**
	 * 设置步长
	 */
	public final static String SET_STEP_LENGTH = "set_step_length";
	/**
	 * 设置单位
	 */
	public final static String SET_UNIT = "set_unit";
	/**
	 * G1设置基础代谢
	 */
	public final static String SET_BASIC_METABOLIC = "set_basic_metabolic";
	/**
	 * 查询手环
	 */
	public final static String QUERY_BRACELET = "query_bracelet";
	/**
	 * 设置心率提醒
	 */
	public final static String SET_HEART_RATE_NOTICE = "set_heart_rate_notice";
	/**
	 * 设置心率检测频率
	 */
	public final static String SET_HEART_RATE_MENUSE_FREQ = "set_heart_rate_menuse_freq";
	/**
	 * 查询心率检测频率
	 */
	public final static String QUERY_HEARTRATE_MENUSE_FREQ = "query_heartrate_menuse_freq";
	/**
	 * 查询基础消耗的卡路里
	 */
	public final static String QUERY_BASIC_CALORIE = "query_basic_calorie";
	/**
	 * 设置温度范围
	 */
	public final static String SET_TEMP_RANGE = "set_temp_range";

	/**
	 * 获得首页首次连接的命令队列
	 */
	public LinkedList<String> getMainPageFirstConnectCommandQueue() {
		// State, version, step length, basic info, battery and unit are read before the four data
		// syncs. Main-page data, time sync, the menstrual or important-date notice and the
		// time-format query follow, for 14 commands.
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		commandQueue.add(QUERY_VERSION);
		commandQueue.add(QUERY_STEP_LENGTH);
		commandQueue.add(BASIC_INFO);
		commandQueue.add(QUREY_BATTERY);
		commandQueue.add(QUERY_UNIT);
		commandQueue.add(SYNC_SPORTS_DATA);
		commandQueue.add(SYNC_SLEEP_DATA);
		commandQueue.add(SYNC_HEART_RATE_DATA);
		commandQueue.add(SYNC_ENVIRONMENT_DATA);
		commandQueue.add(QUERY_MAIN_PAGE_DATA);
		commandQueue.add(TIME_SYNC);
		commandQueue.add(SET_FEMALE_MENSTRUAL_OR_IMPORTANT_DATA_NOTICE);
		commandQueue.add(QUERY_TIME_FORMAT);

		return commandQueue;
	}

	/**
	 * Compared with the main-page first-connect queue, this adds QUERY_NOTICE_G1 after the step
	 * length and drops the environment sync and the menstrual notice. It uses
	 * QUERY_MAIN_PAGE_DATA_G1 and queries the bracelet just before the time format, still 14
	 * commands.
	 */
	public LinkedList<String> getMainPageFirstConnectCommandQueueForG1() {
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		commandQueue.add(QUERY_VERSION);
		commandQueue.add(QUERY_STEP_LENGTH);
		commandQueue.add(QUERY_NOTICE_G1);
		commandQueue.add(BASIC_INFO);
		commandQueue.add(QUREY_BATTERY);
		commandQueue.add(QUERY_UNIT);
		commandQueue.add(SYNC_SPORTS_DATA);
		commandQueue.add(SYNC_SLEEP_DATA);
		commandQueue.add(SYNC_HEART_RATE_DATA);
		commandQueue.add(QUERY_MAIN_PAGE_DATA_G1);
		commandQueue.add(TIME_SYNC);
		commandQueue.add(QUERY_BRACELET);
		commandQueue.add(QUERY_TIME_FORMAT);
		return commandQueue;
	}

	/**
	 * Runs the same syncs as the main-page first-connect queue, but reads basic info and unit
	 * before step length and battery. It leaves out QUERY_TIME_FORMAT at the end, giving 13
	 * commands.
	 */
	public LinkedList<String> getSyncDataCommandQueue() {
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		commandQueue.add(QUERY_VERSION);
		commandQueue.add(BASIC_INFO);
		commandQueue.add(QUERY_UNIT);
		commandQueue.add(QUERY_STEP_LENGTH);
		commandQueue.add(QUREY_BATTERY);
		commandQueue.add(SYNC_SPORTS_DATA);
		commandQueue.add(SYNC_SLEEP_DATA);
		commandQueue.add(SYNC_HEART_RATE_DATA);
		commandQueue.add(SYNC_ENVIRONMENT_DATA);
		commandQueue.add(QUERY_MAIN_PAGE_DATA);
		commandQueue.add(TIME_SYNC);
		commandQueue.add(SET_FEMALE_MENSTRUAL_OR_IMPORTANT_DATA_NOTICE);
		return commandQueue;
	}

	/**
	 * Ends at TIME_SYNC, with no environment sync and no menstrual notice, and uses
	 * QUERY_MAIN_PAGE_DATA_G1 for the main page: 11 commands.
	 */
	public LinkedList<String> getSyncDataCommandQueueForG1() {
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		commandQueue.add(QUERY_VERSION);
		commandQueue.add(BASIC_INFO);
		commandQueue.add(QUERY_UNIT);
		commandQueue.add(QUERY_STEP_LENGTH);
		commandQueue.add(QUREY_BATTERY);
		commandQueue.add(SYNC_SPORTS_DATA);
		commandQueue.add(SYNC_SLEEP_DATA);
		commandQueue.add(SYNC_HEART_RATE_DATA);
		commandQueue.add(QUERY_MAIN_PAGE_DATA_G1);
		commandQueue.add(TIME_SYNC);
		return commandQueue;
	}

	/**
	 * 生理期
	 * 
	 * */
	public LinkedList<String> getSetFemaleMenstrualCommandQueue(boolean ifSyncTime) {
		// Always two commands, or three when the time sync is included.
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		commandQueue.add(SET_FEMALE_MENSTRUAL_OR_IMPORTANT_DATA_NOTICE);
		if (ifSyncTime) {
			commandQueue.add(TIME_SYNC);
		}
		return commandQueue;
	}

	/**
	 * Case 0 and default add the same nine commands. Type 1 replaces QUERY_FEMALE_MENSTRUAL with
	 * QUERY_NOTICE_G1, placed right after QUERY_NOTICE, and appends the alarm-clock and
	 * sedentary-detail queries after the time format, for 11.
	 */
	public LinkedList<String> getFirstConnectCommandQueue(int braceletType) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		switch (braceletType) {
		case 0:
			commandQueue.add(QUERY_STATE);
			commandQueue.add(BASIC_INFO);
			commandQueue.add(QUERY_VERSION);
			commandQueue.add(QUERY_UNIT);
			commandQueue.add(QUERY_NOTICE);
			commandQueue.add(QUERY_STEP_LENGTH);
			commandQueue.add(QUERY_FEMALE_MENSTRUAL);
			commandQueue.add(TIME_SYNC);
			commandQueue.add(QUERY_TIME_FORMAT);
			break;
		case 1:
			commandQueue.add(QUERY_STATE);
			commandQueue.add(BASIC_INFO);
			commandQueue.add(QUERY_VERSION);
			commandQueue.add(QUERY_UNIT);
			commandQueue.add(QUERY_NOTICE);
			commandQueue.add(QUERY_NOTICE_G1);
			commandQueue.add(QUERY_STEP_LENGTH);
			commandQueue.add(TIME_SYNC);
			commandQueue.add(QUERY_TIME_FORMAT);
			commandQueue.add(QUERY_ALARMCLOCK);
			commandQueue.add(QUERY_SEDENTARY_DETAILED);
			break;
		default:
			commandQueue.add(QUERY_STATE);
			commandQueue.add(BASIC_INFO);
			commandQueue.add(QUERY_VERSION);
			commandQueue.add(QUERY_UNIT);
			commandQueue.add(QUERY_NOTICE);
			commandQueue.add(QUERY_STEP_LENGTH);
			commandQueue.add(QUERY_FEMALE_MENSTRUAL);
			commandQueue.add(TIME_SYNC);
			commandQueue.add(QUERY_TIME_FORMAT);
			break;
		}
		return commandQueue;
	}

	/**
	 * Six shared queries come first. Type 0 then inserts the menstrual notice before TIME_SYNC,
	 * and type 1 appends four queries after it. So type 0 gives 8 commands, type 1 gives 11, and
	 * type 2 gives 7.
	 */
	public LinkedList<String> getAfterFirmwareUpgradeCommandQueue(int type) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		commandQueue.add(BASIC_INFO);
		commandQueue.add(QUERY_VERSION);
		commandQueue.add(QUERY_UNIT);
		commandQueue.add(QUERY_NOTICE);
		commandQueue.add(QUERY_STEP_LENGTH);
		if (type == 0) {
			commandQueue.add(SET_FEMALE_MENSTRUAL_OR_IMPORTANT_DATA_NOTICE);
		}
		commandQueue.add(TIME_SYNC);
		if (type == 1) {
			commandQueue.add(QUERY_TIME_FORMAT);
			commandQueue.add(QUERY_ALARMCLOCK);
			commandQueue.add(QUERY_SEDENTARY_DETAILED);
			commandQueue.add(QUERY_HEARTRATE_MENUSE_FREQ);

		}

		return commandQueue;
	}

	/**
	 * 设置计步提醒
	 */
	public LinkedList<String> getSetNoticeStepCommandQueue(boolean ifSyncTime, int braceletType) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		// Only type 1 starts with a state query. Every type then sets the notice and step length
		// and reads QUERY_MAIN_PAGE_DATA_G1.
		if (braceletType == 1) {
			commandQueue.add(QUERY_STATE);
		}
		commandQueue.add(SET_NOTICE);
		commandQueue.add(SET_STEP_LENGTH);
		commandQueue.add(QUERY_MAIN_PAGE_DATA_G1);
		if (ifSyncTime) {
			commandQueue.add(TIME_SYNC);
		}
		return commandQueue;
	}

	/**
	 * 设置单位
	 */
	public LinkedList<String> getSetUnitCommandQueue(boolean ifSyncTime, int braceletType) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		// All three branches start with state and unit. Case 0 queues both main-page queries and
		// the temperature range. Type 1 uses only the G1 main-page query and sets no temperature
		// range. Default uses QUERY_MAIN_PAGE_DATA plus the temperature range.
		switch (braceletType) {
		case 0:
			commandQueue.add(QUERY_STATE);
			commandQueue.add(SET_UNIT);
			commandQueue.add(QUERY_MAIN_PAGE_DATA);
			commandQueue.add(QUERY_MAIN_PAGE_DATA_G1);
			commandQueue.add(SET_TEMP_RANGE);
			if (ifSyncTime) {
				commandQueue.add(TIME_SYNC);
			}
			break;
		case 1:
			commandQueue.add(QUERY_STATE);
			commandQueue.add(SET_UNIT);
			commandQueue.add(QUERY_MAIN_PAGE_DATA_G1);
			if (ifSyncTime) {
				commandQueue.add(TIME_SYNC);
			}
			break;
		default:
			commandQueue.add(QUERY_STATE);
			commandQueue.add(SET_UNIT);
			commandQueue.add(QUERY_MAIN_PAGE_DATA);
			commandQueue.add(SET_TEMP_RANGE);
			if (ifSyncTime) {
				commandQueue.add(TIME_SYNC);
			}
			break;
		}

		return commandQueue;
	}

	/**
	 * 设置心率提醒
	 */
	public LinkedList<String> getSetHeartRateNoticeCommandQueue(boolean ifSyncTime,
			int firmwareVersion, int braceletType) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		if (braceletType == 1) {
			commandQueue.add(QUERY_STATE);
		}
		// The frequency is set before the notice only for type 1 with firmwareVersion strictly
		// above 100001; exactly 100001 does not qualify.
		if (braceletType == 1 && firmwareVersion > 100001) {
			commandQueue.add(SET_HEART_RATE_MENUSE_FREQ);
		}
		commandQueue.add(SET_HEART_RATE_NOTICE);
		if (ifSyncTime) {
			commandQueue.add(TIME_SYNC);
		}
		return commandQueue;
	}

	/**
	 * 设置心率测量频率
	 */
	public LinkedList<String> getSetHeartRateMenuseFreqCommandQueue(boolean ifSyncTime,
			int type) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		// Only type 1 gets the leading state query; other values start directly with the set
		// command.
		if (type == 1) {
			commandQueue.add(QUERY_STATE);
		}
		commandQueue.add(SET_HEART_RATE_MENUSE_FREQ);
		if (ifSyncTime) {
			commandQueue.add(TIME_SYNC);
		}
		return commandQueue;
	}

	/**
	 * 设置温度范围
	 */
	public LinkedList<String> getSetTempRangeCommandQueue(boolean ifSyncTime, int type) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		// Same type 1 rule for the leading state query as the heart-rate frequency queue.
		if (type == 1) {
			commandQueue.add(QUERY_STATE);
		}
		commandQueue.add(SET_TEMP_RANGE);
		if (ifSyncTime) {
			commandQueue.add(TIME_SYNC);
		}
		return commandQueue;
	}

	/**
	 * 设置来电提醒
	 */
	public LinkedList<String> getSetPhoneCommandQueue(boolean ifSyncTime) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		commandQueue.add(SET_NOTICE_PHONE);
		if (ifSyncTime) {
			commandQueue.add(TIME_SYNC);
		}
		return commandQueue;
	}

	/**
	 * 设置防丢提醒
	 */
	public LinkedList<String> getSetLoseCommandQueue(boolean ifSyncTime) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		commandQueue.add(SET_NOTICE_LOSE);
		if (ifSyncTime) {
			commandQueue.add(TIME_SYNC);
		}
		return commandQueue;
	}

	/**
	 * Same shape as the phone and anti-lose queues: state query, one set command, then the
	 * optional time sync.
	 */
	public LinkedList<String> getSetSedentaryCommandQueue(boolean ifSyncTime) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		commandQueue.add(SET_NOTICE_SEDENTARY);
		if (ifSyncTime) {
			commandQueue.add(TIME_SYNC);
		}
		return commandQueue;
	}

	/**
	 * The alarm-clock read is wrapped in the same state query and optional time sync.
	 */
	public LinkedList<String> getQueryAlarmClockCommandQueue(boolean ifSyncTime) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		commandQueue.add(QUERY_ALARMCLOCK);
		if (ifSyncTime) {
			commandQueue.add(TIME_SYNC);
		}
		return commandQueue;
	}

	/**
	 * Reads QUERY_NOTICE_G1 before the sedentary details, three or four commands in all.
	 */
	public LinkedList<String> getQuerySedentaryDetailedCommandQueue(boolean ifSyncTime) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		commandQueue.add(QUERY_NOTICE_G1);
		commandQueue.add(QUERY_SEDENTARY_DETAILED);
		if (ifSyncTime) {
			commandQueue.add(TIME_SYNC);
		}
		return commandQueue;
	}

	/**
	 * ifChange puts SET_NOTICE_SEDENTARY ahead of the detailed setting, and QUERY_NOTICE_G1 is
	 * queued after the set commands. With both flags true this gives five commands: state,
	 * sedentary notice, sedentary detail, notice G1, time sync.
	 */
	public LinkedList<String> getSetSedentaryDetailedCommandQueue(boolean ifSyncTime,
			boolean ifChange) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		if (ifChange) {
			commandQueue.add(SET_NOTICE_SEDENTARY);
		}
		commandQueue.add(SET_SEDENTARY_DETAILED);
		commandQueue.add(QUERY_NOTICE_G1);
		if (ifSyncTime) {
			commandQueue.add(TIME_SYNC);
		}

		return commandQueue;
	}

	/**
	 * 设置 基础代谢
	 */
	public LinkedList<String> getSetBasicMetabolicCommandQueue(boolean ifSyncTime, int type) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		// Type 1 alone gets the leading state query before the metabolic setting.
		if (type == 1) {
			commandQueue.add(QUERY_STATE);
		}
		commandQueue.add(SET_BASIC_METABOLIC);
		if (ifSyncTime) {
			commandQueue.add(TIME_SYNC);
		}
		return commandQueue;
	}

	/**
	 * State query, the show-menstrual flag, then the optional time sync.
	 */
	public LinkedList<String> getSetIfShowFemaleMenstrualCommandQueue(boolean ifSyncTime) {
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		commandQueue.add(SET_IF_SHOW_FEMALE_MENSTRUAL);
		if (ifSyncTime) {
			commandQueue.add(TIME_SYNC);
		}
		return commandQueue;
	}

	/**
	 * Takes no flags and never adds the time sync: state, battery and version, in that order.
	 */
	public LinkedList<String> getBatteryCommandQueue() {
		LinkedList<String> commandQueue = new LinkedList<String>();
		commandQueue.add(QUERY_STATE);
		commandQueue.add(QUREY_BATTERY);
		commandQueue.add(QUERY_VERSION);
		return commandQueue;
	}

}
