/*
 * Defines and migrates the app's local SQLite schema: accounts, users, sport, sleep, heart rate,
 * environment, female cycle, and later notice, scale, meter, report and care tables. onCreate
 * builds the base tables and then calls every upgradeDBTo step in ascending order, so a fresh
 * database ends with the same layout as one upgraded to version 20. onUpgrade enters a switch at
 * the stored version and falls through each later case, applying every remaining step once in the
 * same order. Later steps alter tables that earlier steps create, so the order cannot change.
 */
package com.zenmeno.bracelet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "bracelet.db";
	/**
	 * Raising this needs a new upgrade method, a case for the previous version that falls into it,
	 * and a call at the end of onCreate; without all three, fresh and upgraded databases differ.
	 */
	private static final int DATABASE_VERSION = 20;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Lets a caller pick the file name, cursor factory and version instead of the defaults; the
	 * same onCreate and onUpgrade apply.
	 */
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 服务器地址
		db.execSQL("create table if not exists t_service_url (id Integer primary key autoincrement,name varchar(30),url varchar(50));");
		// 账号数据库
		db.execSQL("CREATE TABLE bracelet_accountTable"
				+ "("
				+ "id Integer primary key autoincrement,"
				+ "accountId Long(10) unique,"
				+ "accountHeadAddress varchar(150),"
				+ "accountName varchar(30),"
				+ "password varchar(30),"
				+ "userId Long(10),"
				+ "sex Integer,"
				+ "age Integer,"
				+ "height Integer, "
				+ "height_e float,"
				+ "weight float, "
				+ "weight_e float,"
				+ "menstruationDate varchar(30),"
				+ "menstruationDays Integer,"
				+ "menstruationCycle Integer" + ");");
		// 用户数据库
		db.execSQL("CREATE TABLE bracelet_userTable"
				+ "("
				+ "id Integer primary key autoincrement,"
				+ "accountId Long(10),"
				+ "userId Long(10) unique,"
				+ "sex Integer,"
				+ "age Integer,"
				+ "height Integer, "
				+ "height_e float,"
				+ "weight float, "
				+ "weight_e float,"
				+ "menstruationDate varchar(30),"
				+ "menstruationDays Integer,"
				+ "menstruationCycle Integer,"
				+ "braceletName varchar(30),"
				+ "braceletAddr varchar(30),"
				+ "braceletRemarksName varchar(30),"
				+ "sportsTarget Integer,"
				+ "sleepTarget Integer,"
				+ "mileageTarget Integer, "
				+ "calorieTarget Integer," 
				+ "mainUserTag Integer,"
				+ "unitTag Integer,"
				+ "updateUserInfoTag Integer,"
				+ "updateMenstrualTag Integer,"
				+ "isDel Integer,"
				+ "uploadTag Integer,"
				+ "currentUserTag Integer" + ");");
		// 运动总计
		db.execSQL("create table if not exists bracelet_sportTable"
				+ "("
				+ "id Integer primary key autoincrement,"
				+ "userId Long(10),"
				+ "type Integer,"
				+ "startTime varchar(30),"
				+ "durationTime Integer, "
				+ "step Integer," + "mileage float," + "calorie float," + "endTime varchar(30)," + "uploadTag Integer"
				+ ");");
		// 睡眠总计
		db.execSQL("create table if not exists bracelet_sleepTable"
				+ "("
				+ "id Integer primary key autoincrement,"
				+ "userId Long(10),"
				+ "type Integer,"
				+ "startTime varchar(30),"
				+ "durationTime Integer,"
				+ "belongDate varchar(30),"
				+ "endTime varchar(30),"
				+ "uploadTag Integer" + ");");
		// 心率数据库
		db.execSQL("create table if not exists bracelet_heartRateTable("
				+ "id Integer primary key autoincrement,"
				+ "bUserId Long(10),"
				+ "testTime varchar(30),"
				+ "size Integer(3),"
				+ "result Integer(1),"
				+ "uploadTag Integer(1),"
				+ "type Integer(1)," + "surfaceTem Float(2,1)" + ");");
		// 环境气压温湿度
		db.execSQL("CREATE TABLE bracelet_environmentTable "
				+ "(id Integer PRIMARY KEY AUTOINCREMENT, "
				+ "bUserId Long(10), " + "testTime varchar(30), "
				+ "temperature FLOAT, " + "humidity Integer, "
				+ "press FLOAT, " + "uploadTag Integer" + ");");
		// 女性生理周期
		db.execSQL("create table if not exists bracelet_femaleHistoryTable"
				+ "("
				+ "id Integer primary key autoincrement,"
				+ "userId Long(10),"
				+ "femaleHis varchar(500),"
				+ "yearMonth varchar(30)," + "uploadTag Integer)");
		
		// One row per user, enforced by the unique userId, holding the last update time of each
		// data category.
		db.execSQL("create table if not exists bracelet_dataState("
			+ "id Integer primary key autoincrement,"
			+ "userId Long(10) unique,"
			+ "environmentUpdateTime varchar(30),"
			+ "heartRateUpdateTime varchar(30),"
			+ "menstruateUpdateTime varchar(30),"
			+ "sleepUpdateTime varchar(30),"
			+ "sportUpdateTime varchar(30))");
		// The tables above are the version 1 layout; these steps then run in the same order as in
		// onUpgrade. Most steps use ALTER TABLE ADD COLUMN, which SQLite rejects when the column
		// already exists, so each step must run exactly once per database.
		upgradeDBTo2(db);
		upgradeDBTo4(db);
		//基础代谢信息
		upgradeDBTo5(db);
		//添加是否自动上传数据状态
		upgradeDBTo7(db);
		//兼容腾讯健康
		upgradeDBTo8(db);
		upgradeDBTo10(db);
		upgradeDBTo12(db);
		//添加体脂秤和血压计数据库
		upgradeDBTo17(db);
		upgradeDBTo18(db);
		//体检报告
		upgradeDBTo19(db);
		//关怀列表
		upgradeDBTo20(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no break before case 19, so entering at oldVersion runs that case's step and
		// every later one. For example, oldVersion 8 runs To10, To12, To17, To18, To19 and To20.
		// Versions 2 and 3, 5 and 6, 8 and 9, and 10 and 11 start at the same step. An oldVersion
		// with no case label, such as 13 to 16, hits default and changes nothing.
		switch (oldVersion) {
		case 1:
			upgradeDBTo2(db);
		case 2:
		case 3:
			upgradeDBTo4(db);
		case 4:
			upgradeDBTo5(db);
		case 5:
		case 6:
			upgradeDBTo7(db);
		case 7:
			upgradeDBTo8(db);
		case 8:
		case 9:
			upgradeDBTo10(db);
		case 10:
		case 11:
			upgradeDBTo12(db);
		case 12:
			upgradeDBTo17(db);
		case 17:
			upgradeDBTo18(db);
		case 18:
			upgradeDBTo19(db);
		case 19:
			upgradeDBTo20(db);
			break;
		default:
			break;
		}
	}
	
	private void upgradeDBTo2(SQLiteDatabase db) {
		// Existing rows receive these DEFAULT values; altitude has no default, so older
		// environment readings get NULL.
		db.execSQL("ALTER TABLE bracelet_accountTable add column sessionID VARCHAR DEFAULT \"\"");
		db.execSQL("ALTER TABLE bracelet_userTable add column preAltType Integer DEFAULT 1");// 默认海拔
		db.execSQL("ALTER TABLE bracelet_heartRateTable add column measureType Integer DEFAULT 2");// 心率测量方式
		db.execSQL("ALTER TABLE bracelet_environmentTable add column altitude Integer");// 环境加海拔

		// Summary figures tagged by bUserId, accountId and belongDate.
		db.execSQL("create table if not exists bracelet_mainData("// 主页主数据表
				+ "id Integer primary key autoincrement,"
				+ "bUserId Long(10),"
				+ "accountId Long(10),"
				+ "step Integer,"
				+ "calorie Integer,"
				+ "sleepTime Integer,"
				+ "heartRateSize Integer,"
				+ "surfaceTem Integer,"
				+ "humidity Integer,"
				+ "temperature Integer,"
				+ "press Interger,"
				+ "belongDate varchar(30))");
		// The autoincrement key here is id_, leaving id as an ordinary Long column.
		db.execSQL("CREATE TABLE if not exists bracelet_dateRemindTable "
				+ "(id_ Integer PRIMARY KEY AUTOINCREMENT,"
				+ "id Long, " + "bUserId Long, "
				+ "remindDate VARCHAR DEFAULT \"\", " + "cycleType INTEGER, "
				+ "cycleTime INTEGER, " + "content VARCHAR DEFAULT \"\", "
				+ "uploadTag INTEGER, " + "isDel INTEGER);");
	}
	
	private void upgradeDBTo4(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE bracelet_accountTable add column source Integer DEFAULT 0");
		// This first notice layout keys rows by bUserId and stores step lengths; upgradeDBTo10
		// later moves those step lengths into bracelet_userTable and rebuilds this table.
		db.execSQL("CREATE TABLE if not exists bracelet_notice "
				+ "(id_ Integer PRIMARY KEY AUTOINCREMENT, "
				+ "id Long, "
				+ "bUserId Long, "
				+ "noticeStep INTEGER, "
				+ "stepLength FLOAT,"
				+ "stepLengthBritish FLOAT, "
				+ "noticeHeartRate INTEGER, "
				+ "noticeHeartRateChangeCycle INTEGER, "
				+ "noticeTempRange INTEGER,"
				+ "noticeTempRangeBritish INTEGER)");
	}

	private void upgradeDBTo5(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE if not exists basic_metabolic "
				+ "(id_ Integer PRIMARY KEY AUTOINCREMENT,"
				+ "id Long, "
				+ "bUserId Long(10),"
				+ "accountId Long(10),"
				+ "basicMetabolic INTEGER)");
	}
	
	
	private void upgradeDBTo7(SQLiteDatabase db){
		db.execSQL("ALTER TABLE bracelet_accountTable add column isAutoUpload Integer DEFAULT 1");
	}
	
	private void upgradeDBTo8(SQLiteDatabase db){
		db.execSQL("ALTER TABLE bracelet_sportTable add column uploadToQQHealthTag Integer DEFAULT 0");
	}
	
	/**
	 * Must run after upgradeDBTo2 and upgradeDBTo4, because it alters bracelet_dateRemindTable and
	 * rebuilds bracelet_notice, which those steps create.
	 */
	private void upgradeDBTo10(SQLiteDatabase db){
		//在七个个人相关的表格添加一个手环类型的字段
		db.execSQL("ALTER TABLE bracelet_userTable add column braceletType Integer DEFAULT 0");
		db.execSQL("ALTER TABLE bracelet_sportTable add column braceletType Integer DEFAULT 0");
		db.execSQL("ALTER TABLE bracelet_sleepTable add column braceletType Integer DEFAULT 0");
		db.execSQL("ALTER TABLE bracelet_heartRateTable add column braceletType Integer DEFAULT 0");
		db.execSQL("ALTER TABLE bracelet_environmentTable add column braceletType Integer DEFAULT 0");
		db.execSQL("ALTER TABLE bracelet_femaleHistoryTable add column braceletType Integer DEFAULT 0");
		db.execSQL("ALTER TABLE bracelet_dateRemindTable add column braceletType Integer DEFAULT 0");
		
		db.execSQL("ALTER TABLE bracelet_userTable add column stepLength float DEFAULT 0;");
		db.execSQL("ALTER TABLE bracelet_userTable add column stepLength_e float DEFAULT 0;");
		// Copies the step lengths from the same user's old notice row into the new user columns
		// and sets uploadTag to 0; the WHERE clause limits this to users that have a notice row,
		// so other users keep the 0 defaults.
		db.execSQL("update bracelet_userTable set stepLength_e = (select stepLengthBritish from bracelet_notice where bracelet_notice.bUserId = bracelet_userTable.userId) , stepLength = (select stepLength from bracelet_notice where bracelet_notice.bUserId = bracelet_userTable.userId), uploadTag = 0  where bracelet_userTable.userId = (select bUserId from bracelet_notice where bracelet_notice.bUserId = bracelet_userTable.userId)");
		// The table is rebuilt by rename, create, copy and drop, which turns bUserId into userId
		// and drops the step-length columns; this must follow the update above, which still reads
		// them.
		db.execSQL("alter table bracelet_notice rename to bracelet_notice_temp;");
		
		db.execSQL("CREATE TABLE if not exists bracelet_notice "
				+ "(id Integer PRIMARY KEY AUTOINCREMENT, "
				+ "userId Long, "
				+ "noticeStep INTEGER, "
				+ "noticeHeartRate INTEGER , "
				+ "noticeHeartRateChangeCycle INTEGER, "
				+ "noticeTempRange INTEGER,"
				+ "noticeTempRangeBritish INTEGER,"
				+ "noticePhone Integer DEFAULT 1,"
				+ "noticeLose Integer DEFAULT 1 ,"
				+ "noticeSedentary Integer DEFAULT 1);");
		// The insert lists only the old columns, so copied rows get 1 for noticePhone, noticeLose
		// and noticeSedentary and a newly assigned id.
		db.execSQL("insert into bracelet_notice (userId,noticeStep,noticeHeartRate,noticeHeartRateChangeCycle,noticeTempRange,noticeTempRangeBritish) select bUserId,noticeStep,noticeHeartRate,noticeHeartRateChangeCycle,noticeTempRange,noticeTempRangeBritish from bracelet_notice_temp ;");
		db.execSQL("drop table bracelet_notice_temp;");
		
		db.execSQL("ALTER TABLE bracelet_mainData add column mileage float");
		db.execSQL("ALTER TABLE bracelet_mainData add column braceletType Integer DEFAULT 0");
		
		db.execSQL("CREATE TABLE bracelet_healthReportPush" +
				" (  id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"  accountId LONG(10), " +
				"  bUserId LONG(10),  " +
				" dateType INTEGER(1),  " +
				" startDateScope VARCHAR(30), " +
				"  endDateScope VARCHAR(30),  " +
				" pushDate VARCHAR(30),  " +
				" userName VARCHAR(30),  " +
				" remarkName VARCHAR(30),  " +
				" read INTEGER(1),  " +
				" url VARCHAR);");
	}
	
	/**
	 * Existing user rows get 24-hour time, firmware value 100000 and zero run step lengths.
	 */
	private void upgradeDBTo12(SQLiteDatabase db){
		db.execSQL("ALTER TABLE bracelet_userTable add column timeFormat Integer DEFAULT 24");
		db.execSQL("ALTER TABLE bracelet_userTable add column firmwareVersion Integer DEFAULT 100000");
		db.execSQL("ALTER TABLE bracelet_userTable add column runStepLength float DEFAULT 0");
		db.execSQL("ALTER TABLE bracelet_userTable add column runStepLength_e float DEFAULT 0");
	}
	
	/**
	 * History rows carry scaleUserId or meterUserId, matching the column of the same name in the
	 * scale or meter user table, while those user tables also store bUserId.
	 */
	private void upgradeDBTo17(SQLiteDatabase db){
		db.execSQL("CREATE TABLE if not exists scale_userTable (id Integer PRIMARY KEY AUTOINCREMENT,"
				+ "scaleUserId Long, bUserId Long," +
				"nickName varchar(30)," +
				"sex Integer," +
				"age Integer," +
				"height Integer," +
				"weight Float," +
				"weight_goal Float," +
				"uploadTag Integer DEFAULT 0, " +
				"isDel Integer, " +
				"isMain Integer)");
		db.execSQL("CREATE TABLE if not exists scale_historyTable (" +
				"id Integer PRIMARY KEY AUTOINCREMENT," +
				"scaleUserId Long, testWeight Float," +
				"bmi Float," +
				"fatRate Float," +
				"muscleRate Float," +
				"waterRate Float," +
				"baseMetabolize Float," +
				"boneMass Float," +
				"visceralFat Integer," +
				"testTime varchar(20),uploadTag Integer DEFAULT 0, isDel INTEGER)");
		
		db.execSQL("CREATE TABLE if not exists meter_userTable (id Integer PRIMARY KEY AUTOINCREMENT,"
				+ "meterUserId Long, bUserId Long," +
						"nickName varchar(30)," +
						"sex Integer," +
						"age Integer," +
						"height Integer," +
						"weight Float," +
						"uploadTag Integer DEFAULT 0, " +
						"isDel Integer, " +
						"isMain Integer)");
		db.execSQL("CREATE TABLE if not exists meter_historyTable (" +
				"id Integer PRIMARY KEY AUTOINCREMENT," +
				"meterUserId Long, " +
				"highPressure Integer, " +//高压
				"lowPressure Integer, " +//低压
				"heartRate Integer," +//心率
				"testTime varchar(20)," +
				"uploadTag Integer DEFAULT 0, " +
				"isDel INTEGER)");
		
		// Existing accounts get showType -1; upgradeDBTo18 adds a separate type table with the
		// same column and default.
		db.execSQL("ALTER TABLE bracelet_accountTable add column showType Integer DEFAULT -1");
	}
	
	private void upgradeDBTo18(SQLiteDatabase db){
		db.execSQL("CREATE TABLE if not exists app_usage (id Integer PRIMARY KEY AUTOINCREMENT," +
				"accountId LONG(10)," +
				"startTime varchar(20)," +
				"endTime varchar(20))");
		
		db.execSQL("create TABLE if not exists type (" +
				"id Integer primary key autoincrement," +
				"accountId LONG(10) DEFAULT 0," +
				"showType Integer DEFAULT -1)");
	}
	private void upgradeDBTo19(SQLiteDatabase db){
		// Because code is unique, inserting a second report with the same code fails unless the
		// insert resolves the conflict.
		db.execSQL("CREATE TABLE if not exists exam_reportTable (" +
				"id Integer PRIMARY KEY AUTOINCREMENT," +
				"userId LONG(10) DEFAULT 0," +
				"healthIndex LONG(10)," +
				"star INTEGER," +
				"isRead INTEGER(1) DEFAULT 0," +
				"createTime VARCHAR(30)," +
				"code VARCHAR(40) unique," +
				"nickName VARCHAR(30)," +
				"lanCode VARCHAR(20)," +
				"conclusion VARCHAR(200)" +
				")");
		// One row per user, enforced by the unique userId.
		db.execSQL("create table if not exists update_dateTable(" +
				"id Integer primary key autoincrement," +
				"userId LONG(10) unique," +
				"examReport varchar(30))");
	}
	
	private void upgradeDBTo20(SQLiteDatabase db){
		// Only uniqueId is unique; careId and userId may repeat.
		db.execSQL("create table if not exists careTable(" +
				"id Integer primary key autoincrement," +
				"uniqueId Integer unique," +
				"careId Integer," +
				"userId Integer," +
				"isDel Integer(1) DEFAULT 0," +
				"imagePath varchar(200)," +
				"imageThumbPath varchar(200)," +
				"nickName varchar(30)," +
				"careUserName varchar(30))");
		
		// Must run after upgradeDBTo19, which creates update_dateTable; existing rows get NULL in
		// all five new columns.
		db.execSQL("ALTER TABLE update_dateTable add column careUser varchar(30)");
		db.execSQL("ALTER TABLE bracelet_accountTable add column mobile varchar(30)");
		db.execSQL("ALTER TABLE bracelet_userTable add column mobile varchar(30)");
		db.execSQL("ALTER TABLE bracelet_accountTable add column email varchar(100)");
		db.execSQL("ALTER TABLE bracelet_userTable add column email varchar(100)");
	}
}
