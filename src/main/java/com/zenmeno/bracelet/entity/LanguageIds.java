/*
 * Maps a stored language id string to an Android Locale, applies it to the app's resources and
 * saves the chosen id. setLanguage falls back to simplified Chinese and id "20" for the default id
 * or any unknown value. It then writes the result both to AppConstants.POSTLANGCHECKID and to
 * Remember under "langkey". revertLanguage reads that key back and replays setLanguage, so only a
 * prior save restores anything other than the fallback.
 */
package com.zenmeno.bracelet.entity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zenmeno.bracelet.constants.AppConstants;
import com.zenmeno.bracelet.utils.Remember;
import com.zenmeno.bracelet.utils.ShowLog;

import java.util.Locale;

public final class LanguageIds {

	private static final String TAG= LanguageIds.class.getSimpleName();
	/**
	 * 中文简体
	 */
	public static final String LanguageId_CN = "20";
	/**
	 * 中文繁体
	 */
	public static final String LanguageId_ZN = "21";
	/**
	 * 英文
	 */
	public static final String LanguageId_EN = "22";
	
	
	public static final String LanguageId_Default = "0";
	
	
	/**
	 * Returns only the language part of the default locale, such as "zh" or "en", without a
	 * region.
	 */
	protected static String getSystemLanguage(){
		return Locale.getDefault().getLanguage();
	}
	/**
	 * 
	 * @param cxt
	 * @param languageId 具体语言Id
	 */
	public static void setLanguage(Context cxt,String languageId){

		Locale myLocale=null;
		
		// TextUtils.equals tolerates null, so a null id matches no branch and falls into the final
		// else, which corrects it to the Chinese id.
		if(TextUtils.equals(languageId, LanguageId_CN)){
			myLocale = Locale.SIMPLIFIED_CHINESE;
		}else if(TextUtils.equals(languageId, LanguageId_ZN)){
			myLocale = Locale.TRADITIONAL_CHINESE;
		}else if(TextUtils.equals(languageId, LanguageId_EN)){
			myLocale = Locale.ENGLISH;
		}else if(TextUtils.equals(languageId, LanguageId_Default)){
						myLocale = Locale.SIMPLIFIED_CHINESE;
						languageId=LanguageId_CN;
		}else{
			myLocale = Locale.SIMPLIFIED_CHINESE;
			languageId=LanguageId_CN;
			ShowLog.i(TAG,"setLanguage,纠正语言设置修改为默认,0");
		}
			
		
		Resources res = cxt.getResources();
		// 应用用户选择语言
		Configuration config = res.getConfiguration();
		// The locale is written into the resources' own Configuration object before
		// updateConfiguration pushes it back.
		config.locale = myLocale;
		res.updateConfiguration(config, null);
	
		
		AppConstants.POSTLANGCHECKID=languageId;
		Remember.putString("langkey",AppConstants.POSTLANGCHECKID);
	}
	
	/**
	 * 根据保存的语言还原语言设置
	 * @param cxt
	 */
	public static void revertLanguage(Context cxt){
		// When nothing was saved, the empty default lands in the fallback branch, so a first run
		// ends up on simplified Chinese and stores "20".
		AppConstants.POSTLANGCHECKID= Remember.getString("langkey", "");
		setLanguage(cxt,AppConstants.POSTLANGCHECKID);
	}
}
