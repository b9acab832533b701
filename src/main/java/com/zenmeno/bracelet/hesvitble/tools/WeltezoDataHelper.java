/*
 * Decodes reply frames from a Bluetooth bracelet and republishes each one as an Android broadcast
 * that only receivers holding the BLUETOOTH permission get. A caller passes raw bytes to
 * handleReceiveData on the singleton, which checks the length, a two-byte header and a summed
 * check byte, then hands good frames to handleCorrectData. That method wraps the bytes in a
 * WeltezoProtocal, picks a broadcast action from the command byte and the frame-number byte, and
 * attaches a decoded payload under DATA_AFTER_ANALYZE, often through WeltezoDataAnalyzeHelper.
 * Four record types arrive as a stream of numbered frames, and tempFrameNo, dataLength and
 * dataCount carry that stream's state between calls, so a length reply must come before the data
 * frames and the end frame.
 */
package com.zenmeno.bracelet.hesvitble.tools;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenmeno.bracelet.hesvitble.entity.Environment;
import com.zenmeno.bracelet.hesvitble.entity.HeartRate;
import com.zenmeno.bracelet.hesvitble.entity.WeltezoProtocal;
import com.zenmeno.bracelet.hesvitble.entity.MainPageData;
import com.zenmeno.bracelet.hesvitble.entity.NoticeThresHold;
import com.zenmeno.bracelet.hesvitble.entity.SerializableMap;
import com.zenmeno.bracelet.hesvitble.entity.Sleep;
import com.zenmeno.bracelet.hesvitble.entity.Sports;

import java.util.HashMap;
import java.util.Map;

public class WeltezoDataHelper {

	private static final String TAG = WeltezoDataHelper.class.getSimpleName();
	/**
	 * Single shared instance, so the sync counters below are shared by every caller of
	 * getInstance.
	 */
	private static WeltezoDataHelper helper = null;
	/**
	 * Context used to send every broadcast; it is assigned only when the instance is first
	 * created.
	 */
	private static Context mContext = null;

	/**
	 * Command codes, compared with WeltezoProtocal.getCommand() in handleCorrectData.
	 */
	public static final byte BASIC_INFO = -78;
	public static final byte FEMALE_MENSTRUAL = -79;
	public static final byte UNIT = -77;
	public static final byte STEP_LENGTH = -111;
	public static final byte BASIC_CALORIE = -109;
	public static final byte NOTICE = -110;
	public static final byte SPORTS = -63;
	public static final byte SLEEP = -62;
	public static final byte HEART_RATE = -52;
	public static final byte ENVIRONMENT = -59;
	public static final byte QUERY_WELTEZO_STATE = -94;
	public static final byte CONNECT_BLANK = -70;
	public static final byte QUERY_VERSION = -92;
	public static final byte QUERY_BATTERY = -55;
	public static final byte SYNC_TIME = -54;
	public static final byte START_FIRMWARE_UPGRADE = -95;
	public static final byte REQUEST_FIRMWARE_UPGRADE = -58;
	public static final byte REFUSE_FIRMWARE_UPGRADE_LOW_POWER = -63;
	public static final byte VERIFY_PIN_WORD = -75;
	public static final byte TRANSFER_WELTEZO_TO_USE_MODE = -83;
	public static final byte GENERATE_PIN_WORD = -76;
	public static final byte ENVIRONMENT_SHOW_TYPE = -72;
	public static final byte MAIN_PAGE_DATA = -73;

	/**
	 * Sync state: tempFrameNo is the last accepted frame number, dataLength the size announced by
	 * the length reply, and dataCount the records accepted since that reply.
	 */
	private byte tempFrameNo = 0;
	private int dataLength = 0;
	private int dataCount = 0;

	/**
	 * Commands whose replies take the frame-numbered sync path in handleCorrectData.
	 */
	private static final byte[] syncDatas = { SPORTS, SLEEP, HEART_RATE,
			ENVIRONMENT };

	/**
	 * Intent extra key under which every decoded payload or boolean result is sent.
	 */
	public static final String DATA_AFTER_ANALYZE = "data_after_analyze";

	/**
	 * Values seen in the frame-number byte of replies, where that byte acts as a status code.
	 */
	public static final byte RECEIVE_RESPONSE_DATA_LENGTH = -7;
	public static final byte RECEIVE_CORRECT = -47;
	public static final byte RECEIVE_DATA_END = -71;
	public static final byte RECEIVE_FIRMWARE_UPGRADE_SUCCESS = -79;
	public static final byte RECEIVE_FIRMWARE_UPGRADE_FRAME_ERROR = 0x00;
	public static final byte RECEIVE_FIRMWARE_UPGRADE_LENGTH = -31;
	public static final String ACTION_RECEIVE_DATA_LENGTH_ERROR = "com.zenmeno.ble.action_receive_data_length_error";
	public static final String ACTION_RECEIVE_DATA_LENGTH = "com.zenmeno.ble.action_receive_data_length";
	public static final String ACTION_RECEIVE_SYNC_DATA_LENGTH_ERROR = "com.zenmeno.ble.action_receive_sync_data_length_error";
	public static final String ACTION_RECEIVE_SYNC_DATA_END = "com.zenmeno.ble.action_receive_sync_data_end";
	public static final String ACTION_RECEIVE_FRAME_CHECK_ERROR = "com.zenmeno.ble.action_receive_frame_check_error";
	public static final String ACTION_UPGRADE_FIRMWARE_SUCCESS = "com.zenmeno.ble.action_upgrade_firmware_success";
	public static final String ACTION_RECEIVE_SYNC_DATA_CORRECT = "com.zenmeno.ble.action_receive_sync_data_correct";
	public static final String ACTION_RECEIVE_REQUEST_UPGRADE_SUCCESS = "com.zenmeno.ble.action_receive_request_upgrade_success";
	public static final String ACTION_RECEIVE_UPGRADE_FIRMWARE_CORRECT = "com.zenmeno.ble.action_receive_upgrade_firmware_correct";
	public static final String ACTION_RECEIVE_START_UPGRADE_FIRMWARE = "com.zenmeno.ble.action_receive_start_upgrade_firmware";
	public static final String ACTION_RECEIVE_UPGRADE_FIRMWARE_ERROR_FRAME_ERROR = "com.zenmeno.ble.action_receive_upgrade_firmware_error_frame_error";
	public static final String ACTION_RECEIVE_UPGRADE_FIRMWARE_LENGTH = "com.zenmeno.ble.action_receive_upgrade_firmware_length";
	public static final String ACTION_RECEIVE_REFUSE_TO_UPGRADE_LOW_POWER = "com.zenmeno.ble.action_receive_refuse_to_upgrade_low_power";

	/**
	 * Query and set sub-codes: for each setting, query is 1 and set is 2.
	 */
	public static final byte BASIC_INFO_QUERY = 0x01;
	public static final byte BASIC_INFO_SET = 0x02;
	public static final byte FEMALE_MENSTRUAL_QUERY = 0x01;
	public static final byte FEMALE_MENSTRUAL_SET = 0x02;
	public static final byte UNIT_QUERY = 0x01;
	public static final byte UNIT_SET = 0x02;
	public static final byte STEP_LENGTH_QUERY = 0x01;
	public static final byte STEP_LENGTH_SET = 0x02;
	public static final byte BASIC_CALORIE_QUERY = 0x01;
	public static final byte BASIC_CALORIE_SET = 0x02;
	public static final byte NOTICE_QUERY = 0x01;
	public static final byte NOTICE_SET = 0x02;
	public static final byte ENVIRONMENT_SHOW_TYPE_QUERY = 0x01;
	public static final byte ENVIRONMENT_SHOW_TYPE_SET = 0x02;

	public static final int FEMALE_MENSTRUAL_STATE_OFF = 0x02;
	public static final int FEMALE_MENSTRUAL_STATE_ON = 0x01;

	/**
	 * Creates the instance on the first call and keeps that call's context; contexts passed later
	 * are ignored, so the first caller's context sends all broadcasts.
	 */
	public static WeltezoDataHelper getInstance(Context context) {
		if (helper == null) {
			helper = new WeltezoDataHelper();
			mContext = context;
		}
		return helper;
	}

	private WeltezoDataHelper() {
	}

	/**
	 * Handle data received from weltezo
	 * 
	 * @param data
	 * @return
	 */
	public boolean handleReceiveData(byte[] data) {
		// Stays false for null input, short frames, a wrong header or a failed check byte.
		boolean success = false;
		if (data != null) {
			// Frames under six bytes are reported by broadcast, while null input returns false
			// with no broadcast.
			if (data.length < 6) {
				Log.e(TAG, "data length incorrect,drop it");
				Intent intent = new Intent();
				intent.setAction(ACTION_RECEIVE_DATA_LENGTH_ERROR);
				mContext.sendBroadcast(intent, "android.permission.BLUETOOTH");
			} else {
				// Frames must start with the bytes -86 then 85; others are only logged and produce
				// no broadcast.
				if (data[0] == -86 && data[1] == 85) { // right head
					success = comfirmDataCheckDigit(data); // check sum
					if (success) {
						handleCorrectData(data); // check sum is correct
					} else {
						handleIncorrectData(data); // check sum is incorrect
					}
				} else {
					Log.e(TAG, "data head incorrect, drop it");
				}
			}
		}
		return success;
	}

	/**
	 * check the right of data
	 * 
	 * @param data
	 * @return
	 */
	private boolean comfirmDataCheckDigit(byte[] data) {
		boolean result = false;
		// data[2] is the payload length; the frame is two header bytes, the length byte, the
		// payload, then one check byte, hence length + 4.
		byte length = data[2];
		byte totalLength = (byte) (length + 4); // command length
		// A frame shorter than its declared size fails; bytes past totalLength are ignored.
		if (data.length >= totalLength) { // data length not less than command length
			byte check = data[totalLength - 1];// receiving check digit
			byte checktmp = data[2];
			// Example: for {-86, 85, 2, 16, 32, 50}, totalLength is 6 and the sum 2 + 16 + 32 = 50
			// matches data[5], so the frame passes; the byte cast makes the sum wrap modulo 256.
			for (int i = 3; i < totalLength - 1; i++) { // internal sum
				checktmp = (byte) (data[i] + checktmp);
			}
			if (check == checktmp) {
				result = true;
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Receives frames whose check byte failed; its body is empty, so such frames produce no
	 * broadcast.
	 */
	private void handleIncorrectData(byte[] data) {

	}

	/**
	 * handle the correct data
	 * 
	 * @param data
	 */
	private void handleCorrectData(byte[] data) {
		// The frame-number byte is a status code (RECEIVE_CORRECT and the upgrade codes) for most
		// commands and a sequence number for sync commands.
		WeltezoProtocal protocal = new WeltezoProtocal(data);
		// One Intent is filled by whichever branch below matches and is sent at the end of the
		// method in every case.
		Intent intent = new Intent();
		switch (protocal.getCommand()) {
		case BASIC_INFO:
			// A correct reply with a payload answers a query, and a correct reply with no payload
			// acknowledges a set; any other frame number sets no action.
			if (protocal.getFrameNo() == RECEIVE_CORRECT
					&& protocal.getDatas() != null
					&& protocal.getDatas().length > 0) {
				intent.setAction("com.zenmeno.ble.action_receive_query_basic_info");
				byte basicInfo[] = protocal.getDatas();
				int[] basicInfoInt = new int[basicInfo.length];
				// Each byte goes through its hex text, so the values come from parsing that text
				// rather than from the signed byte cast used in other branches.
				for (int index = 0; index < basicInfo.length; index++) {
					byte b = basicInfo[index];
					String s = Tool.byteToHexString(b);
					int hexInt = Integer.parseInt(s, 16);
					basicInfoInt[index] = hexInt;
				}
				intent.putExtra(DATA_AFTER_ANALYZE, basicInfoInt);
			} else if (protocal.getFrameNo() == RECEIVE_CORRECT
					&& protocal.getDatas() == null) {
				intent.setAction("com.zenmeno.ble.action_receive_set_basic_info");
				intent.putExtra(DATA_AFTER_ANALYZE, true);
			}
			break;

		case FEMALE_MENSTRUAL:
			// Reads the first three payload bytes with a signed cast, so a byte above 127 comes
			// out negative.
			if (protocal.getFrameNo() == RECEIVE_CORRECT
					&& protocal.getDatas() != null) {
				intent.setAction("com.zenmeno.ble.action_receive_query_female_menstrual");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("female_menstrual_type",
						(int) protocal.getDatas()[0]);
				map.put("female_menstrual_cycle",
						(int) protocal.getDatas()[1]);
				map.put("female_menstrual_next_day",
						(int) protocal.getDatas()[2]);
				SerializableMap sMap = new SerializableMap(map);
				intent.putExtra(DATA_AFTER_ANALYZE, sMap);
			} else if (protocal.getFrameNo() == RECEIVE_CORRECT
					&& protocal.getDatas() == null) {
				intent.setAction("com.zenmeno.ble.action_receive_set_female_menstrual");
				intent.putExtra(DATA_AFTER_ANALYZE, true);
			}
			break;

		case START_FIRMWARE_UPGRADE:
			// Upgrade replies are told apart only by frame number; any value not listed leaves the
			// intent without an action.
			switch (protocal.getFrameNo()) {
			case RECEIVE_FIRMWARE_UPGRADE_SUCCESS:
				Log.i(TAG, "upgrade firmware success");
				intent.setAction(ACTION_UPGRADE_FIRMWARE_SUCCESS);
				break;
			case RECEIVE_CORRECT:
				intent.setAction(ACTION_RECEIVE_UPGRADE_FIRMWARE_CORRECT);
				break;
			case RECEIVE_FIRMWARE_UPGRADE_FRAME_ERROR:
				Log.w(TAG, "upgrade frame error");
				intent.setAction(ACTION_RECEIVE_UPGRADE_FIRMWARE_ERROR_FRAME_ERROR);
				break;
			case RECEIVE_FIRMWARE_UPGRADE_LENGTH:
				intent.setAction(ACTION_RECEIVE_UPGRADE_FIRMWARE_LENGTH);
				break;
			}
			break;

		case UNIT:
			if (protocal.getFrameNo() == RECEIVE_CORRECT
					&& protocal.getDatas() != null) {
				intent.setAction("com.zenmeno.ble.action_receive_query_unit");
				int unit = protocal.getDatas()[0];
				intent.putExtra(DATA_AFTER_ANALYZE, unit);
			} else if (protocal.getFrameNo() == RECEIVE_CORRECT
					&& protocal.getDatas() == null) {
				intent.setAction("com.zenmeno.ble.action_receive_set_unit");
				intent.putExtra(DATA_AFTER_ANALYZE, true);
			}
			break;

		case STEP_LENGTH:
			// Any correct frame gives a broadcast: a payload means a query reply and no payload
			// means a set acknowledgement.
			if (protocal.getFrameNo() == RECEIVE_CORRECT) {
				if (protocal.getDatas() != null) {
					intent.setAction("com.zenmeno.ble.action_receive_step_length");
					int length = com.zenmeno.bracelet.hesvitble.tools.Tool
							.toInt(protocal.getDatas()[0]);
					intent.putExtra(DATA_AFTER_ANALYZE, length);
				} else {
					intent.setAction("com.zenmeno.ble.action_receive_set_step_length");
					intent.putExtra(DATA_AFTER_ANALYZE, true);
				}
			}
			break;

		case BASIC_CALORIE:
			// Both recognised frame numbers only break, so this command sets no action or extra.
			switch (protocal.getFrameNo()) {
			case RECEIVE_CORRECT:
				break;
			case RECEIVE_FIRMWARE_UPGRADE_FRAME_ERROR:
				break;
			}
			break;

		case NOTICE:
			if (protocal.getFrameNo() == RECEIVE_CORRECT) {
				if (protocal.getDatas() != null) {
					intent.setAction("com.zenmeno.ble.action_receive_notice_threshold_data");
					NoticeThresHold analyzeNoticeData = WeltezoDataAnalyzeHelper
							.analyzeNoticeData(protocal.getDatas());
					intent.putExtra(DATA_AFTER_ANALYZE, analyzeNoticeData);
				} else {
					intent.setAction("com.zenmeno.ble.action_receive_set_notice_threshold_data");
					intent.putExtra(DATA_AFTER_ANALYZE, true);
				}
			}
			break;

		case QUERY_WELTEZO_STATE:
			intent.setAction("com.zenmeno.ble.action_receive_query_weltezo_state");
			// The action is always set, but only data values 1 and 2 add a boolean extra.
			switch (protocal.getDatas()[0]) {
			case 0x01: // free mode
				intent.putExtra(DATA_AFTER_ANALYZE, false);
				break;
			case 0x02: // use mode
				intent.putExtra(DATA_AFTER_ANALYZE, true);
				break;
			}
			break;

		case CONNECT_BLANK:
			// Here and in the other result branches, the action is always sent, and the boolean is
			// true only when the frame number equals RECEIVE_CORRECT.
			boolean setConnectBlankresult = false;
			if (protocal.getFrameNo() == RECEIVE_CORRECT) {
				setConnectBlankresult = true;
			}
			intent.setAction("com.zenmeno.ble.action_receive_set_connect_blank");
			intent.putExtra(DATA_AFTER_ANALYZE, setConnectBlankresult);
			break;

		case REQUEST_FIRMWARE_UPGRADE:
			if (protocal.getFrameNo() == RECEIVE_CORRECT) {
				Log.i(TAG, "system restart");
				intent.setAction(ACTION_RECEIVE_REQUEST_UPGRADE_SUCCESS);
			} else if (protocal.getFrameNo() == REFUSE_FIRMWARE_UPGRADE_LOW_POWER) {
				intent.setAction(ACTION_RECEIVE_REFUSE_TO_UPGRADE_LOW_POWER);
				Log.i(TAG, "refuse to upgrade, low power");
			}
			break;

		case QUERY_VERSION:
			intent.setAction("com.zenmeno.ble.action_receive_query_version");
			// Copies exactly the first ten payload bytes before formatting them as version text.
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
			String versionString = com.zenmeno.bracelet.hesvitble.tools.Tool
					.versionBytesToHexString(versonByte);
			intent.putExtra(DATA_AFTER_ANALYZE, versionString);
			Log.i(TAG, "weltezo firmware version is " + versionString);
			break;

		case QUERY_BATTERY:
			intent.setAction("com.zenmeno.ble.action_receive_query_battery");
			// The two payload bytes are swapped, so datas[1] leads the hex string that is then
			// parsed as one base-16 number.
			byte[] batteryBytes = new byte[2];
			batteryBytes[0] = protocal.getDatas()[1];
			batteryBytes[1] = protocal.getDatas()[0];
			String batteryString = com.zenmeno.bracelet.hesvitble.tools.Tool
					.bytesToHexString(batteryBytes);
			int batteryLevel = Integer.parseInt(batteryString, 16);
			intent.putExtra(DATA_AFTER_ANALYZE, batteryLevel);
			Log.i(TAG, "battery level is " + batteryLevel);
			break;

		case SYNC_TIME:
			boolean result = false;
			intent.setAction("com.zenmeno.ble.action_receive_sync_time");
			if (protocal.getFrameNo() == RECEIVE_CORRECT) {
				result = true;
			}
			intent.putExtra(DATA_AFTER_ANALYZE, result);
			break;

		case TRANSFER_WELTEZO_TO_USE_MODE:
			intent.setAction("com.zenmeno.ble.action_receive_transfer_weltezo_to_use_mode");
			boolean success = false;
			if (protocal.getFrameNo() == RECEIVE_CORRECT) {
				success = true;
			}
			intent.putExtra(DATA_AFTER_ANALYZE, success);
			break;

		case REFUSE_FIRMWARE_UPGRADE_LOW_POWER:
			break;

		case VERIFY_PIN_WORD:
			intent.setAction("com.zenmeno.ble.action_receive_verify_pin_word");
			boolean verifyResult = false;
			// The PIN check passes only if the frame is correct and the first payload byte is 1.
			if (protocal.getFrameNo() == RECEIVE_CORRECT
					&& protocal.getDatas()[0] == 1) {
				verifyResult = true;
			}
			intent.putExtra(DATA_AFTER_ANALYZE, verifyResult);
			break;

		case GENERATE_PIN_WORD:
			boolean generate_success = false;
			intent.setAction("com.zenmeno.ble.action_receive_generate_pin_word");
			if (protocal.getFrameNo() == RECEIVE_CORRECT) {
				generate_success = true;
			}
			intent.putExtra(DATA_AFTER_ANALYZE, generate_success);
			break;

		case MAIN_PAGE_DATA:
			// Only a query reply with a payload is broadcast; other frames set no action.
			if (protocal.getFrameNo() == RECEIVE_CORRECT
					&& protocal.getDatas() != null) {
				intent.setAction("com.zenmeno.ble.action_receive_main_page_data");
				MainPageData mainPageData = WeltezoDataAnalyzeHelper
						.analyzeMainPageData(protocal.getDatas());
				intent.putExtra(DATA_AFTER_ANALYZE, mainPageData);
			}
			break;

		case ENVIRONMENT_SHOW_TYPE:
			if (protocal.getFrameNo() == RECEIVE_CORRECT
					&& protocal.getDatas() != null) {
				intent.setAction("com.zenmeno.ble.action_receive_query_environment_show_type");
				int environmentType = protocal.getDatas()[0];
				intent.putExtra(DATA_AFTER_ANALYZE, environmentType);
			} else if (protocal.getFrameNo() == RECEIVE_CORRECT
					&& protocal.getDatas() == null) {
				intent.setAction("com.zenmeno.ble.action_receive_set_environment_show_type");
				intent.putExtra(DATA_AFTER_ANALYZE, true);
			}
			break;

		// A command byte of 0 is handled like an accepted upgrade request and sends the same
		// action.
		case RECEIVE_FIRMWARE_UPGRADE_FRAME_ERROR:
			Log.i(TAG, "system restart");
			intent.setAction(ACTION_RECEIVE_REQUEST_UPGRADE_SUCCESS);
			break;
		}

		// Runs after the switch above for the four syncDatas commands and replaces any action set
		// there; the frame number selects the length reply, the end marker or a data frame.
		if (ifSyncData(protocal.getCommand())) { // sync data
			if (protocal.getFrameNo() == RECEIVE_RESPONSE_DATA_LENGTH) {
				intent.setAction(ACTION_RECEIVE_DATA_LENGTH);
				// The length reply starts a new transfer: it stores the announced size, clears the
				// record count and sets tempFrameNo to 9, so the first data frame must be numbered
				// 25.
				dataLength = com.zenmeno.bracelet.hesvitble.tools.Tool.bytesToInt(protocal.getDatas());
				tempFrameNo = 9;
				dataCount = 0;
				intent.putExtra(DATA_AFTER_ANALYZE, dataLength);
			} else if (protocal.getFrameNo() == RECEIVE_DATA_END) { // end of sync
				// The end frame succeeds only when the counted records times the size per record
				// for that type equal the announced length.
				if (checkDataCount(protocal.getCommand())) {
					Log.i(TAG, "sync end");
					intent.setAction(ACTION_RECEIVE_SYNC_DATA_END);
					intent.putExtra(DATA_AFTER_ANALYZE, true);
				} else {
					intent.setAction(ACTION_RECEIVE_SYNC_DATA_LENGTH_ERROR);
					Log.i(TAG, "data length error");
				}
			} else if (protocal.getFrameNo() != RECEIVE_DATA_END) {
				if (vertifyFrameNo(protocal.getFrameNo())) {
					intent.setAction(ACTION_RECEIVE_SYNC_DATA_CORRECT);
					// Each accepted frame is decoded as one record of the command's type and
					// counted for the end check.
					switch (protocal.getCommand()) { // analyze command code
					case SPORTS:
						Sports sports = WeltezoDataAnalyzeHelper
								.analyzeSportsData(protocal.getDatas());
						intent.putExtra(DATA_AFTER_ANALYZE, sports);
						dataCount++;
						break;
					case SLEEP:
						Sleep sleep = WeltezoDataAnalyzeHelper
								.analyzeSleepData(protocal.getDatas());
						intent.putExtra(DATA_AFTER_ANALYZE, sleep);
						dataCount++;
						break;
					case HEART_RATE:
						HeartRate heartRate = WeltezoDataAnalyzeHelper
								.analyzeHeartRateData(protocal.getDatas());
						intent.putExtra(DATA_AFTER_ANALYZE, heartRate);
						dataCount++;
						break;
					case ENVIRONMENT:
						Environment environment = WeltezoDataAnalyzeHelper
								.analyzeEnvironmentData(protocal.getDatas());
						intent.putExtra(DATA_AFTER_ANALYZE, environment);
						dataCount++;
						break;
					}
				} else {
					intent.setAction(ACTION_RECEIVE_FRAME_CHECK_ERROR);
				}
			}
		}

		// The broadcast carries the receiver permission, so only receivers holding BLUETOOTH get
		// it.
		mContext.sendBroadcast(intent, "android.permission.BLUETOOTH"); // send broadcast
	}

	/**
	 * check if data received successfully
	 * 
	 * @param type
	 * @return
	 */
	private boolean checkDataCount(byte type) {
		// Sizes per record are fixed at 14 for sports, 10 for sleep, 11 for heart rate and 13 for
		// environment; for example, five sleep frames give 50, which must equal dataLength
		// exactly. Any other type leaves count at 0, which passes only when dataLength is 0.
		boolean result = false;
		int count = 0;
		switch (type) {
		case SPORTS:
			count = dataCount * 14;
			break;
		case SLEEP:
			count = dataCount * 10;
			break;
		case HEART_RATE:
			count = dataCount * 11;
			break;
		case ENVIRONMENT:
			count = dataCount * 13;
			break;
		}
		if (count == dataLength) {
			result = true;
		}
		return result;
	}

	/**
	 * check the frame number of sync data
	 * 
	 * @param frameNo
	 * @return
	 */
	private boolean vertifyFrameNo(byte frameNo) {
		// Accepts only the next number in a fixed cycle and then advances tempFrameNo; a rejected
		// frame leaves it unchanged. The normal step is +16 in int arithmetic on signed bytes, so
		// from 9 the frames run 25, 41, 57, 73, 89, 105, 121. Two jumps are special: 121 (0x79) to
		// -119 (0x89), then -103, -87, and -87 (0xa9) back to 25 (0x19), so the cycle repeats
		// without producing -71, the RECEIVE_DATA_END value that handleCorrectData checks first.
		boolean result = false;
		if (frameNo - tempFrameNo == (byte) (16)) {
			Log.i(TAG, "check true");
			tempFrameNo = frameNo;
			result = true;
		} else if (tempFrameNo == (byte) 0x79 && frameNo == (byte) 0x89) { 
			Log.i(TAG, "go circle");
			tempFrameNo = frameNo;
			result = true;
		} else if (tempFrameNo == (byte) 0xa9 && frameNo == (byte) 0x19) {
			Log.i(TAG, "go circle");
			tempFrameNo = frameNo;
			result = true;
		}
		return result;
	}

	/**
	 * judge if the received data is sync data
	 * 
	 * @param type sync data type
	 * @return
	 */
	private boolean ifSyncData(byte type) {
		// Linear search of the four sync commands for an exact byte match.
		boolean result = false;
		for (byte d : syncDatas) {
			if (d == type) {
				result = true;
				break;
			}
		}
		return result;
	}
}
