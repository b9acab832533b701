package com.zenmeno.bracelet.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.zenmeno.bracelet.entity.AppUsage;
import com.zenmeno.bracelet.entity.FamilyRelation;
import com.zenmeno.bracelet.entity.UpdateDate;
import com.zenmeno.bracelet.entity.json.ExamReport;
import com.zenmeno.bracelet.utils.ShowLog;
import java.util.ArrayList;
import java.util.List;

/**
 * Local SQLite access for users, measurements, usage, reports and care contacts. Every public
 * method calls openDatabase first and closeDatabase in its finally block, and callers rely on that
 * pairing.
 */
public class BraceletSql {
	/**
	 * volatile, so a newly assigned shared instance is seen by every thread.
	 */
	private static volatile BraceletSql sql;
	private SQLiteDatabase mDatabase;

	/**
	 * 更新血压仪用户id
	 *
	 */
	public void updateMeterUserId(long oldMeterUserId,long newMeterUserId) {

		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		try {
			// Both tables are rewritten in one transaction, so user rows and history rows never
			// disagree on the meter user id. Every moved row gets uploadTag = 1.
			String sql = "update meter_userTable set meterUserId = ? , uploadTag = 1 where meterUserId = ? ";
			mDatabase.execSQL(sql, new Object[] {  newMeterUserId , oldMeterUserId});

			String sql1 = "update meter_historyTable set meterUserId = ? , uploadTag = 1 where meterUserId = ?";
			mDatabase.execSQL(sql1, new Object[] {  newMeterUserId , oldMeterUserId});
			// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			mDatabase.setTransactionSuccessful();
			ShowLog.i("BraceletSql", "数据与服务器同步后更新ScaleUserId:" + newMeterUserId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// 结束事务 判断事务的提交和回滚状态
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * 更新体脂称用户上传标记
	 *
	 * @param scaleUserId
	 */
	public void updateScaleUserUploadTag(long scaleUserId, int UploadTag) {
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		String sql = "update scale_userTable set uploadTag = '" + UploadTag + "' where scaleUserId = '" + scaleUserId
				+ "'";
		try {
			mDatabase.execSQL(sql);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			ShowLog.i("BraceletSql", "updateScaleUserUploadTag 上传同步数据标记:" + scaleUserId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 更新体脂称历史上传标记
	 *
	 * @param scaleUserId
	 */
	public void updateScaleDataUploadTag(long scaleUserId, int UploadTag) {
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		String sql = "update scale_historyTable set uploadTag = '" + UploadTag + "' where scaleUserId = '"
				+ scaleUserId + "'";
		try {
			mDatabase.execSQL(sql);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			ShowLog.i("BraceletSql", "updateScaleDataUploadTag 上传同步数据标记:" + scaleUserId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 更新血压仪历史上传标记
	 *
	 * @param meterUserId
	 * @param UploadTag
	 */
	public void updateMeterDataUploadTag(long meterUserId, int UploadTag) {
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		String sql = "update meter_historyTable set uploadTag = '" + UploadTag + "' where meterUserId = '" + meterUserId
				+ "'";
		try {
			mDatabase.execSQL(sql);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			ShowLog.i("BraceletSql", "updateMeterDataUploadTag 上传同步数据标记:" + meterUserId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 更新血压仪用户上传标记
	 *
	 * @param meterUserId
	 * @param UploadTag
	 */
	public void updateMeterUserUploadTag(long meterUserId, int UploadTag) {
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		String sql = "update meter_userTable set uploadTag = '" + UploadTag + "' where meterUserId = '" + meterUserId
				+ "'";
		try {
			mDatabase.execSQL(sql);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			ShowLog.i("BraceletSql", "updateMeterUserUploadTag 上传同步数据标记:" + meterUserId);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 删除血压仪重复的测量数据
	 *
	 * @param meterUserId
	 */
	public void deleteMeterRepeatData(long meterUserId) {

		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		try {
			// Keeps the lowest id for each testTime of this user and deletes the rest. For
			// example, ids 3, 7 and 9 with the same testTime leave only 3. Both placeholders take
			// the same id, so other users' rows neither count nor get deleted. Rows whose testTime
			// is NULL form one group and also shrink to one row.
			String sql = "delete from meter_historyTable where meterUserId = ? and id not in (select min(id) from meter_historyTable where meterUserId = ? group by testTime);";
			mDatabase.execSQL(sql, new Object[] { meterUserId, meterUserId });
			ShowLog.i("删除血压计重复数据", "sql = " + sql);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 删除体脂称重复的测量数据
	 *
	 * @param scaleUserId
	 */
	public void deleteScaleRepeatData(long scaleUserId) {

		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		try {
			// Same rule as the meter version: the lowest id per testTime survives for this scale
			// user.
			String sql = "delete from scale_historyTable where scaleUserId = ? and id not in (select min(id) from scale_historyTable where scaleUserId = ? group by testTime);";
			mDatabase.execSQL(sql, new Object[] { scaleUserId, scaleUserId });
			ShowLog.i("删除体脂秤重复数据", "sql = " + sql);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 查询昵称是否重复
	 *
	 * @param nickName
	 */
	public boolean queryNickName(String nickName, long bUserId, int type) {

		openDatabase();
		Cursor cursor = null;
		int count = 0;
		String sql = "";
		// Only type 2 (scale_userTable) and type 3 (meter_userTable) choose a table.
		switch (type) {
		case 2:
			// Rows with isDel = 0 are the only ones counted, so a deleted user's nickname can be
			// used again.
			sql = "select count(*) from scale_userTable where bUserId =? and nickName = ? and isDel = 0";
			break;
		case 3:
			sql = "select count(*) from meter_userTable where bUserId =? and nickName = ? and isDel = 0";
			break;
		default:
			break;
		}
		try {
			// bUserId is passed as text in the bind array.
			cursor = mDatabase.rawQuery(sql, new String[] { bUserId+"",nickName });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		// true means the nickname is already taken by a live user of this bUserId. Errors leave
		// count at 0 and give false.
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 添加定点使用表数据
	 *
	 * @param startTime
	 * @param endTime
	 */
	public void insertAppUsage(long loginId,long startTime, long endTime) {
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		// Adds a new row on every call; the same interval saved twice becomes two rows.
		String sql = "insert into app_usage(accountId,startTime,endTime) values(?,?,?)";
		try {
			mDatabase.execSQL(sql, new Object[] { loginId,startTime, endTime });
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			ShowLog.i("BraceletSql", "insert app usage data [accountId = " + loginId + ", startTime = "
					+ startTime + ", endTime = " + endTime + "]");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	/**
	 * 获取app使用数据
	 */
	public List<AppUsage> getAppUsage() {
		openDatabase();
		Cursor cursor = null;
		// Never null: no rows or a failed query both give an empty list.
		List<AppUsage> appUsageList = new ArrayList<AppUsage>();
		String sql = "select * from app_usage";
		try {
			cursor = mDatabase.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				 long   accountId = cursor.getLong(cursor.getColumnIndex("accountId"));
				// Rows with accountId 0 are skipped here but stay in the table until
				// deleteAppUsage.
				if(accountId != 0){
					AppUsage appUsage = new AppUsage();
					appUsage.loginID = accountId;
					// The times are written as longs and read back as strings.
					appUsage.startTime = cursor.getString(cursor.getColumnIndex("startTime"));
					appUsage.endTime = cursor.getString(cursor.getColumnIndex("endTime"));
					appUsageList.add(appUsage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return appUsageList;
	}

	/**
	 * Clears app_usage for every account, including rows that getAppUsage skipped.
	 */
	public void deleteAppUsage() {
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		try {
			String sql = "delete from app_usage";
			mDatabase.execSQL(sql);
			// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 结束事务 判断事务的提交和回滚状态
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * 经期数据保存
	 */
	public void updateUserMenstruationDate(long userId , String menstruationDate ,int menstruationDays , int menstruationCycle) {
		// 开启本地数据库
		openDatabase();
		// 开启事务
		mDatabase.beginTransaction();
		try {
			// If no row has this userId, nothing changes and no error is raised.
			String sqls = "UPDATE bracelet_userTable SET menstruationDate=?,menstruationDays=?,menstruationCycle=? WHERE userId = ?";
			mDatabase.execSQL(sqls , new Object[] { menstruationDate , menstruationDays , menstruationCycle , userId});
			// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
			mDatabase.setTransactionSuccessful();
			ShowLog.i("BraceletSql", " update User MenstruationDate success ");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 结束事务 判断事务的提交和回滚状态
			mDatabase.endTransaction();
			// 关闭数据库
			closeDatabase();
		}
	}


	/**
	 * 保存体检报告数据
	 */
	public void saveExamReport(ExamReport examReport) {
		openDatabase();
		mDatabase.beginTransaction();
		Cursor cursor = null;
		// Upsert keyed by code. The lookup and the write share one transaction, so they commit or
		// roll back together.
		String selectSql = "select * from exam_reportTable where code = ?";
		try {
			cursor = mDatabase.rawQuery(selectSql , new String[] { String.valueOf(examReport.code) });
			if (cursor.getCount() > 0) {
				// Every row with this code is overwritten, the code column included.
				String sql = "UPDATE exam_reportTable SET userId=?,code=?,conclusion=?,createTime=?,nickName=?,lanCode=?,healthIndex=?,star=?,isRead=?WHERE code = ?";
				mDatabase.execSQL(sql, new Object[] {
						examReport.userId,
						examReport.code,
						examReport.conclusion,
						examReport.createTime,
						examReport.nickName,
						examReport.lanCode,
						examReport.healthIndex,
						examReport.star,
						examReport.isRead,
						examReport.code
				});
				ShowLog.i("BraceletSql", "更新体检报告");
			} else {
				String sql = "insert into exam_reportTable(userId,code,conclusion,createTime,nickName,lanCode,healthIndex,star,isRead)values(?,?,?,?,?,?,?,?,?)";
				mDatabase.execSQL(sql, new Object[]{
						examReport.userId,
						examReport.code,
						examReport.conclusion,
						examReport.createTime,
						examReport.nickName,
						examReport.lanCode,
						examReport.healthIndex,
						examReport.star,
						examReport.isRead
				});
				ShowLog.i("BraceletSql", "插入体检报告");
			}
			mDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	public List<ExamReport> queryExamReportList(long userId) {
		openDatabase();
		Cursor cursor = null;
		List<ExamReport> examReport = new ArrayList<ExamReport>();
		// The userId is quoted as text here, while other queries bind it.
		String sql = "select * from exam_reportTable where userId = '" + userId + "'";
		try {
			cursor = mDatabase.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				examReport.add(getExamReportFromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return examReport;
	}

	/**
	 * Reads the current cursor row only. Every listed column must be present in the result, or the
	 * read throws.
	 */
	private ExamReport getExamReportFromCursor(Cursor cursor) {
		ExamReport data = new ExamReport();
		data.userId = cursor.getLong(cursor
			.getColumnIndex("userId"));
		data.code = cursor.getString(cursor
			.getColumnIndex("code"));
		data.conclusion = cursor.getString(cursor
			.getColumnIndex("conclusion"));
		data.createTime = cursor.getString(cursor
			.getColumnIndex("createTime"));
		data.lanCode = cursor.getString(cursor
			.getColumnIndex("lanCode"));
		data.nickName = cursor.getString(cursor
			.getColumnIndex("nickName"));
		data.isRead = cursor.getInt(cursor
			.getColumnIndex("isRead"));
		data.star = cursor.getInt(cursor
			.getColumnIndex("star"));
		data.healthIndex = cursor.getInt(cursor
			.getColumnIndex("healthIndex"));
		return data;
	}

	/**
	 * 保存增量更新时间
	 */
	public void saveUpdateDate(UpdateDate updateDate) {
		openDatabase();
		mDatabase.beginTransaction();
		Cursor cursor = null;
		// Upsert keyed by userId, done the same way as saveExamReport.
		String selectSql = "select * from update_dateTable where userId ='" + updateDate.userId + "'";
		try {
			cursor = mDatabase.rawQuery(selectSql , null);
			if (cursor.getCount() > 0) {
				String sql = "UPDATE update_dateTable SET userId=?,examReport=?,careUser=?WHERE userId = ?";
				mDatabase.execSQL(sql, new Object[] {
						updateDate.userId,
						updateDate.examReportUpdateTime,
						updateDate.careUserUpdateTime,
						updateDate.userId
				});
				ShowLog.i("BraceletSql", "保存增量更新时间");
			} else {
				String sql = "insert into update_dateTable(userId,examReport,careUser)values(?,?,?)";
				mDatabase.execSQL(sql, new Object[]{
						updateDate.userId,
						updateDate.examReportUpdateTime,
						updateDate.careUserUpdateTime
				});
				ShowLog.i("BraceletSql", "插入增量更新时间");
			}
			mDatabase.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDatabase.endTransaction();
			closeDatabase();
		}
	}

	/**
	 * 查询增量更新时间
	 */
	public UpdateDate queryUpdateDate(long userId){
		openDatabase();
		Cursor cursor = null;
		UpdateDate updateDate = null;
		String sql = "select * from update_dateTable where userId = '" + userId + "'";
		try {
			cursor = mDatabase.rawQuery(sql, null);
			// The break limits this to the first row. Extra rows for the same userId are ignored.
			while (cursor.moveToFirst()) {
				updateDate = new UpdateDate();
				updateDate.userId = cursor.getLong(cursor.getColumnIndex("userId"));
				updateDate.examReportUpdateTime = cursor.getString(cursor.getColumnIndex("examReport"));
				updateDate.careUserUpdateTime = cursor.getString(cursor.getColumnIndex("careUser"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		// null when there is no row or the query failed.
		return updateDate;
	}


	/**
	 * 保存亲友关怀信息
	 *
	 */
	public void saveCareUser( FamilyRelation familyRelation) {
		openDatabase();
		mDatabase.beginTransaction();
		Cursor cursor = null;
		// Upsert keyed by uniqueId, which is familyRelation.id.
		String selectSql = "SELECT * FROM careTable WHERE uniqueId='" + familyRelation.id + "'";
		try {
			cursor = mDatabase.rawQuery(selectSql , null);
			if (cursor.getCount() > 0) {
				// 存在此数据则更新
				String sql = "UPDATE careTable SET userId = ?,careId = ?, isDel = ?, imagePath = ?, imageThumbPath = ?, nickName = ?, careUserName = ? WHERE uniqueId = ?";
				// Field to column mapping: relationUserId is careId, remarkName is nickName,
				// accountName is careUserName, and the image URLs go to imagePath and
				// imageThumbPath.
				mDatabase.execSQL(sql, new Object[] { familyRelation.userId, familyRelation.relationUserId,
						familyRelation.isDel, familyRelation.imagePathUrl, familyRelation.imagePathThumbUrl,
						familyRelation.remarkName, familyRelation.accountName, familyRelation.id });
				ShowLog.i("BraceletSql", "更新亲友信息 : " + familyRelation.toString());
			} else {
				String sql = "INSERT INTO careTable (uniqueId,userId,careId,isDel,imagePath,imageThumbPath,nickName,careUserName)VALUES(?,?,?,?,?,?,?,?)";
				mDatabase.execSQL(sql, new Object[] { familyRelation.id,familyRelation.userId, familyRelation.relationUserId,
						familyRelation.isDel,familyRelation.imagePathUrl, familyRelation.imagePathThumbUrl,
						familyRelation.remarkName, familyRelation.accountName});
				ShowLog.i("BraceletSql", "插入亲友信息 : " + familyRelation.toString());
			}
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDatabase.endTransaction();// 结束事务
			closeDatabase();
		}
	}

	/**
	 * Never null. isDel is neither filtered nor read, so rows come back whatever their isDel
	 * value.
	 */
	public ArrayList<FamilyRelation> queryCareUsers(long userId) {
		ArrayList<FamilyRelation> familyRelationList = new ArrayList<FamilyRelation>();
		openDatabase();
		Cursor cursor = null;
		try {
			String sql ="SELECT * FROM careTable WHERE userId = ?";
			cursor = mDatabase.rawQuery(sql,new String[]{ String.valueOf(userId)});
			while (cursor.moveToNext()) {
				FamilyRelation familyRelation = new FamilyRelation();
				familyRelation.userId = cursor.getLong(cursor.getColumnIndex("userId"));
				familyRelation.id = cursor.getLong(cursor.getColumnIndex("uniqueId"));
				familyRelation.remarkName = cursor.getString(cursor.getColumnIndex("nickName"));
				familyRelation.accountName = cursor.getString(cursor.getColumnIndex("careUserName"));
				familyRelation.relationUserId = cursor.getLong(cursor.getColumnIndex("careId"));
				familyRelation.imagePathUrl = cursor.getString(cursor.getColumnIndex("imagePath"));
				familyRelation.imagePathThumbUrl = cursor.getString(cursor.getColumnIndex("imageThumbPath"));
				familyRelationList.add(familyRelation);
			}
			ShowLog.i("BraceletSql" , "查询亲友列表 size: "+familyRelationList.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return familyRelationList;
	}

	public void deleteCareUser(long uniqueId) {
		openDatabase();
		mDatabase.beginTransaction();
		try {
			// Removes the row itself rather than setting isDel.
			String sql = "delete from careTable where uniqueId = ?";
			mDatabase.execSQL(sql, new Object[] {uniqueId });
			ShowLog.i("BraceletSql", "删除亲友信息");
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();// 结束事务 判断事务的提交和回滚状态
			closeDatabase();
		}
	}

	// 保存账户信息
	public void saveAccountMobile(long accountId, String mobile) {
		openDatabase();
		mDatabase.beginTransaction();
		Cursor cursor = null;
		try {
			String sql = "select * from bracelet_accountTable where accountId = ?";
			cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(accountId)});
			// Only an existing account row is changed. A missing accountId adds nothing, yet the
			// transaction still commits.
			if (cursor.getCount() > 0) {
				String sql1 = "UPDATE bracelet_accountTable SET mobile =? WHERE accountId = ?";
				mDatabase.execSQL(sql1, new Object[] {mobile, accountId});
			}
			ShowLog.i("BraceletSql", "saveAccountMobile : " + mobile + " - " + accountId);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDatabase.endTransaction();// 结束事务
			closeDatabase();
		}
	}

	public void saveAccountEmail(final long accountId, String email) {
		openDatabase();
		mDatabase.beginTransaction();
		Cursor cursor = null;
		try {
			String sql = "select * from bracelet_accountTable where accountId = ?";
			cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(accountId)});
			// Same rule as saveAccountMobile: no row is created when the account is missing.
			if (cursor.getCount() > 0) {
				String sql1 = "UPDATE bracelet_accountTable SET email =? WHERE accountId = ?";
				mDatabase.execSQL(sql1, new Object[] {email, accountId});
			}
			ShowLog.i("BraceletSql", "saveAccountEmail : " + email + " - " + accountId);
			mDatabase.setTransactionSuccessful();// 设置事务的状态 设置事务处理成功，不设置回滚不会生效
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mDatabase.endTransaction();// 结束事务
			closeDatabase();
		}
	}
}
