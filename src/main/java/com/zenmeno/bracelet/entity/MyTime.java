/*
 * Converts hour and minute between a two-byte form and a display string that follows the app's 12-
 * or 24-hour setting, read from AppConstants.timeFormat at call time. The constructor turns
 * entered values into bytes, converting 12-hour input and its AM/PM marker through a "HH:mm"
 * pattern. getTime formats the bytes and, in 12-hour mode, adds localized AM/PM text before or
 * after the time, depending on AppConstants.lanCode.
 */
package com.zenmeno.bracelet.entity;

import android.content.Context;

import com.zenmeno.bracelet.R;
import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.utils.DateUtil;

import java.text.DecimalFormat;
import java.util.Arrays;

public class MyTime {
	
		public int timeFormat;
	    public int am; //是否为上午，24小时制则为-1，0为上午1为下午，随着时间格式一致
	    public int h;
	    public int m;
	    public int s;
	    
	    public String timeStringForTimeFormat;  //时间
		public byte[] timebytes;
		public MyTime(){
			
		}
		/**
		 * In 12-hour mode h is read as a 12-hour clock value, and any am other than 0 is treated
		 * as PM, including -1.
		 */
		public MyTime(Context context, int am, int h, int m) {
			  this.am = am;
			  this.h = h;
			  this.m = m;
			  
			  timeFormat = AppConstants.timeFormat;
			  
			  String amStr = "";
			  if(am==0){
			  	amStr = "AM";
			   }else{
			   	amStr = "PM";
			   }
			  if(AppConstants.timeFormat == 12){
			  	DecimalFormat df00 = new DecimalFormat("00");
			    	String hh = df00.format(h);
			    	String mm = df00.format(m);
			    	String strTime = hh+":"+mm+" "+amStr;
			    	String strTime24 = DateUtil.changeTime2("hh:mm a", "HH:mm", strTime);
			    	// Both parts are parsed with Byte.parseByte, so the converted text must hold
			    	// plain digits below 128 on each side of the colon.
			    	String[] strTime24s = strTime24.split(":");
			    	timebytes = new byte[]{Byte.parseByte(strTime24s[0]),Byte.parseByte(strTime24s[1])};
			    	
			  }else{
			  	// In 24-hour mode the values are cast straight to bytes, so h 18 and m 45 become
			  	// the pair 18,45.
			  	timebytes = new byte[]{(byte) h,(byte) m};
			  }
		}
		
		public static MyTime getTime(byte[] timeBytes, Context context){
			DecimalFormat df00 = new DecimalFormat("00");
			MyTime time = new MyTime();
			time.timebytes = timeBytes;
			
			// DecimalFormat "00" pads each byte, so bytes 7 and 5 give "07:05". This text is the
			// final string unless 12-hour mode rewrites it.
			time.timeStringForTimeFormat = df00.format(timeBytes[0])+":"+df00.format(timeBytes[1]);
			time.timeFormat = AppConstants.timeFormat;
			if(AppConstants.timeFormat == 12){
				time.timeStringForTimeFormat = DateUtil.changeTime("HH:mm", "hh:mm",time.timeStringForTimeFormat);
				
				// In 12-hour mode h and m are re-read from the converted string, so h holds the
				// 12-hour value rather than the raw byte.
				String[] times = time.timeStringForTimeFormat.split(":");
				time.h = Integer.parseInt(times[0]);
				time.m = Integer.parseInt(times[1]);
				
				int lang = -1;
		    	// A lanCode not listed here leaves lang at -1, so no AM/PM text is added and am
		    	// keeps its default of 0.
		    	switch (AppConstants.lanCode) {
				case "zh-cn":
					lang = 0;
					break;
				case "zh-hk":
					lang = 1;
					break;
				case "ko-kr":
					lang = 2;
					break;
				case "ja-jp":
					lang = 3;
					break;
				case "ru-ru":
					lang = 4;
					break;
				case "es-es":
					lang = 5;
					break;
				case "de-de":
					lang = 6;
					break;
				case "en-us":
					lang = 7;
					break;
				}
		    	switch (lang) {
				case 0:
				case 1:
				case 2:
				case 3:
					// AM/PM is decided from the raw 24-hour byte, not from the converted hour;
					// byte 13 gives am 1. Codes 0 to 3 put the marker before the time, and codes 4
					// to 7 put it after.
					if(timeBytes[0]<12){
						time.am = 0;
						time.timeStringForTimeFormat = context.getString(R.string.am)+" "+time.timeStringForTimeFormat;
					}else{
						time.am = 1;
						time.timeStringForTimeFormat = context.getString(R.string.pm)+" "+time.timeStringForTimeFormat;
					}
					
					break;
				case 4:
				case 5:
				case 6:
				case 7:
					if(timeBytes[0]<12){
						time.am = 0;
						time.timeStringForTimeFormat = time.timeStringForTimeFormat+" "+context.getString(R.string.am);
					}else{
						time.am = 1;
						time.timeStringForTimeFormat = time.timeStringForTimeFormat+" "+context.getString(R.string.pm);
					}
					break;
				}
				
			}else{
				// In 24-hour mode am is -1, h and m are the raw bytes, and the string stays in the
				// padded "HH:mm" form.
				time.am = -1;
				time.h = timeBytes[0];
				time.m = timeBytes[1];
			}
			
			return time;
		}
		
		
	    @Override
	    public String toString() {
    		 
	    	return "MyTime{" +
	    			"timeFormat=" + timeFormat +
	    			", am=" + am +
	    			", h=" + h +
	    			", m=" + m +
	    			", s=" + s +
	    			", timeStringForTimeFormat='" + timeStringForTimeFormat + '\'' +
	    			", timebytes=" + Arrays.toString(timebytes) +
	    			'}';
	    }

}
