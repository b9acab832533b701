package com.zenmeno.bracelet.constants;

/**
 * App-wide state shared by the screens, services and tasks.
 */
public class AppConstants {
    /** current account, user, body-fat scale user and blood-pressure meter user */
    public static long CUR_ACCOUNT_ID;
    public static long CUR_USER_ID;
    public static long CUR_BODY_FAT_USER_ID;
    public static long CUR_TONOMETER_USER_ID;
    public static int CUR_ACCOUNT_AUTO_UPLOAD_TAG;
    public static String SESSIONID;
    public static String ACCOUNT_NAME = "";
    public static String ACCOUNT_PASSWORD;
    /** push device token */
    public static String TOKEN_ID;
    public static String POSTLANGCHECKID;
    /** 0 S3, 1 G1, 2 body-fat scale, 3 blood-pressure meter */
    public static int braceletType;
    /** 12 or 24 */
    public static int timeFormat = 24;
    public static String lanCode = "en-us";
    public static int softKeyboardHeight;
    public static int nowCommand;
    /** year, month and day picked in the women's calendar */
    public static String year;
    public static String month;
    public static String day;
    public static boolean isAuthorizedLogin;
    public static boolean isAutoConnect;
    public static boolean isOverSeasVersion;
    public static boolean isShowMessage;
    public static boolean isShowUpdate;
    public static boolean mainRefreshTag;
    /** also the lock of the automatic upload, so never null */
    public static Boolean isAutoUploading = false;
    /** hides the blood-pressure meter when true */
    public static final boolean BLOOD_PRESS_MEASURE_MASK = false;
    public static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
            "Dec"};
}
