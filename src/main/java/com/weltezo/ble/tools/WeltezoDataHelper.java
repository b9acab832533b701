/*
 * Validates raw frames received from the bracelet over BLE and turns each one into an Android
 * broadcast. handleReceiveData checks the 0xAA 0x55 header, the minimum size and a byte checksum.
 * handleCorrectData then wraps the bytes in WeltezoProtocal and dispatches on the command byte,
 * reading the frame-number byte as a status code and putting parsed results into intent extras.
 * Sports, sleep, heart-rate and environment records arrive as a multi-frame transfer: a length
 * frame resets a shared list, counter and expected frame number, data frames are sequence-checked
 * and appended, and an end frame compares the record count with the announced length before
 * broadcasting the list. That transfer state lives in the single shared instance, so the frames of
 * one transfer must be fed in order.
 */
package com.weltezo.ble.tools;

import android.content.Context;
import android.content.Intent;

import com.weltezo.ble.entity.AlarmClock;
import com.weltezo.ble.entity.Bracelet;
import com.weltezo.ble.entity.Environment;
import com.weltezo.ble.entity.HeartRate;
import com.weltezo.ble.entity.WeltezoProtocal;
import com.weltezo.ble.entity.MainPageData;
import com.weltezo.ble.entity.NoticeThresHold;
import com.weltezo.ble.entity.NoticeThresHoldG1;
import com.weltezo.ble.entity.Sedentary;
import com.weltezo.ble.entity.SerializableMap;
import com.weltezo.ble.entity.Sleep;
import com.weltezo.ble.entity.Sports;
import com.weltezo.ble.service.BLEService;
import com.zenmeno.bracelet.utils.ShowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据协议助手
 */
public class WeltezoDataHelper {
	/**
	 * Command bytes and frame-number status bytes share this table. Some values coincide (0xC1,
	 * 0xB1); in each pair one constant is compared with the command byte and the other with the
	 * frame number, so they do not clash.
	 */
	public final static byte CONNECT_BLANK = (byte) 0xBA; //蓝牙通信校验
	
	public final static byte BRACELET_TYPE = (byte) 0x94; //手环类型
	
	public final static byte SYNC_TIME = (byte) 0xCA; //同步时间
	
	public final static byte HEART_BEAT = (byte) 0xBF; //心跳

	public final static byte QUERY_BATTERY = (byte) 0xC9; //查询电量
	
	public final static byte QUERY_VERSION = (byte) 0xA4; //查询版本
	
	public final static byte REQUEST_FIRMWARE_UPGRADE = (byte) 0xC6; //请求固件升级
	
	/**
	 * Frame number of the opening frame of a sync transfer. Tool.bytesToInt turns its payload into
	 * the total record bytes to expect.
	 */
	public final static byte RECEIVE_RESPONSE_DATA_LENGTH = (byte) 0xF9; //响应数据长度
	
	public final static byte RECEIVE_FIRMWARE_UPGRADE_LENGTH = (byte) 0xE1; //固件升级长度
	
	public final static byte START_FIRMWARE_UPGRADE = (byte) 0xA1; //开始升级固件
	
	/**
	 * Uses the same byte as the system-restart command case (0x00) in handleCorrectData, but it is
	 * only matched as a frame number under START_FIRMWARE_UPGRADE.
	 */
	public final static byte RECEIVE_FIRMWARE_UPGRADE_FRAME_ERROR = (byte) 0x00; //固件升级数据帧错误
	
	public final static byte QUERY_WELTEZO_STATE = (byte) 0xA2; //查询手环状态
		
	public final static byte REFUSE_FIRMWARE_UPGRADE_LOW_POWER = (byte) 0xC1; //电池电量过低，拒绝升级固件
	
	/**
	 * Frame number that signals success. Most command handlers check for it before reading a
	 * payload or reporting true.
	 */
	public final static byte RECEIVE_CORRECT = (byte) 0xD1; //接收数据正确
		
	/**
	 * Frame number of the closing frame of a sync transfer; it triggers the record-count check in
	 * checkDataCount.
	 */
	public final static byte RECEIVE_DATA_END = (byte) 0xB9; //接收数据结束
	
	public final static byte RECEIVE_FIRMWARE_UPGRADE_SUCCESS = (byte) 0xB1; //升级结束
	
	public final static byte TRANSFER_WELTEZO_TO_USE_MODE = (byte) 0xAD; //转换手环为使用模式
	
	public final static byte SPORTS = (byte) 0xC1; //运动
		
	public final static byte SLEEP = (byte) 0xC2; //睡眠
	
	public final static byte HEART_RATE = (byte) 0xCC; //心率
	
	public final static byte ENVIRONMENT = (byte) 0xC5; //环境
	
	public final static byte ENVIRONMENT_SHOW_TYPE = (byte) 0xB8; //环境展示方式
	
	public final static byte ENVIRONMENT_SHOW_TYPE_QUERY = (byte) 0x01; //查询
	
	public final static byte ENVIRONMENT_SHOW_TYPE_SET = (byte) 0x02; //设置
	
	public final static byte MAIN_PAGE_DATA = (byte) 0xB7; //主页面数据
	
	public final static byte MAIN_PAGE_DATA_G1 = (byte) 0xBE; //G1主页面数据
	
	public final static byte BASIC_INFO = (byte) 0xB2; //基本信息
	
	public final static byte BASIC_INFO_QUERY = (byte) 0x01; //查询
	
	public final static byte BASIC_INFO_SET = (byte) 0x02; //设置
	
	public final static byte UNIT = (byte) 0xB3; //单位
	
	public final static byte UNIT_QUERY = (byte) 0x01; //查询
	
	public final static byte UNIT_SET = (byte) 0x02; //设置
	
	public final static byte GENERATE_PIN_WORD = (byte) 0xB4; //生成PIN码
	
	public final static byte VERIFY_PIN_WORD = (byte) 0xB5; //验证PIN码
	
	public final static byte FEMALE_MENSTRUAL_OR_IMPORTANT_DATA = (byte) 0xB1; //女性经期
	
	public final static byte FEMALE_MENSTRUAL_QUERY = (byte) 0x01; //查询
	
	public final static byte FEMALE_MENSTRUAL_SET = (byte) 0x02; //设置
	
	public final static byte BASIC_METABOLIC = (byte) 0x93; //基础代谢
	
	public final static byte BASIC_METABOLIC_QUERY = (byte) 0x01; //查询
	
	public final static byte BASIC_METABOLIC_SET = (byte) 0x02; //设置
	
	public final static byte STEP_LENGTH = (byte) 0x91; //步长
	
	public final static int FEMALE_MENSTRUAL_STATE_ON = 1; //经期开启
	
	public final static int FEMALE_MENSTRUAL_STATE_OFF = 2; //经期关闭
	
	public final static byte IMPORTANT_DATA_SET = (byte) 2;
	
	public final static int IMPORTANT_DATA_ON = 3; //重要信息开启
	
	public final static byte STEP_LENGTH_QUERY = (byte) 0x01; //查询
	
	public final static byte STEP_LENGTH_SET = (byte) 0x02; //设置
	
	public final static byte HEARTRATE_MENUSE_FREQ = (byte) 0x9B; //心率测量
	
	public final static byte INCOMING_PHONE_NOTICE = (byte) 0x97; //来电提醒
	
	public final static byte TIME_FORMAT = (byte) 0x99; //时间格式
	
	public final static byte SEDENTARY = (byte) 0x9A; /* 久坐 */
	
	public final static byte NOTICE = (byte) 0x92; //通知
	
	public final static byte NOTICE_G1 = (byte) 0x95; /*通知G1*/
	
	public final static byte NOTICE_QUERY = (byte) 0x01; //查询
	
	public final static byte NOTICE_SET = (byte) 0x02; //设置
	
	public final static byte ALARM_CLOCK_G1 = (byte) 0x98; /*闹钟G1*/
		
	/**
	 * Command bytes handled by the multi-frame sync path at the end of handleCorrectData;
	 * ifSyncData looks a command up here.
	 */
	private final static byte[] syncDatas = { SPORTS, SLEEP, HEART_RATE, ENVIRONMENT }; 
		
	/**
	 * Broadcast actions kept as named constants. Other replies use literal action strings written
	 * inline in handleCorrectData.
	 */
	public final static String ACTION_RECEIVE_DATA_LENGTH = "com.zenmeno.ble.action_receive_data_length";
	public final static String ACTION_DATA_CHECK_ERROR = "com.zenmeno.ble.action_data_check_error";
	public final static String ACTION_RECEIVE_SYNC_DATA_LENGTH_ERROR = "com.zenmeno.ble.action_receive_sync_data_length_error";
	public final static String ACTION_RECEIVE_SYNC_DATA_CORRECT = "com.zenmeno.ble.action_receive_sync_data_correct";
	public final static String ACTION_RECEIVE_SYNC_DATA_END = "com.zenmeno.ble.action_receive_sync_data_end";
	public final static String ACTION_RECEIVE_HEART_BEAT = "com.zenmeno.ble.action_receive_heart_beat";
	public final static String ACTION_RECEIVE_DATA_LENGTH_ERROR = "com.zenmeno.ble.action_receive_data_length_error";
	public final static String ACTION_RECEIVE_FRAME_CHECK_ERROR = "com.zenmeno.ble.action_receive_frame_check_error";
	public final static String ACTION_RECEIVE_UPGRADE_FIRMWARE_LENGTH = "com.zenmeno.ble.action_receive_upgrade_firmware_length";
	public final static String ACTION_RECEIVE_UPGRADE_FIRMWARE_CORRECT = "com.zenmeno.ble.action_receive_upgrade_firmware_correct";
	public final static String ACTION_RECEIVE_UPGRADE_FIRMWARE_ERROR_FRAME_ERROR = "com.zenmeno.ble.action_receive_upgrade_firmware_error_frame_error";
	public final static String ACTION_RECEIVE_START_UPGRADE_FIRMWARE = "com.zenmeno.ble.action_receive_start_upgrade_firmware";
	public final static String ACTION_RECEIVE_REFUSE_TO_UPGRADE_LOW_POWER = "com.zenmeno.ble.action_receive_refuse_to_upgrade_low_power";
	public final static String ACTION_UPGRADE_FIRMWARE_SUCCESS = "com.zenmeno.ble.action_upgrade_firmware_success";
	public static final String ACTION_RECEIVE_REQUEST_UPGRADE_SUCCESS = "com.zenmeno.ble.action_receive_request_upgrade_success";
	/**
	 * Extra key that carries the parsed result of most replies. Depending on the command it holds
	 * a Boolean, int, String, int[], SerializableMap or entity.
	 */
	public final static String DATA_AFTER_ANALYZE = "data_after_analyze";
	public final static String DATA_LIST_DETAIL = "data_list_detail";
	/**
	 * Keys inside the SerializableMap sent for a female menstrual query, filled from payload bytes
	 * 0, 1 and 2 respectively.
	 */
	public final static String FEMALE_MENSTRUAL_TYPE = "female_menstrual_type";
	public final static String FEMALE_MENSTRUAL_CYCLE = "female_menstrual_cycle";
	public static final String FEMALE_MENSTRUAL_NEXT_DAY = "female_menstrual_next_day";

	
	private static final String TAG = WeltezoDataHelper.class.getSimpleName();
		
	/**
	 * Singleton created lazily by getInstance; all of the sync-transfer fields below belong to it.
	 */
	private static WeltezoDataHelper helper = null;
		
	/**
	 * Records collected for the sync transfer in progress, one list per sync command. A list is
	 * replaced with a new empty one when that command's length frame arrives, and is attached to
	 * the end-frame broadcast.
	 */
	private ArrayList<Sports> mSportsData;
	private ArrayList<Sleep> mSleepData;
	private ArrayList<HeartRate> mHeartRateData;
	private ArrayList<Environment> mEnvironmentData;
	
	/**
	 * Frame number last accepted in the current transfer. The length frame sets it to 0x09, so the
	 * first data frame must be 0x19.
	 */
	private byte tempFrameNo = 0x00; 
	/**
	 * Total record bytes announced by the last length frame. checkDataCount compares it with
	 * dataCount times the record size.
	 */
	private int dataLength = 0;
	/**
	 * Number of data frames counted since the last length frame; a repeated frame number leaves it
	 * unchanged.
	 */
	private int dataCount = 0;
	/**
	 * Context used to send every broadcast; it is the one passed to the first getInstance call.
	 */
	private Context mContext = null;
	
	private WeltezoDataHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * 
	 * @param context 上下文
	 * @return 数据助手
	 */
	public static WeltezoDataHelper getInstance(Context context) {
		// Not synchronized. The context given on the first call is kept, and contexts passed on
		// later calls are ignored.
		if (helper == null) {
			helper = new WeltezoDataHelper(context);
		}
		
		return helper;
	}
	
	/**
	 * 
	 * @param data 处理数据
	 * @return 数据校验结果
	 */
	public boolean handleReceiveData(byte[] data) {
		boolean success = false;
		
		// A null frame is reported with the same check-error action as a bad header or a checksum
		// failure.
		if(data == null) {
			handleIncorrectData();
		} else if(data.length < 6) {
			// Frames shorter than six bytes get their own length-error action instead of the
			// check-error one. This also guarantees that data[2] exists when comfirmDataCheckDigit
			// reads it.
			ShowLog.w(TAG, "data length incorrect,drop it");
			Intent intent = new Intent();
			intent.setAction(ACTION_RECEIVE_DATA_LENGTH_ERROR);
			mContext.sendBroadcast(intent,"android.permission.BLUETOOTH");
		} else {
			// The header must be 0xAA 0x55; only then is the checksum tested. Only a frame that
			// passes both checks is parsed and returned as true.
			if(data[0] == (byte)0xAA && data[1] == 0x55) {			
				success = comfirmDataCheckDigit(data);	
				ShowLog.i(TAG, "data check " + success);
				if (success) {
					handleCorrectData(data);
				} else {
					handleIncorrectData();	
				}
			} else {
				ShowLog.w(TAG, "data head incorrect, drop it");
				handleIncorrectData();
			}
		}
		
		return success;
	}


	/**
	 * 
	 * @param data 待校验数据
	 * @return 数据校验结果
	 */
	private boolean comfirmDataCheckDigit(byte[] data) {
		boolean valid = false;

		// Example: a length byte of 3 gives totalLength 7, so the check byte is data[6] and the
		// sum covers data[2] through data[5].
		byte length = data[2];
		// 帧头、长度和校验位共4字节
		byte totalLength = (byte) (length + 4);	
		// length + 4 is held in a byte, so totals above 127 wrap negative. Adding 128 brings them
		// back into 0..127; for example 130 wraps to -126 and becomes 2.
		if (totalLength < 0) {
			ShowLog.d(TAG, "totalLength < 0  :" + totalLength);
			totalLength = (byte) (totalLength + 128);
			ShowLog.d(TAG, "totalLength + 128:" + totalLength);
		}
			
		// A zero total, or a frame shorter than the announced size, fails without reading any
		// further bytes.
		if(totalLength > 0 && data.length >= totalLength) {
			byte check = data[totalLength-1];
			byte checktmp = data[2];
			// The checksum is the byte-wrapping sum of the length byte and every byte after it up
			// to the check byte. For example, 0x02 + 0x10 + 0xF5 = 0x107, which is kept as 0x07.
			for(int i=3; i<totalLength-1; i++) {
				checktmp += data[i];
			}
			
			if(check==checktmp) {
				valid = true;
			}
		}
		
		return valid;
	}
	
	/**
	 * 
	 * @param data 处理正确的数据
	 */
	private void handleCorrectData(byte[] data) {
		boolean haveError = false;
		
		// WeltezoProtocal splits the checked frame into command, frame number and payload. A null
		// payload marks a reply with no data, which several cases below read as a set
		// acknowledgement rather than a query answer.
		WeltezoProtocal protocal = new WeltezoProtocal(data);
		
		Intent intent = new Intent();
		// The intent starts without an action, and each case sets one only for the replies it
		// recognises. Sync commands have no case here; the block after this switch handles them.
		switch(protocal.getCommand()) {
		case CONNECT_BLANK: //蓝牙通信校验
			boolean setConnectBlankresult = false;
			// The frame number doubles as the status: only RECEIVE_CORRECT is reported as true.
			if(protocal.getFrameNo() == RECEIVE_CORRECT){
				setConnectBlankresult = true;
			}
			intent.setAction("com.zenmeno.ble.action_receive_set_connect_blank");
			intent.putExtra(DATA_AFTER_ANALYZE, setConnectBlankresult);	
			break;
		case BRACELET_TYPE://手环类型
			// A non-null payload is parsed into a Bracelet; otherwise only the flag true is added.
			if (protocal.getFrameNo() == RECEIVE_CORRECT && protocal.getDatas() != null) {
				intent.setAction("com.zenmeno.ble.action_receive_bracelet_type");
				Bracelet bracelet = WeltezoDataAnalyzeHelper.analyzeBraceletData(protocal.getDatas());
				intent.putExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE, bracelet);
			} else {
				intent.putExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE, true);
			}
			break;
		case SYNC_TIME://同步时间
			boolean result = false;
			intent.setAction("com.zenmeno.ble.action_receive_sync_time");
			if (protocal.getFrameNo() == RECEIVE_CORRECT) {
				result = true;
			}
			intent.putExtra(DATA_AFTER_ANALYZE, result);	
			break;
		// A successful request and a low-battery refusal each get their own action.
		case REQUEST_FIRMWARE_UPGRADE:
			if (protocal.getFrameNo() == RECEIVE_CORRECT) {
				ShowLog.i(TAG, "system restart");
				intent.setAction(ACTION_RECEIVE_REQUEST_UPGRADE_SUCCESS);
			} else if(protocal.getFrameNo() == REFUSE_FIRMWARE_UPGRADE_LOW_POWER) {
				intent.setAction(ACTION_RECEIVE_REFUSE_TO_UPGRADE_LOW_POWER);
				ShowLog.i(TAG, "refuse to upgrade, low power");
			}
			break;
		case START_FIRMWARE_UPGRADE:
			// Each of the four recognised frame numbers maps to its own upgrade action; any other
			// frame number sets none.
			switch (protocal.getFrameNo()) {
			case RECEIVE_FIRMWARE_UPGRADE_FRAME_ERROR:
				ShowLog.w(TAG, "upgrade frame error");
				intent.setAction(ACTION_RECEIVE_UPGRADE_FIRMWARE_ERROR_FRAME_ERROR);
				break;
			case RECEIVE_CORRECT:
				intent.setAction(ACTION_RECEIVE_UPGRADE_FIRMWARE_CORRECT);
				break;
			case RECEIVE_FIRMWARE_UPGRADE_LENGTH:
				intent.setAction(ACTION_RECEIVE_UPGRADE_FIRMWARE_LENGTH);
				break;
			case RECEIVE_FIRMWARE_UPGRADE_SUCCESS:	
				ShowLog.i(TAG, "upgrade firmware success");
				intent.setAction(ACTION_UPGRADE_FIRMWARE_SUCCESS);
				break;
			default: 
				break;
			}	
			break;
		case HEART_BEAT://心跳
			intent.setAction(ACTION_RECEIVE_HEART_BEAT);
			break;
		case QUERY_BATTERY://查询电量		
			// Needs at least two payload bytes, level first and state second. Both are widened by
			// Tool.toInt and sent in a SerializableMap under battery_level and battery_state.
			if (hasDatas(protocal, 2)) {
				intent.setAction("com.zenmeno.ble.action_receive_query_battery");
				byte batteryLevel = protocal.getDatas()[0];
				byte batteryState = protocal.getDatas()[1];
				int level = Tool.toInt(batteryLevel);
				int state = Tool.toInt(batteryState);
				Map<String, Object> batteryMap = new HashMap<String, Object>();
				batteryMap.put("battery_level", level);
				batteryMap.put("battery_state", state);
				SerializableMap serializebleMap = new SerializableMap(batteryMap);
				intent.putExtra(DATA_AFTER_ANALYZE, serializebleMap);
				ShowLog.i(TAG, "battery level is " + batteryLevel);		
			}
			break;
		case QUERY_WELTEZO_STATE://查询手环数据同步状态
			intent.setAction("com.zenmeno.ble.action_receive_query_weltezo_state");
			if (hasDatas(protocal, 1)) {
				// A state byte of 0x01 is reported as false and 0x02 as true; any other state byte
				// adds no extra.
				switch (protocal.getDatas()[0]) {
				case 0x01:
					intent.putExtra(DATA_AFTER_ANALYZE, false);	
					break;
				case 0x02:
					intent.putExtra(DATA_AFTER_ANALYZE, true);	
					break;
				}
			}
			break;
		case QUERY_VERSION://查询手环固件版本
			// Only the first ten payload bytes are copied and rendered by
			// Tool.versionBytesToHexString; a shorter payload is dropped.
			if (hasDatas(protocal, 10)) {
				intent.setAction("com.zenmeno.ble.action_receive_query_version");
				byte[] versonByte = new byte[10];
				versonByte[0] = protocal.getDatas()[0];
				versonByte[1] = protocal.getDatas()[1];
				versonByte[2] = protocal.getDatas()[2];
				versonByte[3] = protocal.getDatas()[3];
				versonByte[4] = protocal.getDatas()[4];
				versonByte[5] = protocal.getDatas()[5];
				versonByte[6] = protocal.getDatas()[6];
				versonByte[7] = protocal.getDatas()[7];
				versonByte[8] = protocal.getDatas()[8];
				versonByte[9] = protocal.getDatas()[9];
				
				String versionString = Tool.versionBytesToHexString(versonByte);
				intent.putExtra(DATA_AFTER_ANALYZE, versionString);	
				ShowLog.i(TAG, "weltezo firmware version is " + versionString);			
			}
			break;
		case TRANSFER_WELTEZO_TO_USE_MODE://转换到使用模式
			intent.setAction("com.zenmeno.ble.action_receive_transfer_weltezo_to_use_mode");
			boolean success = false;
			if(protocal.getFrameNo() == RECEIVE_CORRECT){
				success = true;
			}
			intent.putExtra(DATA_AFTER_ANALYZE, success);	
			break;
		case ENVIRONMENT_SHOW_TYPE://环境展示方式
			// A RECEIVE_CORRECT reply with a payload is a query answer, and one with a null
			// payload acknowledges a set. The two share a command but get different actions.
			if (protocal.getFrameNo() == RECEIVE_CORRECT && hasDatas(protocal, 1)) { //查询
				intent.setAction("com.zenmeno.ble.action_receive_query_environment_show_type");	
				// The (int) cast keeps the byte's sign, so values from 0x80 upward arrive
				// negative.
				int environmentType = (int) protocal.getDatas()[0];
				intent.putExtra(DATA_AFTER_ANALYZE, environmentType);
			} else if (protocal.getFrameNo() == RECEIVE_CORRECT && protocal.getDatas() == null) { //设置
				intent.setAction("com.zenmeno.ble.action_receive_set_environment_show_type");
				intent.putExtra(DATA_AFTER_ANALYZE, true);
			}
			break;
		case MAIN_PAGE_DATA: //主页面数据
			if (protocal.getFrameNo() == RECEIVE_CORRECT && protocal.getDatas() != null) {
				intent.setAction("com.zenmeno.ble.action_receive_main_page_data");	
				MainPageData mainPageData = WeltezoDataAnalyzeHelper.analyzeMainPageData(protocal.getDatas());
				intent.putExtra(DATA_AFTER_ANALYZE, mainPageData);
			} else {
				ShowLog.i(TAG, "主页数据校验失败");
			}
			break;
		case MAIN_PAGE_DATA_G1: //G1主页面数据
			if (protocal.getFrameNo() == RECEIVE_CORRECT && protocal.getDatas() != null) {
				intent.setAction("com.zenmeno.ble.action_receive_main_page_data_g1");	
				MainPageData mainPageData = WeltezoDataAnalyzeHelper.analyzeMainPageG1Data(protocal.getDatas());
				intent.putExtra(DATA_AFTER_ANALYZE, mainPageData);
			} else {
				ShowLog.i(TAG, "主页数据校验失败");
			}
			break;
		case BASIC_INFO://基本信息
			// A payload that is non-null but empty matches neither branch and adds nothing.
			if (protocal.getFrameNo() == RECEIVE_CORRECT && protocal.getDatas() != null) {
				if (protocal.getDatas().length > 0) { // 查询
					intent.setAction("com.zenmeno.ble.action_receive_query_basic_info");	
					byte[] basicInfo = protocal.getDatas();
					int[] basicInfoInt = new int[basicInfo.length];
					for (int i = 0; i < basicInfo.length; i++) {
						// Tool renders each byte as hex and the text is parsed back in base 16,
						// giving one int per byte of basic info.
						basicInfoInt[i] = Integer.parseInt(Tool.byteToHexString(basicInfo[i]), 16);
					}
					intent.putExtra(DATA_AFTER_ANALYZE, basicInfoInt);
				} 
			} else if (protocal.getFrameNo() == RECEIVE_CORRECT && protocal.getDatas() == null) {//设置
				intent.setAction("com.zenmeno.ble.action_receive_set_basic_info");
				intent.putExtra(DATA_AFTER_ANALYZE, true);
			}
			
			break;
		case UNIT: //单位
			if (protocal.getFrameNo() == RECEIVE_CORRECT && hasDatas(protocal, 1)) { //查询
				intent.setAction("com.zenmeno.ble.action_receive_query_unit");	
				int unit = (int) protocal.getDatas()[0];
				intent.putExtra(DATA_AFTER_ANALYZE, unit);
			} else if (protocal.getFrameNo() == RECEIVE_CORRECT && protocal.getDatas() == null) { //设置
				intent.setAction("com.zenmeno.ble.action_receive_set_unit");
				intent.putExtra(DATA_AFTER_ANALYZE, true);
			}
			break;
		case GENERATE_PIN_WORD: //生成PIN码
			boolean generate_success = false;
			intent.setAction("com.zenmeno.ble.action_receive_generate_pin_word");
			if(protocal.getFrameNo() == RECEIVE_CORRECT){
				generate_success = true;
			}
			intent.putExtra(DATA_AFTER_ANALYZE, generate_success);	
			break;
		case VERIFY_PIN_WORD://验证PIN码
			intent.setAction("com.zenmeno.ble.action_receive_verify_pin_word");
			boolean verifyResult = false;
			// Verification passes only when the status is correct and the first payload byte is
			// 0x01. Anything else, including a missing payload, sends false.
			if (protocal.getFrameNo() == RECEIVE_CORRECT 
					&& hasDatas(protocal, 1)
					&& protocal.getDatas()[0] == 0x01) { //验证成功
				verifyResult = true;
			}
			intent.putExtra(DATA_AFTER_ANALYZE, verifyResult);	
			break;
		case STEP_LENGTH:
			// A query answer puts byte 0 under stepLength, and adds byte 1 under runStepLength
			// only when exactly two bytes arrive. A null payload acknowledges a set.
			if(protocal.getFrameNo() == RECEIVE_CORRECT) {
				if(protocal.getDatas()!=null) {
					if(protocal.getDatas().length > 0) {
						intent.setAction("com.zenmeno.ble.action_receive_step_length");
						int length = Tool.toInt(protocal.getDatas()[0]);
						intent.putExtra("stepLength", length);
						if(protocal.getDatas().length == 2) {
							int runlength = Tool.toInt(protocal.getDatas()[1]);
							intent.putExtra("runStepLength", runlength);
						}				
					}
				} else {
					intent.setAction("com.zenmeno.ble.action_receive_set_step_length");
					intent.putExtra(DATA_AFTER_ANALYZE, true);	
				}
			}
			break;
		case NOTICE:
			// A payload is a threshold query answer parsed by WeltezoDataAnalyzeHelper; null means
			// a set was acknowledged. Any other frame number adds nothing.
			if(protocal.getFrameNo() == RECEIVE_CORRECT) {
				if (protocal.getDatas() != null) {
					intent.setAction("com.zenmeno.ble.action_receive_notice_threshold_data");
					NoticeThresHold analyzeNoticeData = WeltezoDataAnalyzeHelper.analyzeNoticeData(protocal.getDatas());
					intent.putExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE,analyzeNoticeData);
				} else {
					intent.setAction("com.zenmeno.ble.action_receive_set_notice_threshold_data");
					intent.putExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE,true);
				}
			}
			break;
		case NOTICE_G1:
			if(protocal.getFrameNo() == RECEIVE_CORRECT) {
				if (protocal.getDatas() != null) {
					intent.setAction("com.zenmeno.ble.action_receive_notice_threshold_data_g1");
					NoticeThresHoldG1 analyzeNoticeData = WeltezoDataAnalyzeHelper.analyzeNoticeDataG1(protocal.getDatas());
					intent.putExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE,analyzeNoticeData);
				} else {
					intent.setAction("com.zenmeno.ble.action_receive_set_notice_threshold_data_g1");
					intent.putExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE,true);
				}
			}
			break;
		case BASIC_METABOLIC:
			// A query reply only sets the action and attaches no parsed value. Any other frame
			// number only adds false.
			if(protocal.getFrameNo() == RECEIVE_CORRECT) {
				if(protocal.getDatas()!=null) {
					intent.setAction("com.zenmeno.ble.action_receive_query_basic_metabolic");
					
				} else {
					intent.setAction("com.zenmeno.ble.action_receive_set_basic_metabolic");
					intent.putExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE,true);
				}
			} else {
				intent.putExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE,false);
			}
			break;
		case ALARM_CLOCK_G1:
			ShowLog.i(TAG, " receive alarmClock data ");
			intent.setAction("com.zenmeno.ble.action_receive_alarm_clock");
			// The action is fixed. The extra is an AlarmClock for a query answer, true for a set
			// acknowledgement, and false when the frame number is RECEIVE_FIRMWARE_UPGRADE_LENGTH.
			if(protocal.getFrameNo() == RECEIVE_CORRECT) {
				if (protocal.getDatas() != null) {
					AlarmClock alarmClock = WeltezoDataAnalyzeHelper.analyzeAlarmClock(protocal.getDatas());
					intent.putExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE, alarmClock);
				}else {
					intent.putExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE, true);
				}
			}else if(protocal.getFrameNo() == RECEIVE_FIRMWARE_UPGRADE_LENGTH) {
				intent.putExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE, false);
			}
			break;
		case TIME_FORMAT:
			intent.setAction("com.zenmeno.ble.action_receive_time_format ");
			// true is put first and is replaced when a payload follows. A first byte of 0x01 gives
			// 24, 0x02 gives 12, and any other value stays 24.
			if (protocal.getFrameNo() == RECEIVE_CORRECT) {
				intent.putExtra(DATA_AFTER_ANALYZE, true);
				if (hasDatas(protocal, 1)) {
					ShowLog.i(TAG, " query timeFormat: " + protocal.getDatas()[0]);
					int timeFormat = 24;
					if (protocal.getDatas()[0] == 0x01) 
						timeFormat = 24;
					else if (protocal.getDatas()[0] == 0x02) 
						timeFormat = 12;
					intent.putExtra(DATA_AFTER_ANALYZE, timeFormat);	
				}	
			} else if (protocal.getFrameNo() == RECEIVE_FIRMWARE_UPGRADE_LENGTH) {
				intent.putExtra(DATA_AFTER_ANALYZE, false);
			}
			break;
		case SEDENTARY: //久坐
			intent.setAction("com.zenmeno.ble.action_receive_sedentary ");
			// Likewise, true is overwritten by a parsed Sedentary when a payload is present. Any
			// other frame number sends false.
			if (protocal.getFrameNo() == RECEIVE_CORRECT) {
				intent.putExtra(DATA_AFTER_ANALYZE, true);
				if (hasDatas(protocal, 1)) {
					ShowLog.i(TAG, " query sedentary: " + protocal.getDatas()[0]);
					Sedentary sedentary = WeltezoDataAnalyzeHelper.analyzeSedentary(protocal.getDatas());
					intent.putExtra(DATA_AFTER_ANALYZE, sedentary);	
				}
		 	} else {
		 		intent.putExtra(DATA_AFTER_ANALYZE, false);
			}
		 	break;
			
		case FEMALE_MENSTRUAL_OR_IMPORTANT_DATA:
			// A query answer needs at least three bytes: type, cycle and next day, each cast with
			// its sign kept into the map. A null payload is the set acknowledgement.
			if (protocal.getFrameNo() == RECEIVE_CORRECT && hasDatas(protocal, 3)) {
				intent.setAction("com.zenmeno.ble.action_receive_query_female_menstrual");	
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(FEMALE_MENSTRUAL_TYPE, (int)protocal.getDatas()[0]);
				map.put(FEMALE_MENSTRUAL_CYCLE, (int)protocal.getDatas()[1]);
				map.put(FEMALE_MENSTRUAL_NEXT_DAY, (int)protocal.getDatas()[2]);
				SerializableMap sMap = new SerializableMap(map);
				
				intent.putExtra(DATA_AFTER_ANALYZE, sMap);
			} else if (protocal.getFrameNo() == RECEIVE_CORRECT && protocal.getDatas() == null) { //设置
				intent.setAction("com.zenmeno.ble.action_receive_set_female_menstrual");	
				intent.putExtra(DATA_AFTER_ANALYZE, true);
			}
			break;

		case INCOMING_PHONE_NOTICE: //来电提醒通知
			// This reply is only logged; no result extra is attached.
			if (protocal.getFrameNo() == RECEIVE_CORRECT) {
				ShowLog.i(TAG, "receive notice incoming call success");
			}
			break;
			
		case HEARTRATE_MENUSE_FREQ:
			// A query answer puts byte 0 under heartrateMenuseFreq; a null payload acknowledges a
			// set.
			if(protocal.getFrameNo() == RECEIVE_CORRECT) {
				if(protocal.getDatas()!=null) {
					if(protocal.getDatas().length > 0) {
						intent.setAction("com.zenmeno.ble.action_receive_heartrate_menusefreq");
						int heartrateMenuseFreq = Tool.toInt(protocal.getDatas()[0]);
						intent.putExtra("heartrateMenuseFreq", heartrateMenuseFreq);
					}
				} else {
					intent.setAction("com.zenmeno.ble.action_receive_set_heartrate_menusefreq");
					intent.putExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE,true);
				}
			}
			break;
			
		// Command 0x00 reuses the request-upgrade success action, so receivers see a restart the
		// same way as an accepted upgrade request.
		case 0x00: //系统重启
			ShowLog.i(TAG, "system restart");
			intent.setAction(ACTION_RECEIVE_REQUEST_UPGRADE_SUCCESS);
			break;
		}
		// Sync commands pass through the switch above without a case and are handled here by frame
		// number. 0xF9 opens a transfer, 0xB9 closes it, and anything else is treated as a data
		// frame.
		if(ifSyncData(protocal.getCommand())  ) {
			if(protocal.getFrameNo() == RECEIVE_RESPONSE_DATA_LENGTH) {
				intent.setAction(ACTION_RECEIVE_DATA_LENGTH);
				// The matching list is replaced and the counters restarted, so records left over
				// from an earlier transfer are dropped.
				dataLength = Tool.bytesToInt(protocal.getDatas());
				switch(protocal.getCommand()) {
				case SPORTS:
					mSportsData = new ArrayList<Sports>();
					break;
				case SLEEP:
					mSleepData = new ArrayList<Sleep>();
					break;
				case HEART_RATE:
					mHeartRateData = new ArrayList<HeartRate>();
					break;
				case ENVIRONMENT:
					mEnvironmentData = new ArrayList<Environment>();
					break;
				}
					
				// 0x09 is chosen so that vertifyFrameNo accepts 0x19 as the first data frame,
				// since 0x19 - 0x09 = 0x10.
				tempFrameNo = 0x09;
				dataCount = 0;
				intent.putExtra(WeltezoDataHelper.DATA_AFTER_ANALYZE, dataLength);
			} else if(protocal.getFrameNo() == RECEIVE_DATA_END){
				// Example: a sports transfer that announces 28 bytes passes only after two counted
				// frames, because each sports record is 14 bytes.
				if(checkDataCount(protocal.getCommand())) {
					ShowLog.i(TAG, "sync end");
					intent.setAction(ACTION_RECEIVE_SYNC_DATA_END);
					intent.putExtra(DATA_AFTER_ANALYZE,true);
					// The type extra tells receivers which list follows: 0 for sports, 1 for
					// sleep, 2 for heart rate, 3 for environment.
					switch(protocal.getCommand()) {
					case SPORTS:
						intent.putExtra("type", 0);
						intent.putParcelableArrayListExtra(DATA_LIST_DETAIL, mSportsData);
						break;
					case SLEEP:
						intent.putExtra("type",1);
						intent.putParcelableArrayListExtra(DATA_LIST_DETAIL, mSleepData);
						break;
					case HEART_RATE:
						intent.putExtra("type", 2);
						intent.putParcelableArrayListExtra(DATA_LIST_DETAIL, mHeartRateData);
						break;
					case ENVIRONMENT:
						intent.putExtra("type", 3);
						intent.putParcelableArrayListExtra(DATA_LIST_DETAIL, mEnvironmentData);
						break;
					}
				} else {
					// A count mismatch reports the failing command under commandType.
					intent.setAction(ACTION_RECEIVE_SYNC_DATA_LENGTH_ERROR);
					intent.putExtra("commandType", protocal.getCommand());
					ShowLog.i(TAG, "data length error");
				}
			} else if(protocal.getFrameNo() != RECEIVE_DATA_END) {
				// Data frames are accepted only in sequence. An out-of-order frame number sets
				// haveError and its payload is not parsed.
				if(vertifyFrameNo(protocal.getFrameNo())) {
					intent.setAction(ACTION_RECEIVE_SYNC_DATA_CORRECT);
					switch(protocal.getCommand()) {
					case SPORTS:
						intent.putExtra("type", 0);
						Sports sports = WeltezoDataAnalyzeHelper.analyzeSportsData(protocal.getDatas());
						synchronized (this) {
							// A record equal to the last one kept is not appended. dataCount is
							// still incremented below; for a repeated frame number, vertifyFrameNo
							// has already decremented it, so the net count is unchanged.
							if (mSportsData.size() == 0 || !mSportsData.get(mSportsData.size() - 1).equals(sports)) {
								mSportsData.add(sports);
							} else {
								ShowLog.w(TAG, "运动重复");
							}
						}

						dataCount++;
						break;
					case SLEEP:
						intent.putExtra("type", 1);
						Sleep sleep = WeltezoDataAnalyzeHelper.analyzeSleepData(protocal.getDatas());
						synchronized (this) {
							if (mSleepData.size() == 0 || !mSleepData.get(mSleepData.size() - 1).equals(sleep)) {
								mSleepData.add(sleep);
							} else {
								ShowLog.w(TAG, "睡眠重复");
							}
						}
						dataCount++;
						break;
					case HEART_RATE:
						intent.putExtra("type", 2);
						HeartRate heartRate = WeltezoDataAnalyzeHelper.analyzeHeartRateData(protocal.getDatas());
						synchronized (this) {
							if (mHeartRateData.size() == 0 || !mHeartRateData.get(mHeartRateData.size() - 1).equals(heartRate)) {
								mHeartRateData.add(heartRate);
							} else {
								ShowLog.w(TAG, "心率重复");
							}
						}
						dataCount++;
						break;
					case ENVIRONMENT:
						intent.putExtra("type", 3);
						Environment environment = WeltezoDataAnalyzeHelper.analyzeEnvironmentData(protocal.getDatas());
						synchronized (this) {
							if (mEnvironmentData.size() == 0 || !mEnvironmentData.get(mEnvironmentData.size() - 1).equals(environment)) {
								mEnvironmentData.add(environment);
							} else {
								ShowLog.w(TAG, "环境重复");
							}
						}
						dataCount++;
						break;
					}
				} else {
					haveError = true;
					intent.setAction(ACTION_RECEIVE_FRAME_CHECK_ERROR);
				}
			}	
		}
		
		
		// Every frame except one rejected by the frame-number check calls
		// BLEService.reSetCurrentDataCheckErrorTimes.
		if(!haveError){
			BLEService.reSetCurrentDataCheckErrorTimes();
		}
				
		// Every parsed frame ends in exactly one broadcast, delivered only to receivers that hold
		// the Bluetooth permission.
		mContext.sendBroadcast(intent, "android.permission.BLUETOOTH");	
	}
	
	/**
	 * 
	 * @param type 协议类型
	 * @return 检查数据统计结果
	 */
	private boolean checkDataCount(byte type) {
		boolean result = false;
		
		int count = 0;
		switch(type) {
		case SPORTS:
			// Record sizes per command are sports 14, sleep 10, environment 13 and heart rate 11
			// bytes. dataCount counts accepted frames, each parsed as one record; an unlisted type
			// leaves count at 0, which matches only a zero dataLength.
			count = dataCount * 14;
			ShowLog.w(TAG, "运动-----集合条数--> " + dataCount + ", 数据长度--> " + (dataLength/14));
			break;
		case SLEEP:
			count = dataCount * 10;
			ShowLog.w(TAG, "睡眠-----集合条数--> " + dataCount + ", 数据长度--> " + (dataLength/10));
			break;
		case ENVIRONMENT:
			count = dataCount * 13;	
			ShowLog.w(TAG, "环境-----集合条数--> " + dataCount + ", 数据长度--> " + (dataLength/13));
			break;
		case HEART_RATE:
			count = dataCount * 11;
			ShowLog.w(TAG, "心率-----集合条数--> " + dataCount + ", 数据长度--> " + (dataLength/11));
			break;
		}
		
		if(count == dataLength) {
			result = true;
		}
				
		return result;
	}
	
	/**
	 * 
	 * @param frameNo 帧号
	 * @return 数据校验结果
	 */
	private boolean vertifyFrameNo(byte frameNo) {
		boolean result = false;
		
		// Normal step: each data frame number is 0x10 above the last, for example 0x19, 0x29, and
		// so on up to 0x79.
		if ((frameNo - tempFrameNo) == 0x10) {
			ShowLog.i(TAG, "check true");
			tempFrameNo = frameNo;
			result = true;
		} else if((tempFrameNo) == 0x79 && frameNo == (byte)0x89) {
			ShowLog.i(TAG, "go circle");
			tempFrameNo = frameNo;
			result = true;
		} else if((tempFrameNo) == (byte)0xA9 && frameNo == (byte)0x19) {
			ShowLog.i(TAG, "go circle");
			tempFrameNo = frameNo;
			result = true;
		} else if(tempFrameNo == frameNo) {
			ShowLog.w(TAG, "frame number repeat,go next");
			dataCount--;
			tempFrameNo = frameNo;
			result = true;
		}
		
		return result;
	}
	
	private static boolean hasDatas(WeltezoProtocal protocal, int length) {
		byte[] datas = protocal.getDatas();
		// True only for a non-null payload of at least length bytes; callers check it before
		// indexing into the payload.
		return datas != null && datas.length >= length;
	}
	
	/**
	 * 处理不正确数据
	 */
	private void handleIncorrectData() {
		Intent intent = new Intent();
		// Null frames, bad headers and checksum failures all end here with the same action and no
		// extras.
		intent.setAction(ACTION_DATA_CHECK_ERROR);
		mContext.sendBroadcast(intent,"android.permission.BLUETOOTH");
	}
	
	/**
	 * 
	 * @param type 同步数据类型
	 * @return 是否同步
	 */
	private boolean ifSyncData(byte type) {
		boolean found = false;
		
		// Linear scan over the four sync command bytes.
		for(byte syncData : syncDatas) {
			if(syncData == type) {
				found = true;
				break;
			}
		}
		
		return found;
	}
}
