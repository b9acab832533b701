package com.zenmeno.bracelet.hesvitble.tools;

/**
 * Builds command frames for the bracelet. Every frame starts 55 AA, then a length byte counting
 * the bytes from index 3 up to but not including the checksum, then those bytes, then the
 * checksum. The checksum is the low 8 bits of the sum of every byte from index 2 up to itself.
 * Java sign-extends each byte when adding, but the final (byte) cast keeps only the low 8 bits, so
 * the result equals unsigned addition. Each call returns a new array.
 */
public class ProtocalTool {
	
	/**
	 * 获取时间同步的协议
	 * @return
	 * 发送：55 AA 08 09 CA 0D 0A 16 01 09 05
	 */
	public static byte[] getTimeSyncProtocal() {
		// time must hold at least six values. Each is cast to a byte, so only its low 8 bits are
		// sent.
		int[] time = Tool.getNowTimeByte();
		byte[] tempProtocal = new byte[12];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		// Length 08 covers indexes 3 to 10: 09, CA and the six time bytes.
		tempProtocal[2] = (byte) (0x08);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0xCA);
		tempProtocal[5] = (byte) (time[0]);
		tempProtocal[6] = (byte) (time[1]);
		tempProtocal[7] = (byte) (time[2]);
		tempProtocal[8] = (byte) (time[3]);
		tempProtocal[9] = (byte) (time[4]);
		tempProtocal[10] = (byte) (time[5]);
		tempProtocal[11] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] +tempProtocal[6] + tempProtocal[7] + tempProtocal[8] + tempProtocal[9] + tempProtocal[10]);
		return tempProtocal;
	}
	
	/**
	 * 发送：55 AA 02 09 C9 D4
	 * 接收：55 AA 03 09 C9 64 6F
	 * @return 
	 */
	public static byte[] getQueryBatteryProtocal(){
		return getRequestProtocalByType((byte)0xC9);
	}
	
	/**
	 * @return 
	 * 发送：55 AA 02 09 A4 AF
	 * 接收：55 AA 07 09 A4 03 30 05 09 02 01 90
	 */
	public static byte[] getQueryVersionProtocal(){
		return getRequestProtocalByType((byte)0xA4);
	}
	
	/**
	 * @return 
	 * 发送：55 AA 02 09 A2 AD
	 * 接收：55 AA 03 09 A2 01 AF  0 休眠 1 使用
	 */
	public static byte[] getQueryWeltezoStateProtocal(){
		return getRequestProtocalByType((byte)0xA2);
	}
	
	/**
	 * @return 
	 * 发送：55 AA 02 09 AD B8
	 */
	public static byte[] getTransferWeltezoToUseModeProtocal(){
		return getRequestProtocalByType((byte)0xAD);
	}
	
	/**
	 * 生成PIN码
	 * @return
	 */
	public static  byte[] getGeneratePinWordProtocal(){
		return getRequestProtocalByType((byte)0xB4);
	}
	
	/**
	 * 55 AA 06 09 B5 0x00 0x00 0x00 0x00 Chk
	 * @param pinBytes
	 * @return
	 */
	public static byte[] getVerifyPinWordProtocal(byte[] pinBytes){
		// pinBytes needs at least four elements or this throws. Elements past the fourth are not
		// sent.
		byte[] tempProtocal = new byte[10];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x06);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0xB5);
		tempProtocal[5] = pinBytes[0];
		tempProtocal[6] = pinBytes[1];
		tempProtocal[7] = pinBytes[2];
		tempProtocal[8] = pinBytes[3];
		tempProtocal[9] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] +tempProtocal[6] + tempProtocal[7] + tempProtocal[8]);
		return tempProtocal;
	}
	
	/**
	 * 获取基本信息:用户年龄、性别、血型
	 * 发送：55 AA 03 09 B2 00 BE	type:1个字节
	 * 接收：55 AA 0F 09 B2 00 02 18 0A F0 64 46 40 54 06 16 3C 00 56	0 年龄 1 性别 2 血型 3 体重
	 * @return
	 */
	public static byte[] getBasicInfoProtocal(byte type){
		byte[] tempProtocal = new byte[7];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x03);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0xB2);
		tempProtocal[5] = type;
		tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
		return tempProtocal;
	}
	
	/**
	 * 设置基本信息
	 * @return
	 */
	public static byte[] getBasicInfoProtocal(byte type, byte height, byte weight){
		// Same command B2 as the one-argument overload. Length 05 instead of 03 makes room for
		// height and weight after type.
		byte[] tempProtocal = new byte[9];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x05);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0xB2);
		tempProtocal[5] = type;
		tempProtocal[6] = height;
		tempProtocal[7] = weight;
		tempProtocal[8] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6] + tempProtocal[7]);
		return tempProtocal;
	}
	
	/**
	 * 发送：55 AA 04 09 BA 02 00 C9
	 * @return
	 */
	public static byte[] getSetCommandBlankProtocal(byte byte1, byte byte2){
		byte[] tempProtocal = new byte[8];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x04);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0xBA);
		tempProtocal[5] = byte1;
		tempProtocal[6] = byte2;
		tempProtocal[7] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6]);
		return tempProtocal;
	}
	
	/**
	 * 获取公式
	 * 发送：55 AA 03 09 B3 01 C0
	 * 接收：55 AA 04 09 B3 01 01 C0 0 KM 1 Miles
	 * @return
	 */
	public static byte[] getUnitProtocal(){
		byte[] tempProtocal = new byte[7];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x03);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0xB3);
		// Sub-command 01 queries the unit. The overload below sends 02 to set it.
		tempProtocal[5] = (byte) (0x01);
		tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
		return tempProtocal;
	}
	
	/**
	 * 设置公式
	 * 发送：55 AA 04 09 B3 02 00 C2 0km 1Miles
	 * @return
	 */
	public static byte[] getUnitProtocal(int unitCode){
		byte[] tempProtocal = new byte[8];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x04);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0xB3);
		tempProtocal[5] = (byte) (0x02);
		// The cast keeps only the low 8 bits of unitCode. The documented values are 0 for km and 1
		// for miles.
		tempProtocal[6] = (byte) (unitCode);
		tempProtocal[7] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6]);
		return tempProtocal;
	}
	
	/**
	 * 
	 * 发送：55 AA 03 09 92 01 9F
	 * 接收：55 AA 0A 09 92 01 08 00 40 64 01 01 01 01 84  0 心率 1 步数 2 温度
	 * @return
	 */
	public static byte[] getQueryNoticeProtocal(){
		byte[] tempProtocal = new byte[7];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x03);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0x92);
		tempProtocal[5] = (byte) (0x01);
		tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
		return tempProtocal;
	}
	
	/**
	 * 提醒设置
	 * 发送：55 AA 07 09 92 02 64 01 F4 01 FE
	 * @return
	 */
	public static byte[] getSetNoticeProtocal(byte heartRate, byte[] step, byte tempRange){
		byte[] tempProtocal = new byte[11];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x07);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0x92);
		tempProtocal[5] = (byte) (0x02);
		tempProtocal[6] = heartRate;
		// step needs at least two elements, which are sent in array order. No byte order is chosen
		// here.
		tempProtocal[7] = step[0];
		tempProtocal[8] = step[1];
		tempProtocal[9] = tempRange;
		// With the documented values, 07+09+92+02+64+01+F4+01 = 0x1FE, and the cast keeps FE.
		tempProtocal[10] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6] + tempProtocal[7] + tempProtocal[8] + tempProtocal[9]);
		return tempProtocal;
	}
	
	/**
	 * 获取步长
	 * 发送：55 AA 03 09 91 01 9E
	 * 接收：单位是厘米
	 * @return
	 */
	public static byte[] getQueryStepLengthProtocal(){
		byte[] tempProtocal = new byte[7];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x03);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0x91);
		tempProtocal[5] = (byte) (0x01);
		tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
		return tempProtocal;
	}

	/**
	 * 设置步长
	 * 发送：55 AA 04 09 91 02 20 C0 厘米
	 * @return
	 */
	public static byte[] getSetStepLengthProtocal(int length){
		// 0 is sent unchanged. Any other value, negatives included, is clamped to 20..200 cm, so
		// it fits in one unsigned byte.
		if(length != 0){
			if(length < 20){
				length = 20;
			} else if(length > 200){
				length = 200;
			}
		}
		// Only the first element returned by Tool.getBytes is sent. 200 is held as the signed byte
		// -56 but goes on the wire as C8.
		byte lengthByte = Tool.getBytes(length, false)[0];
		byte[] tempProtocal = new byte[8];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x04);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0x91);
		tempProtocal[5] = (byte) (0x02);
		tempProtocal[6] = lengthByte;
		tempProtocal[7] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6]);
		return tempProtocal;
	}
	
	/**
	 * 获取环境显示类别
	 * 发送：55 AA 03 09 B8 01 C5
	 * 接收：55 AA 04 09 B8 01 00 C2 0 温度 1 气压 2 海拔高度
	 * @return
	 */
	public static byte[] getEnvironmentShowTypeProtocal(){
		byte[] tempProtocal = new byte[7];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x03);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0xB8);
		tempProtocal[5] = (byte) (0x01);
		tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
		return tempProtocal;
	}
	
	/**
	 * 设置环境显示类别
	 * 发送：55 AA 04 09 B8 02 00 C7 0 温度 1 气压 2 海拔
	 * @return
	 */
	public static byte[] getEnvironmentShowTypeProtocal(int typeCode){
		byte[] tempProtocal = new byte[8];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x04);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0xB8);
		tempProtocal[5] = (byte) (0x02);
		tempProtocal[6] = (byte) (typeCode);
		tempProtocal[7] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6]);
		return tempProtocal;
	}
	
	/**
	 * 获取经期
	 * 发送：55 AA 03 09 B1 01 BE
	 * 接收：55 AA 06 09 B1 02 01 14 1B B5 1为有经期 2为无经期
	 * @return
	 */
	public static byte[] getFemaleMenstrualProtocal(){
		byte[] tempProtocal = new byte[7];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x03);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0xB1);
		tempProtocal[5] = (byte) (0x01);
		tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
		return tempProtocal;
	}
	
	/**
	 * 设置经期
	 * 发送：55 AA 06 09 B1 02 01 14 1B F2 1为有经期 2为无经期 20天  27天
	 * @return
	 */
	public static byte[] getFemaleMenstrualProtocal(boolean on, int menstrualCycle, int menstrualNextDay){
		byte[] tempProtocal = new byte[10];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x06);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0xB1);
		tempProtocal[5] = (byte) (0x02);
		// on sends 01 and off sends 02, matching the documented 1 and 2.
		if(on){
			tempProtocal[6] = (byte) (0x01);
		} else {
			tempProtocal[6] = (byte) (0x02);
		}
		// Only the first element of each Tool.getBytes result goes into the frame.
		tempProtocal[7] = (byte) (Tool.getBytes(menstrualCycle, false)[0]);
		tempProtocal[8] = (byte) (Tool.getBytes(menstrualNextDay, false)[0]);
		tempProtocal[9] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6] + tempProtocal[7] + tempProtocal[8]);
		return tempProtocal;
	}
	
	/**
	 * 运动测量，移动运动
	 * 发送：55 AA 02 09 C1 CC
	 * 接收：55 AA 31 09 C1 01 01 0C FE 1B B5 00 00 00 00 00 00 03 E8 00 0A 03 20 00 00 00 00 00 00 00 00 00 00 9C AF 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 02 4C
	 * @return
	 */
	public static byte[] getSyncSportsDataProtocal(){
		return getRequestProtocalByType((byte)0xC1);
	}
	
	/**
	 * 睡眠测量
	 * 发送：55 AA 02 09 C2 CD
	 * 接收：55 AA 31 09 C2 01 01 0C FE 1B B5 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 2F 58
	 * @return
	 */
	public static byte[] getSyncSleepDataProtocal(){
		return getRequestProtocalByType((byte)0xC2);
	}
	
	/**
	 * 获取心率
	 * 发送：55 AA 02 09 CC D7
	 * 接收：55 AA 28 09 CC 01 01 0C FE 1B B5 A7 A7 A7 A7 A7 A7 A7 A7 3C 00 0A 00 3C 00 0A 00 3C 00 0A 00 3C 00 0A B4 00 3C 00 0A 00 3C 00 0A A7 A7 A7 A7 A7 A7 A7 A7 A7 A7 A7 A7 07 EA
	 * @return
	 */
	public static byte[] getSyncHeartRateDataProtocal(){
		return getRequestProtocalByType((byte)0xCC);
	}
	
	/**
	 * 获取环境
	 * 发送：55 AA 02 09 C5 D0
	 * 接收：55 AA 21 09 C5 01 01 0C FE 1B B5 45 FE B4 64 D8 9C 29 E7 46 FD DD 81 4B 5E A5 01 E6 2D E8 8E 48 1E 27 19 45 FC 0B 35 42 05 20 04 00 27 2B E1 8D
	 * @return
	 */
	public static byte[] getSyncEnvironmentDataProtocal(){
		return getRequestProtocalByType((byte)0xC5);
	}
	
	/**
	 * 获取主页数据
	 * 发送：55 AA 02 09 B7 C2
	 * 接收：55 AA 11 09 B7 02 64 00 00 00 00 00 00 40 01 05 90 00 00 A7 80
	 * @return
	 */
	public static byte[] getQueryMainPageDataProtocal(){
		return getRequestProtocalByType((byte)0xB7);
	}
	
	/**
	 * 获取基本计 根据 年龄、性别、体重身高等信息，计算出每个数字代表的卡路里 
	 * 发送：55 AA 03 09 93 01 A0
	 * @return
	 */
	public static byte[] getQueryBasicCalorieProtocal(){
		byte[] tempProtocal = new byte[7];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x03);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = (byte) (0x93);
		tempProtocal[5] = (byte) (0x01);
		tempProtocal[6] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5]);
		return tempProtocal;
	}
	
	/**
	 * 请求升级固件
	 * 发送：55 AA 02 09 C6 D1
	 * @return
	 */
	public static byte[] getRequestUpgradeFirmwareProtocal(){
		return getRequestProtocalByType((byte)0xC6);
	}
	
	/**
	 * 启动升级
	 * 发送：55 AA 02 09 A1 AC
	 * @return
	 */
	public static byte[] getStartUpgradeFirmwareProtocal(){
		return getRequestProtocalByType((byte)0xA1);
	}
	
	/**
	 * 发送有效数据
	 * 发送：55 AA 04 F9 A1 02 04 A4
	 * @return
	 */
	public static byte[] getSendFirmwareUpgradeDataLengthProtocal(int length){
		// Tool.getBytes must return at least two elements here. Both are placed in the order
		// returned.
		byte[] lengthBytes = Tool.getBytes(length, false);
		byte[] tempProtocal = new byte[8];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x04);
		// F9 takes the place of the 09 used by ordinary commands. Checksum: 04+F9+A1+02+04 =
		// 0x1A4, kept as A4.
		tempProtocal[3] = (byte) (0xF9);
		tempProtocal[4] = (byte) (0xA1);
		tempProtocal[5] = (byte) (lengthBytes[0]);
		tempProtocal[6] = (byte) (lengthBytes[1]);
		tempProtocal[7] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6]);
		return tempProtocal;
	}
	
	/**
	 * 发送升级包
	 * @return
	 */
	public static byte[] getFirmwareUpgradeProtocalByData(byte[] datas, byte frameNo){
		// Fixed 20-byte frame: header, length 10 (16 bytes: frameNo, A1 and 14 data bytes), then
		// checksum. datas must have at least 14 elements or this throws. Only the first 14 are
		// sent, so a shorter final chunk has to be padded before calling.
		byte[] tempProtocal = new byte[20];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x10);
		// frameNo sits where other frames carry 09, and it is included in the checksum.
		tempProtocal[3] = (byte) (frameNo);
		tempProtocal[4] = (byte) (0xA1);
		tempProtocal[5] = datas[0];
		tempProtocal[6] = datas[1];
		tempProtocal[7] = datas[2];
		tempProtocal[8] = datas[3];
		tempProtocal[9] = datas[4];
		tempProtocal[10] = datas[5];
		tempProtocal[11] = datas[6];
		tempProtocal[12] = datas[7];
		tempProtocal[13] = datas[8];
		tempProtocal[14] = datas[9];
		tempProtocal[15] = datas[10];
		tempProtocal[16] = datas[11];
		tempProtocal[17] = datas[12];
		tempProtocal[18] = datas[13];
		tempProtocal[19] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4] + tempProtocal[5] + tempProtocal[6] + tempProtocal[7] + tempProtocal[8] + tempProtocal[9] + tempProtocal[10] + tempProtocal[11] + tempProtocal[12] + tempProtocal[13] + tempProtocal[14] + tempProtocal[15] + tempProtocal[16] + tempProtocal[17] + tempProtocal[18]);
		return tempProtocal;
	}
	
	/**
	 * 发送升级成功
	 * 发送：55 AA 02 B9 A1 5C
	 * @return
	 */
	public static byte[] getSendFirmwareUpgradeFinishProtocal(){
		byte[] tempProtocal = new byte[6];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x02);
		tempProtocal[3] = (byte) (0xB9);
		tempProtocal[4] = (byte) (0xA1);
		// 02+B9+A1 = 0x15C, kept as 5C.
		tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
		return tempProtocal;
	}
	
	/**
	 * 允许手环开始发送数据
	 * 55 AA 02 E9 type CHECK
	 * 手机发送给手环，0xE9。（1个字节表示，0共享数据，1 tem 3 pedo 4sleep 5ecg 长度为1）
	 * @return
	 */
	public static byte[] getAllowToSyncProtocal(byte type){
		// There is no 09 byte here. E9 sits at index 3 and type at index 4, so the length stays
		// 02.
		byte[] tempProtocal = new byte[6];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x02);
		tempProtocal[3] = (byte) (0xE9);
		tempProtocal[4] = (byte) (type);
		tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
		return tempProtocal;
	}
	
	/**
	 * 表示收到正确的数据，备注0xD1
	 * @return
	 */
	public static byte[] getReceiveDataCorrectProtocal(byte type){
		// Same shape as the sync permission frame, with D1 at index 3 and type at index 4.
		byte[] tempProtocal = new byte[6];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x02);
		tempProtocal[3] = (byte) (0xD1);
		tempProtocal[4] = (byte) (type);
		tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
		return tempProtocal;
	}
	
	/**
	 * 表示收到正确的同步数据，备注0xB1
	 * @return
	 */
	public static byte[] getReceiveSyncDataCorrectProtocal(byte type){
		// Same shape with B1 at index 3 and type at index 4.
		byte[] tempProtocal = new byte[6];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x02);
		tempProtocal[3] = (byte) (0xB1);
		tempProtocal[4] = (byte) (type);
		tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
		return tempProtocal;
	}
	
	/**
	 * 删除手环历史数据，当前返回空协议
	 * @return
	 */
	public static byte[] getDeleteDataProtocal(byte type){
		byte[] tempProtocal = new byte[0];
		return tempProtocal;
	}
	
	/**
	 * 得到请求的协议
	 * @return
	 */
	private static byte[] getRequestProtocalByType(byte type){
		// Shared form for requests whose body is just 09 and the command type. For type C9:
		// 02+09+C9 = D4.
		byte[] tempProtocal = new byte[6];
		tempProtocal[0] = (byte)0x55;
		tempProtocal[1] = (byte)0xAA;
		tempProtocal[2] = (byte) (0x02);
		tempProtocal[3] = (byte) (0x09);
		tempProtocal[4] = type;
		tempProtocal[5] = (byte) (tempProtocal[2] + tempProtocal[3] + tempProtocal[4]);
		return tempProtocal;
	}

}
