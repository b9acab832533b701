package com.zenmeno.bracelet.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.zenmeno.bracelet.entity.DateRemind;
import com.zenmeno.bracelet.entity.HeartRateData;
import com.zenmeno.bracelet.entity.ScaleUser;
import com.zenmeno.bracelet.entity.json.PushMessages;
import com.zenmeno.bracelet.utils.ShowLog;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Every method opens the database and closes it again in finally, so no method leaves it open for
 * the caller. Writes run in a transaction that endTransaction rolls back unless
 * setTransactionSuccessful was reached.
 */
public class BraceletSql {
	/**
	 * volatile so that a reference published by one thread is seen fully by others.
	 */
	private static volatile BraceletSql sql;
	private SQLiteDatabase mDatabase;

	/**
	 * 插入基础代谢数据
	 */
	public void insertBasicMetabolicData(long bUserId, long accountId, int metabolic) {
		openDatabase();
		// Only SQLException is caught here. Any other runtime exception still ends the transaction
		// and closes the database in finally, then propagates to the caller.
		mDatabase.beginTransaction();
		String sql = "insert into basic_metabolic (bUserId,accountId,basicMetabolic) values (?,?,?)";
		try {
			mDatabase.execSQL(sql, new Object[]{bUserId, accountId, metabolic});
			mDatabase.setTransactionSuccessful();
			ShowLog.i("BraceletSql", "insert basic metabolic data, userId = " + bUserId + " , accountId = " + accountId + " , metabolic = " + metabolic);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Without a prior setTransactionSuccessful this rolls back the insert.
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * 查询基础代谢数据
	 */
	public int queryBasicMetabolicByIds(long bUserId, long accountId) {
		openDatabase();
		// 0 is returned when there is no row for these ids.
		int metabolic = 0;
		String sql = "SELECT * from basic_metabolic where bUserId = ? and accountId = ?";
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(bUserId), String.valueOf(accountId)});
			if (cursor.moveToFirst()) {
				metabolic = cursor.getInt(cursor.getColumnIndex("basicMetabolic"));
			}
			ShowLog.i("BraceletSql", "query basic metabolic data, userId = " + bUserId + " , accountId = " + accountId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return metabolic;
	}

	/**
	 * 更新基础代谢数据
	 */
	public void updateBasicMetabolic(long bUserId, long accountId, int basicMetabolic) {
		openDatabase();
		mDatabase.beginTransaction();
		String sql = "UPDATE basic_metabolic SET basicMetabolic = ? WHERE bUserId = ? and accountId = ?";
		try {
			mDatabase.execSQL(sql, new Object[]{basicMetabolic, bUserId, accountId});
			mDatabase.setTransactionSuccessful();
			ShowLog.i("BraceletSql", "updata basic metabolic data, userId = " + bUserId + " , accountId = " + accountId + " , meatabolic = " + basicMetabolic);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}
	//----------------------基础代谢数据操作 end---------------------

	//----------------------工作日 提醒 数据操作start---------------------
	public List<DateRemind> getDateRemindLittleDate(long BUserId, String remindDate) {
		List<DateRemind> list = new ArrayList<DateRemind>();
		openDatabase();
		Cursor cursor = null;
		try {
			// date() reduces remindDate to "YYYY-MM-DD" and compares it as text. The argument must
			// use that same form, and the bound is inclusive. Rows come back in no particular
			// order.
			String sql = "select * from bracelet_dateRemindTable where bUserId= ? and date(remindDate) <= ?";
			cursor = mDatabase.rawQuery(sql, new String[]{"" + BUserId, remindDate});
			while (cursor.moveToNext()) {
				DateRemind dateRemind = getDateRemindFromCursor(cursor);
				list.add(dateRemind);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return list;
	}

	public List<DateRemind> getDateRemindGtEqDate(long BUserId, String remindDate) {
		List<DateRemind> list = new ArrayList<DateRemind>();
		openDatabase();
		Cursor cursor = null;
		try {
			// Inclusive of remindDate. Rows are sorted by the full stored remindDate string.
			String sql = "select * from bracelet_dateRemindTable where bUserId= ? and date(remindDate) >= ? order by remindDate";
			cursor = mDatabase.rawQuery(sql, new String[]{"" + BUserId, remindDate});
			while (cursor.moveToNext()) {
				DateRemind dateRemind = getDateRemindFromCursor(cursor);
				list.add(dateRemind);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return list;
	}

	private DateRemind getDateRemindFromCursor(Cursor cursor) {
		DateRemind dateremind = new DateRemind();
		dateremind.id = cursor.getLong(cursor.getColumnIndex("id"));
		dateremind.BUserId = cursor.getLong(cursor.getColumnIndex("bUserId"));
		dateremind.remindDate = cursor.getString(cursor.getColumnIndex("remindDate"));
		dateremind.cycleType = cursor.getInt(cursor.getColumnIndex("cycleType"));
		dateremind.cycleTime = cursor.getInt(cursor.getColumnIndex("cycleTime"));
		dateremind.content = cursor.getString(cursor.getColumnIndex("content"));
		dateremind.uploadTag = cursor.getInt(cursor.getColumnIndex("uploadTag"));
		dateremind.isDel = cursor.getInt(cursor.getColumnIndex("isDel"));
		return dateremind;
	}


	//获取静息心率
	public TreeMap<String, HeartRateData> getRestingHeartRate(long BUserId, String startTime, String endTime) {
		TreeMap<String, HeartRateData> list = new TreeMap<String, HeartRateData>();
		openDatabase();
		Cursor cursor = null;
		try {
			// Keeps readings strictly inside (startTime, endTime) that fall strictly inside a type
			// 2 sleep record of the same user. It drops any reading that lies inside a sport
			// record or within 15 minutes after one ends. A reading covered by two sleep records
			// comes back twice, and the map key collapses the duplicates.
			String sql = "select bracelet_heartRateTable.* from bracelet_heartRateTable, bracelet_sleepTable as sleepView where bUserId = ? " +
					" and datetime(testTime) > datetime(?) and datetime(testTime) < datetime(?) and sleepView.userId = ? and sleepView.type = 2" +
					" and datetime(testTime) > datetime(sleepView.startTime) and datetime(testTime) < datetime(sleepView.endTime)" +
					" and bracelet_heartRateTable.id not in " +
					"(select DISTINCT bracelet_heartRateTable.id from bracelet_heartRateTable,bracelet_sportTable as sportView where sportView.userId = ?" +
					" and bUserId = ?" +
					" and datetime(testTime) > datetime(sportView.startTime) and datetime(testTime) < datetime(sportView.endTime, '+15 minutes'));";
			// Bind order follows the placeholders: user, start, end, then the user three more
			// times.
			cursor = mDatabase.rawQuery(sql, new String[]{"" + BUserId, startTime, endTime, "" + BUserId, "" + BUserId, "" + BUserId});
			while (cursor.moveToNext()) {
				HeartRateData heartRateData = getHeartRateFromCursor(cursor);
				// Keys are testTime cut to its first 16 characters plus ":00". For a "yyyy-MM-dd
				// HH:mm:ss" time this rounds down to the minute, so readings in the same minute
				// overwrite each other and the last row wins. This text format sorts
				// chronologically in the TreeMap. A testTime shorter than 16 characters throws,
				// and the catch returns the entries collected so far.
				list.put(heartRateData.testTime.substring(0, 16) + ":00", heartRateData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return list;
	}
	//----------------------工作日 提醒 数据操作 end---------------------

	//----------------------推送消息数据操作start---------------------
	public void insertPushMessage(PushMessages message) {
		openDatabase();
		mDatabase.beginTransaction();
		try {
			String sql = "insert into bracelet_healthReportPush (accountId,bUserId,dateType,startDateScope,endDateScope,pushDate,userName,remarkName,read,url) values(?,?,?,?,?,?,?,?,?,?)";
			mDatabase.execSQL(sql, new Object[]{message.accountId, message.bUserId, message.dateType, message.startDateScope, message.endDateScope, message.pushDate,
					message.userName, message.remarkName, message.read, message.url});
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	public void updatePushMessageRead(PushMessages message) {
		openDatabase();
		mDatabase.beginTransaction();
		try {
			String sql = "UPDATE bracelet_healthReportPush SET read = ? where accountId = ? and bUserId = ? and dateType = ? and startDateScope = ? and endDateScope = ? and pushDate = ?";
			// All values are bound as strings. Matching on the numeric columns depends on SQLite
			// type affinity.
			mDatabase.execSQL(sql, new String[]{String.valueOf(message.read), String.valueOf(message.accountId),
					String.valueOf(message.bUserId), String.valueOf(message.dateType), message.startDateScope, message.endDateScope,
					message.pushDate});
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Results are newest pushDate first. start and end do not limit the rows returned.
	 */
	public List<PushMessages> getPushMessages(long accountId, int dateType, int start, int end) {
		List<PushMessages> list = new ArrayList<PushMessages>();
		openDatabase();
		Cursor cursor = null;
		String sql = "select * from bracelet_healthReportPush where accountId = ? and dateType = ? order by pushDate desc";
		try {
			cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(accountId), String.valueOf(dateType)});
			while (cursor.moveToNext()) {
				PushMessages sports = getPushMessagesFromCursor(cursor);
				list.add(sports);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		ShowLog.i("BraceletSql", "getPushMessages : " + list.size());
		return list;
	}

	/**
	 * 删除推送哪儿信息表中重复的数据
	 */
	public void deletePushMsgRepeatData(long accountId) {
		openDatabase();
		mDatabase.beginTransaction();
		try {
			// Within one account, keeps only the lowest id for each (bUserId, dateType, pushDate).
			// startDateScope, endDateScope and read play no part, so the oldest row survives.
			String sql = "delete from bracelet_healthReportPush where accountId = ? and id not in (select min(id) from bracelet_healthReportPush where accountId = ? group by bUserId,dateType,pushDate);";
			mDatabase.execSQL(sql, new Object[]{accountId, accountId});
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	public void deletePushMessagesData(PushMessages messages) {
		openDatabase();
		mDatabase.beginTransaction();
		try {
			String sql = "delete from bracelet_healthReportPush where accountId = ? and bUserId = ? and dateType = ? and startDateScope = ? and endDateScope = ? and pushDate = ?";
			mDatabase.execSQL(sql, new String[]{String.valueOf(messages.accountId),
					String.valueOf(messages.bUserId), String.valueOf(messages.dateType), messages.startDateScope, messages.endDateScope, messages.pushDate});
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * Removes every push record for this bUserId across all accounts.
	 */
	public void deletePushMessagesDatas(long bUserId) {
		openDatabase();
		mDatabase.beginTransaction();
		try {
			String sql = "delete from bracelet_healthReportPush where bUserId = ?";
			mDatabase.execSQL(sql, new String[]{String.valueOf(bUserId)});
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}


	private PushMessages getPushMessagesFromCursor(Cursor cursor) {
		// A null cursor yields null instead of a message.
		if (cursor == null)
			return null;

		PushMessages messages = new PushMessages();
		messages.accountId = cursor.getLong(cursor.getColumnIndex("accountId"));
		messages.bUserId = cursor.getLong(cursor.getColumnIndex("bUserId"));
		messages.dateType = cursor.getInt(cursor.getColumnIndex("dateType"));
		messages.startDateScope = cursor.getString(cursor.getColumnIndex("startDateScope"));
		messages.endDateScope = cursor.getString(cursor.getColumnIndex("endDateScope"));
		messages.pushDate = cursor.getString(cursor.getColumnIndex("pushDate"));
		messages.userName = cursor.getString(cursor.getColumnIndex("userName"));
		messages.remarkName = cursor.getString(cursor.getColumnIndex("remarkName"));
		messages.read = cursor.getInt(cursor.getColumnIndex("read"));
		messages.url = cursor.getString(cursor.getColumnIndex("url"));

		return messages;
	}
	//----------------------推送消息数据操作end---------------------

	//----------------------个人信息数据操作begin---------------------
	//时间格式更新
	public void updateUserTimeFormat(int timeFormat, long bUserId, long accountId) {
		openDatabase();
		mDatabase.beginTransaction();
		String sql = "UPDATE bracelet_userTable SET timeFormat = '" + timeFormat + "' WHERE userId = '" + bUserId + "' and accountId = '" + accountId + "'";
		try {
			mDatabase.execSQL(sql);
			mDatabase.setTransactionSuccessful();
			ShowLog.i("BraceletSql", "update updateMenstrualTag success tag = " + timeFormat);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	public int queryUserTimeFormat(long bUserId, long accountId) {
		openDatabase();
		// 24 is returned when the user row is missing or the query fails.
		int timeFormat = 24;
		Cursor cursor = null;
		try {
			String sql = "select timeFormat from bracelet_userTable WHERE userId='" + bUserId + "' and accountId = '" + accountId + "'";
			cursor = mDatabase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				timeFormat = cursor.getInt(cursor.getColumnIndex("timeFormat"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return timeFormat;
	}

	public void updateUserFirmwareVersion(int firmwareVersion, long bUserId, long accountId) {
		openDatabase();
		mDatabase.beginTransaction();
		String sql = "UPDATE bracelet_userTable SET firmwareVersion = '" + firmwareVersion + "' WHERE userId = '" + bUserId + "' and accountId = '" + accountId + "'";
		try {
			mDatabase.execSQL(sql);
			mDatabase.setTransactionSuccessful();
			ShowLog.i("BraceletSql", "update firmware version success,userid = " + bUserId + ", version = " + firmwareVersion);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	public int queryUserFirmwareVersion(long bUserId, long accountId) {
		openDatabase();
		// 100000 is returned when no row matches or the query fails.
		int version = 100000;
		Cursor cursor = null;
		try {
			String sql = "select firmwareVersion from bracelet_userTable WHERE userId='" + bUserId + "' and accountId = '" + accountId + "'";
			cursor = mDatabase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				version = cursor.getInt(cursor.getColumnIndex("firmwareVersion"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return version;
	}

	//----------------------个人信息数据操作end---------------------

	//----------------------体脂秤数据操作begin---------------------
	//增加体脂秤用户
	public void insertScaleUser(ScaleUser user) {
		openDatabase();
		mDatabase.beginTransaction();
		Cursor cursor = null;
		String selectSql = "select * from scale_userTable where scaleUserId='" + user.scaleUserId + "'";
		try {
			cursor = mDatabase.rawQuery(selectSql, null);
			// An existing row is detected by scaleUserId alone, but the update below matches on
			// both bUserId and scaleUserId.
			if (cursor.getCount() > 0) {
				//已有，更新
				String updateSql = "update scale_userTable set " + "sex=?,age=?," + "nickName=?,"
						+ "height=?,weight=?,weight_goal=?,"
						+ "uploadTag=?,isDel=?,isMain=?"
						+ " where bUserId=? and scaleUserId=?";
				ShowLog.i("BraceletSql", "体脂秤用户数据更新 updateSql=" + updateSql);
				mDatabase.execSQL(updateSql, new Object[]{user.sex, user.age, user.nickName, user.height, user.weight, user.weight_goal,
						user.uploadTag, user.isDel, user.isMain, user.bUserId, user.scaleUserId});
			} else {
				String sql = "insert into scale_userTable(bUserId,scaleUserId,uploadTag,isDel,nickName,isMain,sex,age,height,weight,weight_goal) values(?,?,?,?,?,?,?,?,?,?,?)";
				mDatabase.execSQL(sql, new Object[]{user.bUserId, user.scaleUserId, user.uploadTag, user.isDel, user.nickName, user.isMain, user.sex, user.age,
						user.height, user.weight, user.weight_goal});
				ShowLog.i("BraceletSql", "插入体脂秤用户数据 insert=" + sql);
				if (user.scaleUserId == 0) {
					String find = "select id from scale_userTable where bUserId = ?  and scaleUserId = ?";
					// The cursor from the existence check is closed before the variable is reused,
					// so the finally block closes only the second cursor.
					cursor.close();
					cursor = mDatabase.rawQuery(find, new String[]{"" + user.bUserId, "" + user.scaleUserId});
					if (cursor.moveToNext()) {
						// A new row keeps the placeholder scaleUserId 0 until it is given the
						// negated row id, so the local key is always negative (row id 7 becomes
						// -7). This lookup still passes 0 and must run before the UPDATE below,
						// which leaves no row with scaleUserId 0.
						user.scaleUserId = -cursor.getLong(cursor.getColumnIndex("id"));
					}
					// Every row of this bUserId still holding 0 is renumbered, not only the one
					// just inserted.
					String update = "UPDATE scale_userTable set scaleUserId = -id where scaleUserId = 0 and bUserId = ?";
					mDatabase.execSQL(update, new Object[]{user.bUserId});
				}
			}

			mDatabase.setTransactionSuccessful();
			ShowLog.i("BraceletSql", user.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before the transaction ends and the database is closed.
			if (cursor != null) {
				cursor.close();
			}
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	//删除指定体脂秤用户
	public void deleteScaleUser(boolean isCompletely, long scaleUserId) {
		openDatabase();
		mDatabase.beginTransaction();
		String sql = null;
		try {
			if (isCompletely) {
				sql = "delete from scale_userTable where scaleUserId = ?";
				mDatabase.execSQL(sql, new Object[]{scaleUserId});
			} else {
				//标记删除
				sql = "UPDATE scale_userTable SET isDel = 1,uploadTag = 0 where scaleUserId = ?";
				mDatabase.execSQL(sql, new Object[]{scaleUserId});
			}

			ShowLog.e("BraceletSql", "execute delete ScaleUser");
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	//查询指定体脂秤用户数据
	public ScaleUser queryScaleUser(long bUserId, long scaleUserId) {
		// When no row matches, an empty ScaleUser is returned, never null. getMainScaleUser
		// returns null in the same case.
		ScaleUser user = new ScaleUser();
		openDatabase();
		String sql = "select * from scale_userTable where scaleUserId='" + scaleUserId + "'";
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				user = getScaleUserFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		ShowLog.i("BraceletSql", "query ScaleUser --> " + user.toString());
		return user;
	}

	//获取当前账号注册的所有体脂秤用户数据
	public ArrayList<ScaleUser> getAllScaleUser(long bUserId) {
		ArrayList<ScaleUser> list = new ArrayList<ScaleUser>();
		openDatabase();
		Cursor cursor = null;
		try {
			// Users marked as deleted (isDel = 1) are excluded here.
			String sql = "select * from scale_userTable WHERE isDel = 0" + " and bUserId = '" + bUserId + "'";
			ShowLog.i("BraceletSql", "get all ScaleUser sql = " + sql);
			cursor = mDatabase.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				ScaleUser info = getScaleUserFromCursor(cursor);
				list.add(info);
				ShowLog.i("BraceletSql", "ScaleUser scaleUserId= " + info.scaleUserId + "   bUserId= " + info.bUserId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}

		// Moves the first isMain == 1 user to the front. If none is found, index stays 0 and the
		// order is unchanged. The rest of the list keeps its query order.
		if (list.size() > 0 && list.get(0).isMain != 1) {
			int index = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isMain == 1) {
					index = i;
					break;
				}
			}
			ScaleUser info = list.get(index);
			list.remove(info);
			list.add(0, info);
		} else {
			return list;
		}
		return list;
	}

	//获取当前账号注册的主用户
	public ScaleUser getMainScaleUser(long bUserId) {
		ScaleUser info = null;
		openDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from scale_userTable where bUserId = '" + bUserId + "' and isMain='1'";
			cursor = mDatabase.rawQuery(sql, null);
			ShowLog.i("getMainScaleUser", "cursor.getCount() = " + cursor.getCount());
			// Only the first row with isMain = 1 is used if several exist.
			if (cursor.moveToNext()) {
				info = getScaleUserFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return info;
	}

	//----------------------体脂秤数据操作end---------------------
}
