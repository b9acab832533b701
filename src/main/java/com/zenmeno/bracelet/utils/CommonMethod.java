/*
 * Static helpers for the bracelet app: distance, step length, calorie, metabolic rate and
 * heart-rate zone maths, date and month comparisons, phone and email checks, bitmap caching,
 * Chinese script conversion, unit conversion, firmware package lookup and QR code drawing.
 * Distance methods read a stored step length through BraceletSql and pick a device rule from
 * AppConstants.braceletType and a firmware version (from Remember or a parameter), falling back to
 * getFeetLong or getRunFeetLong. getNextMensesday builds on getSpendMonth, getSpendDay and
 * getZeroTime, ifFirmwarePackageExist on getAllFirmwareName and getVersionNumberFromFileName, and
 * generateQRCode on bitMatrix2Bitmap. The only shared mutable state is the static lastClickTime
 * used by isFastDoubleClick.
 */
package com.zenmeno.bracelet.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenmeno.bracelet.BraceletApp;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.db.BraceletSql;
import com.zenmeno.bracelet.entity.NoticeData;
import com.zenmeno.bracelet.entity.UserInfo;
import com.zenmeno.bracelet.entity.WomenSafePeriod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import taobe.tec.jcc.JChineseConvertor;

/**
 * 通用方法
 */
public class CommonMethod {
	private static final String TAG = "CommonMethod";
	/**最近一次点击的时间*/  
	private static long lastClickTime;
	/**
	 * 获得距离
	 * @param height 身高
	 * @param stepNum 步数
	 */
	public static float getDistance(int height,int stepNum){
		// Locale.ENGLISH fixes the decimal separator as '.', so the formatted text can be parsed
		// back by Float.valueOf on any device locale.
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH); 
		df.applyPattern("##0.00"); 
		// Step length is half the height times a factor chosen by three height bands. Example:
		// height 170 falls in the middle band, 85 * 0.92857 gives 78.93, and 1000 steps give
		// 0.7893 * 1000 = 789.29 after two-place formatting.
		float feetLong = 0;
		if (height<=156) {
			feetLong = (float)(0.9047619104385376*(height* 0.50));
		}else if(height>156&&height<174){
			feetLong = (float)(0.9285714030265808*(height* 0.50));
		}else if(height>=174){
			feetLong = (float)(0.9523809552192688*(height* 0.50));
		}
		float distance = (feetLong/(float)100)*stepNum;
		return Float.valueOf(df.format(distance));
	}
	/**
	 * 获得距离
	 * @param context
	 * @param height 身高
	 * @param stepNum 步数
	 * @return
	 */
	public static float getDistanceKeepDecimal(Context context,int height,int stepNum){
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH); 
		df.applyPattern("##0.000000"); 
		float distance = 0;
		// A stored step length whose integer part is 0 (including anything below 1) counts as
		// unset and the height-based value is used instead.
		NoticeData noticeData = BraceletSql.getInstance(context).queryNoticeDataByUserId(AppConstants.CUR_USER_ID);
		float feetLong = 0;
		if ((int)noticeData.stepLength!=0) {
			feetLong = noticeData.stepLength;
		}else{
			feetLong = getFeetLong(height);
		}
		// getFeetLong already applies the 0.9 factor for type 1 devices and type 0 devices at
		// version 100007 or later, and this line applies it only to the others, so the height
		// fallback gets the factor once either way; a stored step length gets it only on the older
		// path.
		int value = Remember.getInt("current_firmware_version_in_bracelet", 0);
		if(AppConstants.braceletType == 1||(AppConstants.braceletType == 0&&value>=100007)){
			distance = (feetLong/(float)100)*stepNum;
		}else
			distance = (feetLong/(float)100)*stepNum*0.9f;
		return Float.valueOf(df.format(distance));
	}
	/**
	 * 获得距离
	 * @param context
	 * @param height 身高
	 * @param step 步数
	 * @return
	 */
	public static float getDistanceKeepDecimal(Context context,int height,int step,int walkRunStatus,int braceletVersion){
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH); 
		df.applyPattern("##0.000000"); 
		float distance = 0;
		// Running uses its own step length only when walkRunStatus is 1 and the device rule
		// passes; every other case takes the walking branch with the same rules as the
		// three-argument overload, except that the version comes from braceletVersion here.
		NoticeData noticeData = BraceletSql.getInstance(context).queryNoticeDataByUserId(AppConstants.CUR_USER_ID);
		float feetLong =0;
		if(walkRunStatus == 1&&(AppConstants.braceletType == 1||(AppConstants.braceletType == 0&&braceletVersion>=100007))){
			if ((int)noticeData.runStepLength!=0) {
				feetLong = noticeData.runStepLength;
			}else{
				// getRunFeetLong carries no 0.9 factor, so running distance is the plain step
				// length times steps.
				feetLong = getRunFeetLong(height);
			}
			distance = (feetLong/(float)100)*step;
		}else{
			if ((int)noticeData.stepLength!=0) {
				feetLong = noticeData.stepLength;
			}else{
				feetLong = getFeetLong(height);
			}
			if(AppConstants.braceletType == 1||(AppConstants.braceletType == 0&&braceletVersion>=100007)){
				distance = (feetLong/(float)100)*step;
			}else
				distance = (feetLong/(float)100)*step*0.9f;
		}
		return Float.valueOf(df.format(distance));
	}
	/**
	 * 根据身高获得行走步长
	 * @param height 身高
	 */
	public static float getFeetLong(int height){
		// Same height bands as getDistance; the result is then cut by 0.9 for type 1 devices and
		// for type 0 devices whose stored firmware version is at least 100007.
		float feetLong = 0;
		if (height<=156) {
			feetLong = (float)(0.9047619104385376*(height* 0.50));
		}else if(height>156&&height<174){
			feetLong = (float)(0.9285714030265808*(height* 0.50));
		}else if(height>=174){
			feetLong = (float)(0.9523809552192688*(height* 0.50));
		}
		int value = Remember.getInt("current_firmware_version_in_bracelet", 0);
		if(AppConstants.braceletType == 1||(AppConstants.braceletType == 0&&value>=100007)){
			feetLong = feetLong*0.90f;
		}
		return feetLong;
	}
	/**
	 * 根据身高获得跑步步长
	 * @param height 身高  跑步1.425
	 */
	public static float getRunFeetLong(int height){
		// Example: height 180 uses the top band, 90 * 0.95238 = 85.71, then * 1.425 gives about
		// 122.14.
		double feetLong = 0;
		if (height<=156) {
			feetLong = (height* 0.50)*0.9047619104385376;
		}else if(height>156&&height<174){
			feetLong = (height* 0.50)*0.9285714030265808;
		}else if(height>=174){
			feetLong = (height* 0.50)*0.9523809552192688;
		}
		return (float)(1.425*feetLong);
	}
	/**
	 * 轻晨运动 计算卡路里  计算方式： 卡路里=步数*步长*体重*系数
	 * @param number 步数
	 * @param height 身高
	 * @param weight 体重
	 * @return
	 */
    public static float getCalorieNew(int number,int height,float weight){
    	// Weight is truncated to an integer before use and the step count is divided by 10.
    	// Example: 1000 steps, 170 cm, 60.5 kg use the middle band: 100 / 118 * 60 * 1.7 = 86.44.
    	float calorie = 0;
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH); 
		df.applyPattern("##0.00"); 
    	if(height<=156){
    		calorie = ((float)number/10)*19/(float)2294*(int)weight*(height/(float)100);
    	}else if(height>156&&height<174){
    		calorie = ((float)number/10)*(float)1/(float)118*(int)weight*(height/(float)100);
    	}else if(height>=174){
    		calorie = ((float)number/10)*10/(float)1147*(int)weight*(height/(float)100);
    	}
        return Float.valueOf(df.format(calorie));
    }
    /**
     * 获得标准消耗热量 公式：117*身高*体重*步数/201600*0.65
     */
    public static int getStandardCalorie(float height,float weight,int stepNum){
        // The final expression adds 0.05 before rounding to a whole number. Example: height 170,
        // weight 60, 100 steps give 591.96, times 0.65 is 384.78, which becomes 385.
        float factor = 0.65f;
        double fCalories = 117*height*weight*stepNum/201600f;
        return (int)(Math.round(((double)factor*fCalories*10+0.5)/10));
    }
    
    /**
     * 计算基础代谢
     * @param sex 0-female,1-male
     * @param weight
     * @param height
     * @param age
     * @return 
     */
    public static int calculateBasalMetabolicRate(Context context, int sex, float weight, int height, int age) {
		// Any sex value other than 0 or 1 leaves the result at 0. Example: female, 55 kg, 160, age
		// 30 gives 661 + 528 + 275.2 - 141 = 1323.2, rounded to 1323.
		int resultBasalMet = 0;
		switch (sex) {
			case 0: // 女性
				resultBasalMet = Math.round(661 + 9.6f * weight + 1.72f * height - 4.7f * age);
				break;
			case 1: // 男性
				resultBasalMet = Math.round(67 + 13.73f * weight + 5 * height - 6.9f * age);
				break;
		}
		return resultBasalMet;
    }
    
    /**
     * 获得基础代谢
     * @param sex 0-female,1-male
     * @param weight
     * @param height
     * @param age
     * @return
     */
    public static int getCalculateBasalMetabolicRate(Context context, int sex, float weight, int height, int age) {
    	// A stored value for the current user and account takes priority; 0 from the query means
    	// none is stored and the same formulas as calculateBasalMetabolicRate are used.
    	int resultBasalMet = BraceletSql.getInstance(context).queryBasicMetabolicByIds(AppConstants.CUR_USER_ID, AppConstants.CUR_ACCOUNT_ID);
    	if(resultBasalMet==0){
	    	resultBasalMet = 0;
			switch (sex) {
				case 0: // 女性
					resultBasalMet = Math.round(661 + 9.6f * weight + 1.72f * height - 4.7f * age);
					break;
				case 1: // 男性
					resultBasalMet = Math.round(67 + 13.73f * weight + 5 * height - 6.9f * age);
					break;
			}
    	}
		return resultBasalMet;
    }
    
    
    
	/**
	 * 判断区间数据
	 * @param number 心率值
	 */
	public static int getHearRageLevel(int number){
		// Bands: up to 60 gives -1, 61-75 gives 0, 76-100 gives 1, 101-199 gives 2; 200 and above
		// match no branch and return the initial 0.
		int level = 0;
		if (number<=60) {
			level = -1;
		}else if(number<=75&&number>60){
			level = 0;
		}else if(number<=100&&number>75){
			level = 1;
		}else if(number<200&&number>100){
			level = 2;
		}
		return level;
	}
	/**
	 * 判断区间数据
	 * @param number 心率值  age 年龄
	 */
	public static int getHearRageSportLevel(int number,int age){
		// Thresholds are truncated fractions of 220 minus age. Example: age 20 gives 200, so up to
		// 120 is -1, 121-140 is 0, 141-160 is 1, 161-199 is 2, and 200 or more returns the initial
		// 0.
		int level = 0;
		int count = 220-age;
		if (number<=(int)(count*0.6)) {
			level = -1;
		}else if(number<=(int)(count*0.7)&&number>(int)(count*0.6)){
			level = 0;
		}else if(number<=(int)(count*0.8)&&number>(int)(count*0.7)){
			level = 1;
		}else if(number<count&&number>(int)(count*0.8)){
			level = 2;
		}
		return level;
	}
	/**
	 * Temperature is cast to short, so only its low 16 bits are kept as a signed value before
	 * scaling; a pressure equal to 101.325 makes t zero and the altitude 0. The float result is
	 * truncated toward zero by intValue.
	 */
	@SuppressLint("UseValueOf")
	public static int getAltitude(float press,int temp){
		ShowLog.i("通过气压和温度获取海拔高度", "press = "+press+",temp = "+temp);
		float tem = (short) temp / 480f + 42.5f + 273.15f;
		float t = (float) (Math.pow(101.325f/press,0.190283)-1);    
		int altitude = new Float(153.9517* tem * t).intValue();   
		ShowLog.i("通过气压和温度获取海拔高度", "altitude = "+altitude);
		return altitude;
	}

	public static byte[] getBytes(int s, boolean bBigEnding){

		// Each pass takes the low byte and shifts right by 8. Example: 0x01020304 gives
		// {01,02,03,04} when bBigEnding is true and {04,03,02,01} otherwise.
		byte[] buf = new byte[4];
		if(bBigEnding)
			for(int i = buf.length - 1; i >= 0; i--) { 
				buf[i] = (byte)(s & 0x00FF);
				s >>= 8;
			}
		else
			for(int i = 0; i < buf.length; i++) {
				buf[i] = (byte)(s & 0x00FF);
				s >>= 8;
			}
		return buf;
	}
	
	/**
	 * 获取以00结束的时间 例如：02
	 */
	public static String getZeroTime(int num){
		// Values below 10 get a leading zero, e.g. 2 becomes "02"; 12 stays "12".
		String str = "";
		if (num<10) {
			str = "0"+num;			
		}else {
			str = String.valueOf(num);
		}
		return str;
	}
	
	/**
	 * 计算两时间差
	 * @param startTime 
	 * @param midwayTime
	 */
	public static int getSpendTime(String startTime,String midwayTime){
		// Returns the difference in whole seconds, negative when midwayTime is earlier, and 0 when
		// either string fails to parse. Example: 10:00:00 to 10:05:30 on the same day gives 330.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ShowLog.i(TAG, "计算两时间差startTime = "+startTime+",midwayTime="+midwayTime);
		Date start;
		Date end;
		int timeDiff = 0;
		try {
			start = format.parse(startTime);
			end = format.parse(midwayTime);
			long startT = start.getTime(); 
			long midwayT = end.getTime(); 
			timeDiff = (int) ((midwayT-startT)/1000);
			ShowLog.i("", "timeDiff = "+timeDiff);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeDiff;
		
	}
	/**
	 * 计算两时间天数差
	 * @param startTime
	 * @param midwayTime
	 */
	public static int getSpendDay(String startTime,String midwayTime){
		// Either string failing to parse leaves the result at 0.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		ShowLog.i(TAG, "计算两时间差startTime = "+startTime+",midwayTime="+midwayTime);
		Date start;
		Date end;
		int timeDiff = 0;
		try {
			start = format.parse(startTime);
			end = format.parse(midwayTime);
			long startT = start.getTime(); 
			long midwayT = end.getTime(); 
			// Rounding to the nearest whole day absorbs an hour lost or gained at a daylight-saving
			// change. The result is negative when midwayTime is earlier.
			timeDiff = (int) Math.round((midwayT-startT)/(1000.0*60*60*24));
			ShowLog.i("计算两时间天数差", "timeDiff = "+timeDiff);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeDiff;
	}
	/**
	 * 是否是一周内的数据
	 * day1 2015-10-05 day2 2015-10-11 sysDay 2015-10-08
	 */
	public static boolean isBigWeek(String day1,String day2,String sysDay){
		// True only when day1 is strictly before day2 and sysDay lies between them inclusive; with
		// the dates in the Javadoc, sysDay 2015-10-05 or 2015-10-11 also counts.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date time1 = null;	Date time2 = null; Date sTime = null;
		try {
			time1 = sdf.parse(day1);
			time2 = sdf.parse(day2);
			sTime = sdf.parse(sysDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time2.getTime()>time1.getTime()&&time1.getTime()<=sTime.getTime()&&time2.getTime()>=sTime.getTime();
	}
	/**
	 * 比较日期是否大于
	 * day1 2015-10-05  day2 2015-10
	 */
	public static boolean isBigMonth(String day1,String day2){
		// The pattern reads only year and month and ignores the rest of the text, so days are not
		// compared. Example: "2015-10-31" against "2015-10" is true here because the months are
		// equal.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		Date time1 = null;	Date time2 = null;
		try {
			time1 = sdf.parse(day1);
			time2 = sdf.parse(day2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time1.getTime()>=time2.getTime();
	}
	/**
	 * 比较日期是否大于
	 * day1 2015-10-05  day2 2015-10
	 */
	public static boolean isBigMonth2(String day1,String day2){
		// Strict version of isBigMonth: "2015-10-31" against "2015-10" is false, "2015-11-01" is
		// true.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		Date time1 = null;	Date time2 = null;
		try {
			time1 = sdf.parse(day1);
			time2 = sdf.parse(day2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time1.getTime()>time2.getTime();
	}
	/**
	 * 时间是否超过5分钟
	 */
	public static boolean isExceedFiveMintue(String selectTime,String system,int time){
		// An empty time on either side counts as exceeded.
		if(TextUtils.isEmpty(selectTime)||TextUtils.isEmpty(system))
			return true;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date time1 = null;	Date time2 = null;
		try {
			time1 = sdf.parse(selectTime);
			time2 = sdf.parse(system);
			// The window length comes from the time parameter, not a fixed five. True when
			// selectTime is at or after system plus time minutes. Example: system 10:00:00 and
			// time 5: 10:05:00 gives true, 10:04:59 gives false.
			Calendar c = Calendar.getInstance();
			c.setTime(time2);
			c.add(Calendar.MINUTE, time);
			time2 = c.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time2.getTime()>time1.getTime()?false:true;
	}
    public static List<byte[]> getFromFile(String path){   
    	// The file is read as fixed 14-byte records; the count is available() divided by 14, so a
    	// 30-byte file yields 2 records and its last 2 bytes are skipped. On an error the records
    	// read so far are returned.
    	List<byte[]> arrayList = new ArrayList<byte[]>();
    	FileInputStream fin = null;  
    	try {  
    		fin = new FileInputStream(path);  
    		int length = fin.available(); 

    		for (int i = 0; i < length/14; i++) {
    			byte[] buffer = new byte[14];  
    			fin.read(buffer, 0, 14);
    			arrayList.add(buffer);
			}
    	} catch (Exception e) {   
    		ShowLog.e(e);
    	}  
    	finally {  
    		if (fin != null) {  
    			try {
					fin.close();
				} catch (Exception e) {
					ShowLog.e(e);
				}  
    		}   
    	}  
    	return arrayList;   
    }   
    // 获取手机的网络状态   
    public static boolean isNetworkAccessiable(Context context) {   
            ConnectivityManager CM = (ConnectivityManager) context   
                            .getSystemService(Context.CONNECTIVITY_SERVICE);   
            // No active network, or one that reports itself unavailable, counts as offline.
            NetworkInfo info = CM.getActiveNetworkInfo();   
            if (info == null || !info.isAvailable()) {   
                    return false;   
            }   
            return true;   
    }
    //判断号码是否是手机号
	public static boolean isMobileNO(String mobiles) {
		boolean flag = false;
		// Only the length is checked: any string of up to 16 characters, empty included, passes; a
		// null input throws inside the try and returns false.
		try {
			if(mobiles.length()<=16)
				flag = true;
			else 
				flag = false;
		} catch (Exception e) {
		}
		return flag;
	}
	// 匹配国外的手机号码，允许1-15位
	public static boolean isMoblieOverSea(String mobiles) {
		if (mobiles.length() > 15) {
			return false;
		} else {
			// Requires 1 to 15 ASCII digits, so an empty string fails.
			String regex = "^[0-9]{1,15}$";// 1-15位
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(mobiles);
 
			return matcher.matches();
		}
	}
	public static boolean isMobileNO2Contact(String mobiles) {
		boolean flag = false;
		// Exactly 11 characters, all digits.
		if (mobiles.length() != 11)
			flag = false;
		else {
			Pattern p = Pattern.compile("[0-9]*");
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		}
		return flag;
	}
	public static boolean checkEmail(String email) {
		boolean flag = false;
		try {
				String check = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
				Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(email);
				flag = matcher.matches();
		} catch (Exception e) {
		}
		return flag;
	}
	/**
	 * cache a bitmap as JPEG into the specified file.
	 * 
	 * @param file
	 *            the file to write the bitmap to
	 * @param bitmap
	 *            thr bitmap to be cached
	 * @throws Exception
	 */
	public static void cache(File file, Bitmap bitmap) throws Exception {
		// A null bitmap writes nothing. The stream overwrites an existing file whether or not
		// createNewFile created it; JPEG quality is 50.
		if (bitmap != null) {
			try {
				// create the cache file
				file.createNewFile();
				OutputStream outStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);// 把位图的压缩信息写入到一个指定的输出流中
				outStream.flush();
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * cache a bitmap in the face cache folder, named by the MD5 of its url.
	 * 
	 * @param url
	 *            the bitmap's url link address from network
	 * @param bitmap
	 *            thr bitmap to be cached
	 * @throws Exception
	 */
	public static void cache(String url, Bitmap bitmap) throws Exception {
		// The target file is made before the null check, named by SignatureTool.signByMD5 of the
		// url.
		File file = FileTool.getInstance().createFaceFile(
				SignatureTool.signByMD5(url));

		if (bitmap != null) {
			try {
				// create the cache file
				file.createNewFile();
				OutputStream outStream = new FileOutputStream(file);
				// The format is chosen from the url's last path segment: any case of "PNG" in it,
				// e.g. ".../a.png?x=1", selects PNG, where the quality value is ignored;
				// everything else is JPEG at quality 50.
				if (url.substring(url.lastIndexOf("/") + 1).toUpperCase()
						.contains("PNG")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 50, outStream);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
				}
				outStream.flush();
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * cache a bitmap as PNG into the specified file.
	 * 
	 * @param file
	 *            the file to write the bitmap to
	 * @param bitmap
	 *            thr bitmap to be cached
	 * @throws Exception
	 */
	public static void cacheCarLogo(File file, Bitmap bitmap) throws Exception {
		// Always PNG, whatever the file name.
		if (bitmap != null) {
			try {
				// create the cache file
				file.createNewFile();
				OutputStream outStream = new FileOutputStream(file);

				bitmap.compress(Bitmap.CompressFormat.PNG, 50, outStream);// 把位图的压缩信息写入到一个指定的输出流中

				outStream.flush();

				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取台湾字
	 * @param chinaStr
	 * @return
	 */
	public static String getTaiWan(String chinaStr){
		String s;
		// Converts simplified to traditional characters; a library load failure returns an empty
		// string.
		try {
			JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
			s = jChineseConvertor.s2t(chinaStr);
		} catch (IOException e) {
			s = "";
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * 将繁体字转为大陆汉字
	 * @param fontChina
	 * @return
	 */
	public static String getChina(String fontChina){
		String s;
		// Converts traditional to simplified characters; a library load failure returns an empty
		// string.
		try {
			JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
			s = jChineseConvertor.t2s(fontChina);
		} catch (IOException e) {
			s = "";
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * 距离下次生理期天数
	 * @return
	 */
	public static int getNextMensesday(UserInfo info){
		int nextDay = 0;
		SafePeriodUtil safePeriod = new SafePeriodUtil();
		// Today is formatted without zero padding, e.g. "2015-9-8", so the split parts parse
		// directly to numbers.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		Date date = new Date();
		String currentDay = sdf.format(date);
		int current_year = Integer.parseInt(currentDay.split("-")[0]);
		int current_month = Integer.parseInt(currentDay.split("-")[1]);
		int current_day = Integer.parseInt(currentDay.split("-")[2]);
		int selectYear = 0, selectMonth = 0, selectDay = 0;
        int averagecyc = 0, averagemenses = 0;
		try {
			selectYear = Integer.parseInt(info.menstruationDate.split("-")[0]);
            selectMonth = Integer.parseInt(info.menstruationDate.split("-")[1]);
            selectDay = Integer.parseInt(info.menstruationDate.split("-")[2]);
		} catch (Exception e) {
			e.printStackTrace();
			info.menstruationDate = DateUtil.getNowTime("yyyy-MM-dd");
			info.menstruationCycle = 28;
			info.menstruationDays = 5;
			BraceletSql.getInstance(BraceletApp.getInstance()).updateUserMenstruationDate(info.userId, info.menstruationDate, info.menstruationDays, info.menstruationCycle);
			selectYear = Integer.parseInt(info.menstruationDate.split("-")[0]);
            selectMonth = Integer.parseInt(info.menstruationDate.split("-")[1]);
            selectDay = Integer.parseInt(info.menstruationDate.split("-")[2]);
		}
         averagecyc = info.menstruationCycle;
         averagemenses = info.menstruationDays;
        // The calendar month offset from the stored start date to today decides which months
        // getCalendar is asked for; compareMonth + 1 is searched against today's day of month.
        int compareMonth = getSpendMonth(info.menstruationDate, currentDay);  //计算当前时间是选择的日期的月份的第几个月了
        List<WomenSafePeriod> temp = safePeriod.getCalendar(selectYear, selectMonth, selectDay, averagecyc, averagemenses, compareMonth+1);
		for (WomenSafePeriod womenSafePeriod : temp) {
			// The first entry tagged 3 whose dayNum is later than today's day of month gives the
			// distance directly.
			if (womenSafePeriod.mensesTag == 3&&womenSafePeriod.dayNum>current_day) {
				nextDay = womenSafePeriod.dayNum - current_day;
				break;
			}
		}
		if(nextDay<1){
			// Nothing found means asking for one more month; the first tag-3 day is placed in next
			// month, with December rolling over to January of the next year, and the gap is
			// measured by getSpendDay. The unpadded month still parses under "yyyy-MM-dd".
			temp = safePeriod.getCalendar(selectYear, selectMonth, selectDay, averagecyc, averagemenses, compareMonth+2);
			for (WomenSafePeriod womenSafePeriod : temp) {
				if (womenSafePeriod.mensesTag == 3) {
				    String selectDateKey = "";
				    if((current_month+1)>12){//月份超过12时，就是跨年了
				    	selectDateKey = current_year+1 + "-" +"01" + "-" + getZeroTime(womenSafePeriod.dayNum);
				    }else{
				    	selectDateKey = current_year + "-" +(current_month+1) + "-" + getZeroTime(womenSafePeriod.dayNum);
				    }
				    String nowTime = DateUtil.getNowTime("yyyy-MM-dd");
				    nextDay = getSpendDay(nowTime,selectDateKey);
					break;
				}
			}
		}
		if(nextDay<1){
			// Still below 1, so two months ahead is tried. Example: current month 11 gives 13,
			// i.e. "01" of next year; month 12 gives "02". A value below 1 after this search is
			// returned as it is.
			temp = safePeriod.getCalendar(selectYear, selectMonth, selectDay, averagecyc, averagemenses, compareMonth+3);
			for (WomenSafePeriod womenSafePeriod : temp) {
				if (womenSafePeriod.mensesTag == 3) {
				    String selectDateKey = "";
				    
				    if((current_month+2)>12){
				    	selectDateKey = current_year+1 + "-" +getZeroTime(current_month+2-12) + "-" + getZeroTime(womenSafePeriod.dayNum);
				    }else{
				    	selectDateKey = current_year + "-" +(current_month+2) + "-" + getZeroTime(womenSafePeriod.dayNum);
				    }
				    String nowTime = DateUtil.getNowTime("yyyy-MM-dd");
				    nextDay = getSpendDay(nowTime,selectDateKey);
					break;
				}
			}
		}
		return nextDay;
	}
    /**
     * 公英制转换
     * @param type  1-身高cm、ft, 2-里程km、miles, 3-体重kg、pound, 4-体温摄氏度、华氏度
     * @return
     */
    public static float transferMetricToBritish(int type,float value){
    	// Every conversion rounds to one decimal place; an unknown type returns 0. Examples: 10 km
    	// gives 6.2 miles, 60 kg gives 132.3 pounds, 37 degrees gives 98.6.
    	float result = 0;
    	switch (type) {
		case 1:
			// Example: 180 gives 5.9055, which rounds to one place as 5.9.
			result = (float)(Math.round(value / 30.48*10))/10;
			break;
		case 2:
			result = (float)(Math.round(value * 0.6213712*10))/10;
			break;
		case 3:
			result = (float)(Math.round(value * 2.2046226*10))/10;
			break;
		case 4:
			result = (float)(Math.round((1.8*value+32)*10))/10;
			break;
		}
    	return result;
    }
    /**
     * 公英制转换
     * @param type  1-身高cm、ft, 2-里程km、miles, 3-体重kg、pound, 4-体温摄氏度、华氏度
     */
    public static float transferBritishToMetric(int type,float value){
    	// An unknown type returns 0. Example: 132.3 pounds gives 132.3 / 2.2046226 = 60.01,
    	// rounded to 60.0.
    	float result = 0;
    	switch (type) {
		case 1:
			// Height and distance are rounded to two places here, weight and temperature to one.
			// Example: 5.5 gives 167.64.
			result = (float)(Math.round((value * 30.48)*100))/100;
			break;
		case 2:
			result = (float)(Math.round((value / 0.6213712)*100))/100;
			break;
		case 3:
			result = (float)(Math.round((value / 2.2046226)*10))/10;
			break;
		case 4:
			result = (float)(Math.round(((value-32)/1.8)*10))/10;
			break;
		}
    	return result;
    }
    
    /**
     * 判断固件包是否存在
     * @param context
     * @param type
     * @return
     */
    public static boolean ifFirmwarePackageExist(Context context,int type){
    	ShowLog.i(TAG, "if Firmware Package Exist");
    	// Types other than 0 and 1 leave the server version at 0, which matches a file only if it
    	// yields version 0.
    	int v_inServer = 0,v_inPackage = 0;
    	String[] name = null;
    	switch (type) {
		case 0://def
			v_inServer = Remember.getInt("current_firmware_version_in_server", 0);//服务器固件版本        	
			break;
		case 1://smart bracelet v1
			v_inServer = Remember.getInt("current_firmware_version_in_server_g1", 0);//服务器固件版本        	
			break;
		}
    	// A null list, e.g. when the folder was just created, means no package; otherwise any file
    	// whose name gives the server version for this type is enough.
    	name = getAllFirmwareName(context);
    	if(name==null)
    		return false;
		for (int j = 0; j < name.length; j++) {
			v_inPackage = getVersionNumberFromFileName(name[j],type);
			if(v_inServer==v_inPackage)
				return true;
		}
    	return false;
    }
    /**
     * 获取文件名所属固件版本
     * @param ossName
     * @param type 固件型号
     * @return
     */
    public static int getVersionNumberFromFileName(String ossName,int type){
    	// The character at index 10 must be the type digit and the six characters at indices 12-17
    	// are the version, e.g. "100007". A name that is too short, non-numeric or of another type
    	// returns -1.
    	int versionCode = -1;
    	try {
			String code = ossName.substring(12, 18);
			String data = ossName.substring(10, 11);
			if(Integer.parseInt(data)==type)
				versionCode = Integer.parseInt(code);
		} catch (Exception e) {
		}
    	return versionCode;
    }
    /**
     * 获取所有目前存在文件名称
     * @param context
     * @return
     */
    public static String[] getAllFirmwareName(Context context){
    	ShowLog.i(TAG, "getAllFirmwareName");
    	String[] name = null;
        // When the folder is missing it is created and null is returned; mkdir creates only the
        // last level.
        String savepath = FileUtil.getDiskCacheDir(context, "cnlaunch") + "firmware/";
        ShowLog.i(TAG, "firmware save path is --> " + savepath);
        File files = new File(savepath);
        if(files.exists()){  //如果文件夹存在
        	name = files.list();//files为需要在指定文件夹或路径中获取所有文件名
        }else{
        	files.mkdir();
        }
        ShowLog.i(TAG, "getAllFirmwareName finish");
    	return name;
    }
    /**
     * 检查某个APP是否安装
     * @param packagename
     */
    public static boolean isAppInstalled(Context context,String packagename) {
        PackageInfo packageInfo;
        // The package manager throws for an unknown package name, which is reported as not
        // installed.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }  
    //byte 转 hex
	public static String toHex(byte[] buffers){
		// Each byte becomes two lowercase hex digits, high nibble first; {0x0A, (byte)0xFF} gives
		// "0aff".
		StringBuffer sb = new StringBuffer(buffers.length*2);
		for(byte buffer : buffers){
			sb.append(Character.forDigit((buffer&0xf0)>>4,16));
			sb.append(Character.forDigit(buffer&0xf,16));
		}
		return sb.toString();
	}  
	public static boolean isFastDoubleClick() {  
        // Only a click that is not fast updates lastClickTime, so repeated taps are measured from
        // the last accepted one. Example: taps at 0, 500 and 900 ms: 500 is fast, 900 is not and
        // becomes the new reference. A zero or negative gap counts as not fast.
        long time = System.currentTimeMillis();   
        long timeD = time - lastClickTime;   
        boolean result = false;
        if ( 0 < timeD && timeD < 800) {
        	result = true;   
        } else {
        	result = false;
        	lastClickTime = time;
        }
		return result;
    }
	public static int getSpendMonth(String startDate,String endDate){
		int monthCount = 0;
		// Both dates are read as year and month only. Example: "2015-11-20" to "2016-02-03" gives
		// 12 + (1 - 10) = 3, since Calendar months start at 0. Either parse failing returns 0;
		// both branches give the same result when the years match.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
	    Calendar c = Calendar.getInstance();  
	    try {
			c.setTime(sdf.parse(startDate));
			int sYear = c.get(Calendar.YEAR);  
	        int sMonth = c.get(Calendar.MONTH); 
	        c.setTime(sdf.parse(endDate));
	        int eYear = c.get(Calendar.YEAR);  
	        int eMonth = c.get(Calendar.MONTH); 
	        
	        
	        
	        if(sYear == eYear){
	        	monthCount = eMonth - sMonth;
	        }else{
	        	monthCount = (eYear - sYear)*12 + (eMonth - sMonth);
	        }
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    return monthCount;
	}
	/**
	 * 用谷歌二维码工具生成二维码
	 * @param content 二维码内容
	 * @return Bitmap
	 */
	public static Bitmap generateQRCode(String content){
	    Bitmap bitmap = null;  
	    try {  
	       //生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败  
	       QRCodeWriter writer = new QRCodeWriter();  
	       // A WriterException leaves the returned bitmap null.
	       BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, 500, 500);
           bitmap = bitMatrix2Bitmap(matrix);
	    } catch (WriterException e) {  
		   e.printStackTrace();  
	    }  
	    return bitmap; 
	}
	/**
	 * bitMatrix 转 bitmap
	 * @param matrix
	 * @return Bitmap
	 */
  	 private static Bitmap bitMatrix2Bitmap(BitMatrix matrix) {  
  	        // i is the column and j the row, so each module is stored row by row at i + j * w; set
  	        // modules are black and the rest white.
  	        int w = matrix.getWidth();  
  	        int h = matrix.getHeight();  
  	        int[] rawData = new int[w * h];  
  	        for (int i = 0; i < w; i++) {  
  	            for (int j = 0; j < h; j++) {  
  	                int color = Color.WHITE;  
  	                if (matrix.get(i, j)) {  
  	                    color = Color.BLACK;  
  	                }  
  	                rawData[i + (j * w)] = color;  
  	            }  
  	        }  
  	        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);  
  	        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);  
  	        return bitmap;  
  	    }
  	 /**
	 * 获得近7天日期
	 * @param endDay
	 * @return
	 */
	public static String[] getLastSevenDays(String endDay){
		 // s[0] is endDay itself and s[1] to s[6] go back one day each, so the array runs newest
		 // to oldest. If endDay fails to parse, the earlier days count back from today.
		 String[] s = new String[7];
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		 Calendar cal = Calendar.getInstance();  
		 try {
			cal.setTime(sdf.parse(endDay));
		 } catch (ParseException e) {
			e.printStackTrace();
		 }
		 s[0] = endDay;
		 for(int i=-6;i!=0;i++){
		   cal.add(Calendar.DAY_OF_MONTH, -1); // 减1天   
		   s[i+7] = sdf.format(cal.getTime());  
		 }
		 return s;
	}
  	 /**
	 * 重量目标: 女：体重=(身高-70) ×0.6   男：体重=(身高-80) ×0.7
	 */
	public static float getWeightGoal(int sex,float height){
		// Only 0 selects the female formula; any other value uses the male one. Result is rounded
		// to one decimal: female 160 gives 54.0, male 175 gives 66.5.
		float weightgoal ;
		if(sex==0){
			weightgoal = (height -70) * 0.6f;
		}else {
			weightgoal = (height -80) * 0.7f;
		}
		weightgoal = (float)Math.round(weightgoal*10)/10;
		return weightgoal;
	}
}
