/*
 * Stores and queries awards, the points a person earns for a task on a given day, in two back
 * ends: a local SQLite table and a Dropbox datastore table. Most operations come in a pair, one
 * per back end. SQLite methods build SQL over the Award table, and most of them skip rows flagged
 * in the Deleted column; several person-wide totals also join Task to drop awards of deleted
 * tasks. Datastore methods query by exact match on person or task fields, then test dates,
 * balances and tasks in Java. Each award's points split into a balance still available and points
 * already cashed out, and cash-out draws balances down award by award, saving each change as it
 * goes.
 */
package com.peltero.irewardchart.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFields;
import com.dropbox.sync.android.DbxRecord;
import com.dropbox.sync.android.DbxTable;
import com.peltero.irewardchart.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Besides its own fields, an award uses an id, a deleted flag and created/updated timestamps
 * reached through getId, isDeleted, getCreatedAt and getUpdatedAt, which it takes from its parent
 * type.
 */
public class Award extends BaseDomain {
	
	/**
	 * Names for the local SQLite table and its columns; the Id, Deleted, CreatedAt and UpdatedAt
	 * columns are written as literals in the queries below.
	 */
	public static final String TABLE_NAME = "Award";
	
	public static final String COL_DATE = "AwardDate";
	public static final String COL_TASK_ID = "TaskId";
	public static final String COL_PERSON_ID = "PersonId";
	public static final String COL_POINTS = "AwardPoints";
	public static final String COL_CASHEDOUT_POINTS = "CashedOutPoints";
	public static final String COL_BALANCE_POINTS = "BalancePoints";
	public static final String COL_SORT_ORDER = "SortOrder"; // order default getting
	
	/**
	 * Table and field names in the datastore; id, deleted, created_at, updated_at and the filler
	 * fields set in getFieldValues appear as literals instead.
	 */
	public static final String DBX_TABLE_NAME = "awards";

    public static final String DBX_COL_PERSON_ID = "person_id";
    public static final String DBX_COL_TASK_ID = "task_id";
    public static final String DBX_COL_DATE = "award_date";
    public static final String DBX_COL_VALUE = "award_value"; //dummy value in Dropbox
    public static final String DBX_COL_POINTS = "award_points";
    public static final String DBX_COL_CASHEDOUT_POINTS = "cashedout_points";
    public static final String DBX_COL_BALANCE_POINTS = "balance_points";
    public static final String DBX_COL_SORT_ORDER = "sort_order"; // order default getting

	/**
	 * Every datastore method below reaches the awards table through this helper, so changing
	 * DBX_TABLE_NAME moves all of them together.
	 */
	static DbxTable getTable(DbxDatastore datastore) {
		return datastore.getTable(Award.DBX_TABLE_NAME);
	}
	
	/**
	 * Reads every row, soft-deleted ones included, and returns an empty list when the table has no
	 * rows; the cursor is closed after the loop, inside the null check.
	 */
	public static List<Award> getAllAwards(SQLiteDatabase db) {
		Cursor c=db.query(Award.TABLE_NAME, null, null, null, null, null, null);
		List<Award> result = new ArrayList<Award>();
		if (c != null && c.isBeforeFirst()) {
			if (c.moveToFirst()) {
				do {
					Award aw = getAwardFromCursor(c);
					result.add(aw);
				} while (c.moveToNext());
			}
			c.close();
		}
		return result;
	}
	
	/**
	 * Spends rewardPoints across the person's awards that still have a balance, in the order the
	 * query returns them, moving each spent amount from balance to cashed-out and saving that
	 * award at once. Example: balances 3 and 5, cash out 4: the first award drops to 0 (cashed +3,
	 * 1 left), the second drops to 4 (cashed +1), and later awards are left alone. If the balances
	 * add up to less than rewardPoints, every listed award ends at zero and the rest is not
	 * applied.
	 */
	public static void cashOutRewardPoints(SQLiteDatabase db, String personId, double rewardPoints) {
		List<Award> awards = getAwardsWithAvailableBalance(db, personId);
		double deductedAmount = rewardPoints;
		for (Award award : awards) {
			if (deductedAmount > 0) {
				double balance = award.getBalancePoints();
				// Strictly greater: when the balance equals the amount left, the else branch
				// empties the award and the amount left becomes exactly 0, which also stops
				// further deductions.
				if (balance > deductedAmount) {
					award.setBalancePoints(balance - deductedAmount);
					award.setCashedOutPoints(award.getCashedOutPoints() + deductedAmount);
					deductedAmount = 0;
				} else {
					award.setBalancePoints(0);
					award.setCashedOutPoints(award.getCashedOutPoints() + balance);
					deductedAmount -= balance;
				}
				award.updateAwardPoints(db);
			}
		}
	}
	
	/**
	 * Same draw-down as the SQLite version, applied to datastore records; awards updated before a
	 * failure keep their new values.
	 */
	public static void cashOutRewardPoints(DbxDatastore datastore, String personId, double rewardPoints) throws DbxException {
		List<Award> awards = getAwardsWithAvailableBalance(datastore, personId);
		double deductedAmount = rewardPoints;
		for (Award award : awards) {
			if (deductedAmount > 0) {
				double balance = award.getBalancePoints();
				if (balance > deductedAmount) {
					award.setBalancePoints(balance - deductedAmount);
					award.setCashedOutPoints(award.getCashedOutPoints() + deductedAmount);
					deductedAmount = 0;
				} else {
					award.setBalancePoints(0);
					award.setCashedOutPoints(award.getCashedOutPoints() + balance);
					deductedAmount -= balance;
				}
				// A failed record update stops the loop and reaches the caller as a DbxException.
				if (!award.updateAwardPoints(datastore)) {
					throw new DbxException("Award " + award.getId() + " was not updated");
				}
			}
		}
	}
	
	/**
	 * Writes only the three point columns and UpdatedAt for the row with this award's id, leaving
	 * date, person, task and sort order as stored. Returns true when at least one row changed, so
	 * an award without a matching row gives false.
	 */
	public boolean updateAwardPoints(SQLiteDatabase db) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("UpdatedAt", new Date().getTime());
		initialValues.put(Award.COL_POINTS, this.getPoints());
		initialValues.put(Award.COL_BALANCE_POINTS, this.getBalancePoints());
		initialValues.put(Award.COL_CASHEDOUT_POINTS, this.getCashedOutPoints());
		
		String where = DataHelper.getWhereCondition(this.getId());
		return db.update(Award.TABLE_NAME, initialValues, where, null) > 0;
	}
	
	/**
	 * Finds the record whose id field equals this award's id, copies the three point values and a
	 * fresh updated_at onto it, then syncs the datastore. Any DbxException from the query, the
	 * setters or the sync is printed and turned into a false result instead of being thrown.
	 */
	public boolean updateAwardPoints(DbxDatastore datastore) {
        boolean result = true;
        try {
            DbxFields queryParams = new DbxFields().set("id", this.getId());
            DbxTable.QueryResult results = getTable(datastore).query(queryParams);
            DbxRecord c = results.iterator().next();
            c.set("updated_at", new Date());
            c.set(Award.DBX_COL_POINTS, this.getPoints());
            c.set(Award.DBX_COL_BALANCE_POINTS, this.getBalancePoints());
            c.set(Award.DBX_COL_CASHEDOUT_POINTS, this.getCashedOutPoints());
            datastore.sync();
        } catch (DbxException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
	
	/**
	 * Adds a new row under a freshly generated UUID, with Deleted 0 and both timestamps set to
	 * now. Returns that UUID, or null when db.insert reports failure with -1. Any id already on
	 * the award is ignored, and the object's own id is not changed.
	 */
	public String insert(SQLiteDatabase db) {
		ContentValues initialValues = getContentValues(this);

        String uid = DataHelper.generateUUID();
		initialValues.put("Id", uid);
		initialValues.put("Deleted", 0);
		long time = new Date().getTime();
		initialValues.put("CreatedAt", time);
		initialValues.put("UpdatedAt", time);

		if (db.insert(TABLE_NAME, null, initialValues) <= 0) {
			uid = null;
		}

		return uid;
	}
	
	/**
	 * Builds the record from getFieldValues, so the stored award_date is the start of the award's
	 * day, puts a fresh UUID in the id field and syncs. The UUID is returned, not the datastore's
	 * own record id.
	 */
	public String insert(DbxDatastore datastore) throws DbxException {
		DbxFields initialValues = getFieldValues(this);
		String uuid = DataHelper.generateUUID();
        initialValues.set("id", uuid);
        initialValues.set("deleted", false);
        Date date = new Date();
        initialValues.set("created_at", date);
        initialValues.set("updated_at", date);

        DbxTable table = getTable(datastore);
        table.insert(initialValues);
        datastore.sync();

		return uuid;
	}
	
	/**
	 * Copies an award that already has an id and timestamps into the datastore unchanged. The
	 * return value is the datastore's own record id, which differs from the id field written here;
	 * updateAwardPoints and the other lookups in this class match on the id field, not on this
	 * value.
	 */
	public String insertTransfer(DbxDatastore datastore) throws DbxException {
		DbxFields initialValues = getFieldValues(this);
		initialValues.set("id", this.getId());
        initialValues.set("deleted", false);
        initialValues.set("created_at", this.getCreatedAt());
        initialValues.set("updated_at", this.getUpdatedAt());

        DbxTable table = getTable(datastore);
        DbxRecord record = table.insert(initialValues);
        datastore.sync();

		return record.getId();
	}
	
	/**
	 * Overwrites every content column of the existing row with this award's values and stamps
	 * UpdatedAt; Id, Deleted and CreatedAt keep their stored values. Returns the award's id when a
	 * row matched, otherwise null.
	 */
	public String updateAtUpgradeDb(SQLiteDatabase db) {

		ContentValues initialValues = getContentValues(this);
		long time = new Date().getTime();
		initialValues.put("UpdatedAt", time);
		
		String where = DataHelper.getWhereCondition(this.getId());

		if (db.update(TABLE_NAME, initialValues, where, null) > 0) {
			return this.getId();
		} else {
			return null;
		}
	}
	
	/**
	 * Inserts the award keeping its existing id, deleted flag and both timestamps, so getCreatedAt
	 * and getUpdatedAt must be non-null. Returns the id, or null when the insert fails.
	 */
	public String importFromOld(SQLiteDatabase db) {
		ContentValues initialValues = new ContentValues();
		
		initialValues = getContentValues(this);
		initialValues.put("Id", this.getId());
		initialValues.put("Deleted", this.isDeleted());
		initialValues.put("CreatedAt", this.getCreatedAt().getTime());
		initialValues.put("UpdatedAt", this.getUpdatedAt().getTime());

		if (db.insert(TABLE_NAME, null, initialValues) > 0) {
			return this.getId();
		} else {
			return null;
		}
	}
	
	/**
	 * Totals the points a person earned strictly between the start of begin's day and the end of
	 * end's day. Only non-deleted awards whose task row exists and is not deleted are counted,
	 * because the INNER JOIN drops awards without a live task. The sum comes back through
	 * longForQuery and is narrowed to int.
	 */
	public static int getWeeklyTotalPoints(SQLiteDatabase db, String personId, Date begin, Date end) {
		String sql = "SELECT SUM(w." + Award.COL_POINTS + ") FROM " + Award.TABLE_NAME + " w " + " INNER JOIN "
				+ "Task" + " t " + " ON " + " w." + Award.COL_TASK_ID + " = t." + "Id" + " AND t."
				+ "Deleted" + " = 0 " + "  WHERE w." + Award.COL_PERSON_ID + " = ? AND w." + Award.COL_DATE
				+ " > ? AND w." + Award.COL_DATE + " < ? AND w." + "Deleted" + " = 0";
		int total_award = (int) DatabaseUtils.longForQuery(
				db,
				sql,
				new String[] { personId, String.valueOf(Utils.getBeginTimeOfDate(begin)),
						String.valueOf(Utils.getEndTimeOfDate(end)) });
		return total_award;
	}
	
	/**
	 * Queries by person only, then keeps records whose award_date runs from the start of begin's
	 * day up to, but not including, the end of end's day. Adding a double to the int total narrows
	 * after every step: points 1.5 and 1.5 give 1 and then 2, not 3.
	 */
	public static int getWeeklyTotalPoints(DbxDatastore db, String personId, Date begin, Date end) throws DbxException {
        DbxFields queryParams = new DbxFields().set(Award.DBX_COL_PERSON_ID, personId);
        DbxTable.QueryResult results = getTable(db).query(queryParams);
        int total = 0;
        for (DbxRecord c : results) {
            double award_points = c.getDouble(Award.DBX_COL_POINTS);
            long awardTime = c.getDate(Award.DBX_COL_DATE).getTime();
            if (awardTime >= Utils.getBeginOfDate(begin).getTime() && awardTime < Utils.getEndOfDate(end).getTime()) {
                total += award_points;
            }
        }
		return total;
	}
	
	/**
	 * Sums cashed-out points over the person's non-deleted awards whose task is present and not
	 * deleted, using the same join as the weekly total.
	 */
	public static int getCashedOutPoints(SQLiteDatabase db, Person person) {
		String sql = "SELECT SUM(w." + Award.COL_CASHEDOUT_POINTS + ") FROM " + Award.TABLE_NAME + " w " + " INNER JOIN "
				+ "Task" + " t " + " ON " + " w." + Award.COL_TASK_ID + " = t." + "Id" + " AND t."
				+ "Deleted" + " = 0 " + "  WHERE w." + Award.COL_PERSON_ID + " = ? AND w." + "Deleted" + " = 0";
		int total_award = (int) DatabaseUtils.longForQuery(
				db,
				sql,
				new String[] { person.getId() });
		return total_award;
	}
	
	/**
	 * Sums cashedout_points over every record of the person, with no task or date filter; each +=
	 * narrows the running total to int.
	 */
	public static int getCashedOutPoints(DbxDatastore db, Person person) throws DbxException {
        DbxFields queryParams = new DbxFields().set(Award.DBX_COL_PERSON_ID, person.getId());
        DbxTable.QueryResult results = getTable(db).query(queryParams);
        int total = 0;
        for (DbxRecord c : results) {
            double balancePoints = c.getDouble(Award.DBX_COL_CASHEDOUT_POINTS);
            total += balancePoints;
        }
		return total;
	}
	
	/**
	 * Sums BalancePoints over the person's non-deleted awards whose task is present and not
	 * deleted.
	 */
	public static int getCurrentBalance(SQLiteDatabase db, Person person) {
		String sql = "SELECT SUM(w." + Award.COL_BALANCE_POINTS + ") FROM " + Award.TABLE_NAME + " w " + " INNER JOIN "
				+ "Task" + " t " + " ON " + " w." + Award.COL_TASK_ID + " = t." + "Id" + " AND t."
				+ "Deleted" + " = 0 " + "  WHERE w." + Award.COL_PERSON_ID + " = ? AND w." + "Deleted" + " = 0";
		int total_award = (int) DatabaseUtils.longForQuery(
				db,
				sql,
				new String[] { person.getId() });
		return total_award;
	}
	
	/**
	 * Sums balance_points over the person's records; each value is read as a double, and adding it
	 * to the int total drops the fraction at every step.
	 */
	public static int getCurrentBalance(DbxDatastore db, Person person) throws DbxException {
        DbxFields queryParams = new DbxFields().set(Award.DBX_COL_PERSON_ID, person.getId());
        DbxTable.QueryResult results = getTable(db).query(queryParams);
        int total = 0;
        for (DbxRecord c : results) {
            double balancePoints = c.getDouble(Award.DBX_COL_BALANCE_POINTS);
            total += balancePoints;
        }
        return total;
	}
	
	/**
	 * Lifetime points earned, as opposed to the current balance: the sum of AwardPoints over
	 * non-deleted awards of live tasks, however much of it was cashed out.
	 */
	public static int getTotalStars(SQLiteDatabase db, Person person) {
		String sql = "SELECT SUM(w." + Award.COL_POINTS + ") FROM " + Award.TABLE_NAME + " w " + " INNER JOIN "
				+ "Task" + " t " + " ON " + " w." + Award.COL_TASK_ID + " = t." + "Id" + " AND t."
				+ "Deleted" + " = 0 " + "  WHERE w." + Award.COL_PERSON_ID + " = ? AND w." + "Deleted" + " = 0";
		int total_award = (int) DatabaseUtils.longForQuery(
				db,
				sql,
				new String[] { person.getId() });
		return total_award;
	}
	
	/**
	 * Matches the SQLite join in Java: each record's task is fetched with Task.getTaskById, and
	 * records whose task is missing or marked deleted are skipped. That costs one task lookup per
	 * award record.
	 */
	public static int getTotalStars(DbxDatastore db, Person person) throws DbxException {
		DbxFields queryParams = new DbxFields().set(Award.DBX_COL_PERSON_ID, person.getId());
        DbxTable.QueryResult results = getTable(db).query(queryParams);
		int total = 0;
		for (DbxRecord c : results) {
			double awardPoints = c.getDouble(Award.DBX_COL_POINTS);
			String taskId = c.getString(Award.DBX_COL_TASK_ID);
			Task task = Task.getTaskById(db, taskId);
			if (task != null && !task.isDeleted()) {
				total += awardPoints;
			}
		}
		return total;
	}
	
	/**
	 * Sums AwardPoints for one person and one task across all non-deleted rows, with no join on
	 * Task.
	 */
	public static int sumWeeklyTaskPoints(SQLiteDatabase db, String personId, String taskId) {
		String sql = "SELECT SUM(" + Award.COL_POINTS + ") FROM " + Award.TABLE_NAME + " WHERE " + "Deleted"
				+ " = 0 " + "AND " + Award.COL_PERSON_ID + " = ? " + "AND " + Award.COL_TASK_ID + " = ?";
		int points = (int) DatabaseUtils.longForQuery(db, sql, new String[] { personId, taskId });
		return points;
	}
	
	/**
	 * Sums award_points, as the SQLite version does, accumulating in a long before narrowing to
	 * int.
	 */
	public static int sumWeeklyTaskPoints(DbxDatastore db, String personId, String taskId) throws DbxException {
		 DbxFields queryParams = new DbxFields()
	                .set(Award.DBX_COL_PERSON_ID, personId)
	                .set(Award.DBX_COL_TASK_ID, taskId);
		 DbxTable.QueryResult results = getTable(db).query(queryParams);
		 long total = 0;
		 // Each += converts the sum back to long, so records holding 0.5 and 0.5 add up to 0
		 // rather than 1.
		 for(DbxRecord c : results) {
			 double awardPoint = c.getDouble(Award.DBX_COL_POINTS);
			 total += awardPoint;
		 }
		 return (int) total;
	}
	
	/**
	 * True only when exactly seven non-deleted awards for this person and task fall strictly
	 * inside the range and carry positive points; six or eight both give false. The range runs
	 * from the start of begin's day to the end of end's day.
	 */
	public static boolean isPerfectTask(SQLiteDatabase db, Date begin, Date end, String personId, String taskId) {
		
		long beginTime = Utils.getBeginOfDate(begin).getTime();
		long endTime = Utils.getEndOfDate(end).getTime();

		String sql = "SELECT COUNT(1) FROM " + Award.TABLE_NAME + " WHERE " + "Deleted" + " = 0 " + "AND "
				+ Award.COL_DATE + " > ? " + "AND " + Award.COL_DATE + " < ? " + "AND " + Award.COL_PERSON_ID
				+ " = ? " + "AND " + Award.COL_TASK_ID + " = ? " + "AND " + Award.COL_POINTS + " > 0";
		
		int count = (int) DatabaseUtils.longForQuery(db, sql,
				new String[] { String.valueOf(beginTime), String.valueOf(endTime), personId, taskId });
		Log.i("count", "count : " + count);
		return count == 7;
	}
	
	/**
	 * Filters the person's records for the task in Java, keeping award_date from beginTime
	 * inclusive to endTime exclusive and points above zero, then applies the same test for exactly
	 * seven.
	 */
	public static boolean isPerfectTask(DbxDatastore db, Date begin, Date end, String personId, String taskId) throws DbxException {
		long beginTime = Utils.getBeginOfDate(begin).getTime();
		long endTime = Utils.getEndOfDate(end).getTime();
		 DbxFields queryParams = new DbxFields()
		 	.set(Award.DBX_COL_TASK_ID, taskId)
         	.set(Award.DBX_COL_PERSON_ID, personId);
		DbxTable.QueryResult results = getTable(db).query(queryParams);
		int count = 0;
		for(DbxRecord c : results) {
			long awardDate = c.getDate(Award.DBX_COL_DATE).getTime();
			double awardPoints = c.getDouble(Award.DBX_COL_POINTS);
			if (awardDate >= beginTime && awardDate < endTime && awardPoints > 0) {
				count ++;
			}
		}
		Log.i("count", "count : " + count);
		return count == 7;
	}
	
	/**
	 * Counts the person's non-deleted awards with positive points strictly inside the range,
	 * across all tasks. Each award counts once however many points it holds.
	 */
	public static int countScoredTasksOfWeek(SQLiteDatabase db, Date begin, Date end, String personId) {
		long beginTime = Utils.getBeginOfDate(begin).getTime();
		long endTime = Utils.getEndOfDate(end).getTime();

		String sql = "SELECT COUNT(1) FROM " + Award.TABLE_NAME + " WHERE " + "Deleted" + " = 0 " + "AND "
				+ Award.COL_DATE + " > ? " + "AND " + Award.COL_DATE + " < ? " + "AND " + Award.COL_PERSON_ID
				+ " = ? " + "AND " + Award.COL_POINTS + " > 0";

		int count = (int) DatabaseUtils.longForQuery(db, sql,
				new String[] { String.valueOf(beginTime), String.valueOf(endTime), personId });
		return count;
	}
	
	/**
	 * Same count over datastore records, with the lower bound inclusive.
	 */
	public static int countScoredTasksOfWeek(DbxDatastore db, Date begin, Date end, String personId) throws DbxException {
		long beginTime = Utils.getBeginOfDate(begin).getTime();
		long endTime = Utils.getEndOfDate(end).getTime();
		 DbxFields queryParams = new DbxFields()
		 	.set(Award.DBX_COL_PERSON_ID, personId);
		DbxTable.QueryResult results = getTable(db).query(queryParams);
		int count = 0;
		for(DbxRecord c : results) {
			long awardDate = c.getDate(Award.DBX_COL_DATE).getTime();
			double awardPoints = c.getDouble(Award.DBX_COL_POINTS);
			if (awardDate >= beginTime && awardDate < endTime && awardPoints > 0) {
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * Points for one task and person in the range, from non-deleted rows with both date bounds
	 * strict. The bind values follow the SQL's order, task before person, which is the reverse of
	 * the method's parameter order.
	 */
	public static int countWeeklyTaskPoints(SQLiteDatabase db, Date begin, Date end, String personId, String taskId) {
		long beginTime = Utils.getBeginOfDate(begin).getTime();
		long endTime = Utils.getEndOfDate(end).getTime();

		String sql = "SELECT sum(" + Award.COL_POINTS + ") FROM " + Award.TABLE_NAME + " WHERE " + "Deleted"
				+ " = 0 " + "AND " + Award.COL_DATE + " > ? " + "AND " + Award.COL_DATE + " < ? " + "AND "
				+ Award.COL_TASK_ID + " = ? " + "AND " + Award.COL_PERSON_ID + " = ?";
		int score = (int) DatabaseUtils.longForQuery(db, sql, new String[] {
				String.valueOf(beginTime), String.valueOf(endTime), taskId, personId});
		return score;
	}
	
	/**
	 * Keeps records from beginTime up to but not including endTime, and narrows the running int
	 * total at each addition.
	 */
	public static int countWeeklyTaskPoints(DbxDatastore db, Date begin, Date end, String personId, String taskId) throws DbxException {
		long beginTime = Utils.getBeginOfDate(begin).getTime();
		long endTime = Utils.getEndOfDate(end).getTime();
		 DbxFields queryParams = new DbxFields().set(Award.DBX_COL_TASK_ID, taskId).set(
	                Award.DBX_COL_PERSON_ID, personId);
		DbxTable.QueryResult results = getTable(db).query(queryParams);
		int total = 0;
		for(DbxRecord c : results) {
			long awardDate = c.getDate(Award.DBX_COL_DATE).getTime();
			double awardPoints = c.getDouble(Award.DBX_COL_POINTS);
			if (awardDate >= beginTime && awardDate < endTime) {
				total += awardPoints;
			}
		}
		return total;
	}
	
	/**
	 * Totals the task's points across every person rather than one.
	 */
	public static int countWeeklyTaskPoints(SQLiteDatabase db, Date begin, Date end, String taskId) {
		long beginTime = Utils.getBeginOfDate(begin).getTime();
		long endTime = Utils.getEndOfDate(end).getTime();

		String sql = "SELECT sum(" + Award.COL_POINTS + ") FROM " + Award.TABLE_NAME + " WHERE " + "Deleted"
				+ " = 0 " + "AND " + Award.COL_TASK_ID + " = ?";
		
		int score = (int) DatabaseUtils.longForQuery(db, sql, new String[] { taskId });
		return score;
	}
	
	public static int countWeeklyTaskPoints(DbxDatastore db, Date begin, Date end, String taskId) throws DbxException {
		long beginTime = Utils.getBeginOfDate(begin).getTime();
		long endTime = Utils.getEndOfDate(end).getTime();
		 DbxFields queryParams = new DbxFields().set(Award.DBX_COL_TASK_ID, taskId);
		DbxTable.QueryResult results = getTable(db).query(queryParams);
		int total = 0;
		for(DbxRecord c : results) {
			double awardPoints = c.getDouble(Award.DBX_COL_POINTS);
			total += awardPoints;
		}
		return total;
	}

	/**
	 * Returns the person's award for the task on the given day. When none exists, it returns a new
	 * Award carrying only task, person and date, with a null id and zero points from the getters.
	 * Only the first matching row and the columns in the projection are read, so the deleted flag,
	 * sort order and timestamps stay unset.
	 */
	public static Award getAwardByDate(SQLiteDatabase db, Date date, String personId, String taskId) {

		Award award = new Award();

		String where = COL_DATE + " >= ? and " + COL_DATE + " < ? AND " + "Deleted" + " = 0 AND "
				+ Award.COL_PERSON_ID + " = ? AND " + Award.COL_TASK_ID + " = ?";
		Cursor c = db.query(Award.TABLE_NAME, new String[] { "Id", Award.COL_POINTS, Award.COL_BALANCE_POINTS, Award.COL_CASHEDOUT_POINTS },
				where, new String[] {
				String.valueOf(Utils.getBeginTimeOfDate(date)), String.valueOf(Utils.getEndTimeOfDate(date)), personId,
				taskId }, null, null, null);
		if (c.moveToFirst()) {
			String id = c.getString(c.getColumnIndex("Id"));
			double points = c.getDouble(c.getColumnIndex(Award.COL_POINTS));
			double balance = c.getDouble(c.getColumnIndex(Award.COL_BALANCE_POINTS));
			award.setId(id);
			award.setPoints(points);
			award.setBalancePoints(balance);
			award.setCashedOutPoints(c.getDouble(c.getColumnIndex(Award.COL_CASHEDOUT_POINTS)));
		}

		c.close();

		// Set whether or not a row was found; the date is the requested day, not the time stored
		// in the row.
		award.setTaskId(taskId);
		award.setPersonId(personId);
		award.setDate(date);

		return award;
	}
	
	/**
	 * Checks the person's records for the task one by one and returns the first whose award_date
	 * falls in the given day, with its date replaced by the requested one. If none matches, it
	 * returns a blank award as the SQLite version does.
	 */
	public static Award getAwardByDate(DbxDatastore db, Date date, String personId, String taskId) throws DbxException {
		Award award = new Award();
		 DbxFields queryParams = new DbxFields()
            .set(Award.DBX_COL_TASK_ID, taskId)
            .set(Award.DBX_COL_PERSON_ID, personId);
		 DbxTable.QueryResult results = getTable(db).query(queryParams);
		 for(DbxRecord c : results) {
			 Date d1 = c.getDate(Award.DBX_COL_DATE);
			 long awardTime = d1.getTime();
			 if (awardTime >= Utils.getBeginOfDate(date).getTime() && awardTime < Utils.getEndOfDate(date).getTime()) {
				 award = getAwardFromDbxRecord(c);
				 award.setDate(date);
				 return award;
			 }
		 }
		 award.setTaskId(taskId);
		 award.setPersonId(personId);
		 award.setDate(date);
		 return award;
	}

	/**
	 * Candidates for cash-out: the person's non-deleted awards with a positive balance, in
	 * whatever order SQLite returns them, since no ORDER BY is given.
	 */
	public static List<Award> getAwardsWithAvailableBalance(SQLiteDatabase db, String personId) {
		String where = Award.COL_BALANCE_POINTS + " > 0 AND " + "Deleted" + " = 0 AND " + Award.COL_PERSON_ID
				+ " = ?";
		Cursor c = db.query(Award.TABLE_NAME, null, where, new String[] { personId }, null, null, null);
		List<Award> result = new ArrayList<Award>();
		if (c != null && c.isBeforeFirst()) {
			if (c.moveToFirst()) {
				do {
					Award aw = getAwardFromCursor(c);
					result.add(aw);
				} while (c.moveToNext());
			}
			c.close();
		}
		return result;
	}
	
	/**
	 * The datastore query matches field values exactly, so the test for a balance above zero is
	 * applied per record here.
	 */
	public static List<Award> getAwardsWithAvailableBalance(DbxDatastore db, String personId) throws DbxException {
       DbxFields queryParams = new DbxFields().set(Award.DBX_COL_PERSON_ID, personId);
      DbxTable.QueryResult results = getTable(db).query(queryParams);
		List<Award> list = new ArrayList<Award>();
		for (DbxRecord c : results) {
            double balancePoints = c.getDouble(Award.DBX_COL_BALANCE_POINTS);
            if (balancePoints > 0) {
                list.add(getAwardFromDbxRecord(c));
            }
		}
		return list;
	}
	
	/**
	 * All of a person's rows, deleted ones included.
	 */
	public static List<Award> getAwardsByPersonId(SQLiteDatabase db, String personId) {
		String where = Award.COL_PERSON_ID + " = ?";
		Cursor c = db.query(Award.TABLE_NAME, null, where, new String[] { personId }, null, null, null);
		List<Award> result = new ArrayList<Award>();
		if (c != null && c.isBeforeFirst()) {
			if (c.moveToFirst()) {
				do {
					Award aw = getAwardFromCursor(c);
					result.add(aw);
				} while (c.moveToNext());
			}
			c.close();
		}
		return result;
	}
	
	/**
	 * Removes every record for the person from the datastore table outright, whatever its deleted
	 * field holds.
	 */
	public static void deleteAwardsByPersonId(DbxDatastore db, String personId) throws DbxException {
        DbxFields queryParams = new DbxFields().set(Award.DBX_COL_PERSON_ID, personId);
        DbxTable.QueryResult results = getTable(db).query(queryParams);
        for (DbxRecord c : results) {
            c.deleteRecord();
        }
	}

	/**
	 * Builds one award per date, in the order of weekDays, using getAwardByDate. Days without an
	 * award still get a blank entry, so the list size always equals weekDays.size(). This runs one
	 * query per day.
	 */
	public static List<Award> getAwardsForWeekDays(SQLiteDatabase db, List<Date> weekDays, String personId,
			String taskId) {
		List<Award> result = new ArrayList<Award>();
		for (Date day : weekDays) {
			Award aw = getAwardByDate(db, day, personId, taskId);
			result.add(aw);
		}
		return result;
	}
	
	/**
	 * Same per-day lookup against the datastore; each day scans the person's records for the task
	 * again.
	 */
	public static List<Award> getAwardsForWeekDays(DbxDatastore db, List<Date> weekDays, String personId,
			String taskId) throws DbxException {
		List<Award> result = new ArrayList<Award>();
		for (Date day : weekDays) {
			Award aw = getAwardByDate(db, day, personId, taskId);
			result.add(aw);
		}
		return result;
	}
	
	//get an award ContentValues
	public static ContentValues getContentValues(Award a) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(Award.COL_DATE, a.getDate().getTime());
		contentValues.put(Award.COL_PERSON_ID, a.getPersonId());
		contentValues.put(Award.COL_SORT_ORDER, a.getSortOrder());
		contentValues.put(Award.COL_TASK_ID, a.getTaskId());
		contentValues.put(Award.COL_POINTS, a.getPoints());
		contentValues.put(Award.COL_BALANCE_POINTS, a.getBalancePoints());
		contentValues.put(Award.COL_CASHEDOUT_POINTS, a.getCashedOutPoints());

		return contentValues;
	}

	//Get an award Dropbox fields
    public static DbxFields getFieldValues(Award a) {
        DbxFields contentValues = new DbxFields();
        contentValues.set(Award.DBX_COL_DATE, Utils.getBeginOfDate(a.getDate()));
        contentValues.set(Award.DBX_COL_PERSON_ID, a.getPersonId());
        contentValues.set(Award.DBX_COL_SORT_ORDER, a.getSortOrder());
        contentValues.set(Award.DBX_COL_TASK_ID, a.getTaskId());
        contentValues.set(Award.DBX_COL_POINTS, a.getPoints());
        contentValues.set(Award.DBX_COL_BALANCE_POINTS, a.getBalancePoints());
        contentValues.set(Award.DBX_COL_CASHEDOUT_POINTS, a.getCashedOutPoints());
        //Dummy data for the remaining Dropbox fields
        contentValues.set(Award.DBX_COL_VALUE, 0.0);
        contentValues.set("balance_value", 0.0);
        contentValues.set("cashed_out", 0.0);
        contentValues.set("task_account_id", "");

        return contentValues;
    }

	/**
	 * Expects every column to be present. With a projection that omits one, getColumnIndex returns
	 * -1 and the read fails. Points are read as double, so fractional values stored in the row are
	 * kept.
	 */
	public static Award getAwardFromCursor(Cursor c) {
		Award aw = new Award();
		String id = c.getString(c.getColumnIndex("Id"));
		String taskId = c.getString(c.getColumnIndex(Award.COL_TASK_ID));
		String personId = c.getString(c.getColumnIndex(Award.COL_PERSON_ID));
		Boolean deleted = c.getInt(c.getColumnIndex("Deleted")) > 0;
		int sortOrder = c.getInt(c.getColumnIndex(Award.COL_SORT_ORDER));
		long createdMillis = c.getLong(c.getColumnIndex("CreatedAt"));
		Date createdAt = new Date(createdMillis);
		long updatedMillis = c.getLong(c.getColumnIndex("UpdatedAt"));
		Date updatedAt = new Date(updatedMillis);
		long awardMillis = c.getLong(c.getColumnIndex(Award.COL_DATE));
		Date awardDate = new Date(awardMillis);
		double points = c.getDouble(c.getColumnIndex(Award.COL_POINTS));
		double balance_points = c.getDouble(c.getColumnIndex(Award.COL_BALANCE_POINTS));
		double cashedout_points = c.getDouble(c.getColumnIndex(Award.COL_CASHEDOUT_POINTS));
		aw.setId(id);
		aw.setTaskId(taskId);
		aw.setPersonId(personId);
		aw.setDeleted(deleted);
		aw.setSortOrder(sortOrder);
		aw.setCreatedAt(createdAt);
		aw.setUpdatedAt(updatedAt);
		aw.setPoints(points);
		aw.setDate(awardDate);
		aw.setBalancePoints(balance_points);
		aw.setCashedOutPoints(cashedout_points);
		return aw;
	}

    /**
     * Reads the fields getFieldValues writes, plus id and both timestamps. The deleted field is
     * not copied. sort_order is read as a long and narrowed to int.
     */
    public static Award getAwardFromDbxRecord(DbxRecord c) {
        Award aw = new Award();
        String id = c.getString("id");
        String taskId = c.getString(Award.DBX_COL_TASK_ID);
        String personId = c.getString(Award.DBX_COL_PERSON_ID);
        int sortOrder = (int) c.getLong(Award.DBX_COL_SORT_ORDER);
        Date createdAt = c.getDate("created_at");
        Date updatedAt = c.getDate("updated_at");
        Date awardDate = c.getDate(Award.DBX_COL_DATE);
        double points = c.getDouble(Award.DBX_COL_POINTS);
        double balance_points = c.getDouble(Award.DBX_COL_BALANCE_POINTS);
        double cashedout_points = c.getDouble(Award.DBX_COL_CASHEDOUT_POINTS);
        aw.setId(id);
        aw.setTaskId(taskId);
        aw.setPersonId(personId);
        aw.setSortOrder(sortOrder);
        aw.setCreatedAt(createdAt);
        aw.setUpdatedAt(updatedAt);
        aw.setPoints(points);
        aw.setDate(awardDate);
        aw.setBalancePoints(balance_points);
        aw.setCashedOutPoints(cashedout_points);
        return aw;
    }

	/**
	 * Marking these transient keeps the linked Task and Person objects out of serialization; only
	 * the id fields below are carried.
	 */
	private transient Task task;
	private transient Person person;
	/**
	 * Numeric values are kept as strings. Each getter returns 0 for null or blank text and
	 * otherwise parses it, and each setter stores the number's string form, so setPoints(2) stores
	 * "2.0" and getPoints gives back 2.0.
	 */
	private String sortOrder; // order default getting
	private String taskId;
	private Date date;
	private String personId;
	private String points;
	private String taskAccountId;
	private String balancePoints;
	private String cashedOutPoints;

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	/**
	 * Integer.parseInt throws on text such as "2.0"; setSortOrder stores integer text, so values
	 * set through it parse.
	 */
	public int getSortOrder() {
		if (this.sortOrder == null || this.sortOrder.trim().equals("")) {
			return 0;
		}
		return Integer.parseInt(this.sortOrder);
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = "" + sortOrder;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	/**
	 * Missing or blank points read as 0, so a blank award from getAwardByDate reports no points.
	 */
	public double getPoints() {
		if (this.points == null || this.points.trim().equals("")) {
			return 0;
		}

		return Double.parseDouble(this.points);
	}

	public void setPoints(double points) {
		this.points = "" + points;
	}

	public String getTaskAccountId() {
		return taskAccountId;
	}

	public void setTaskAccountId(String taskAccountId) {
		this.taskAccountId = taskAccountId;
	}

	public double getCashedOutPoints() {
		if (this.cashedOutPoints == null || this.cashedOutPoints.trim().equals("")) {
			return 0;
		}
		return Double.parseDouble(this.cashedOutPoints);
	}

	public void setCashedOutPoints(double cashedOutPoints) {
		this.cashedOutPoints = "" + cashedOutPoints;
	}

	/**
	 * Read by cashOutRewardPoints, which lowers it by the amount taken and raises cashed-out
	 * points by the same amount, keeping their sum per award unchanged.
	 */
	public double getBalancePoints() {
		if (this.balancePoints == null || this.balancePoints.trim().equals("")) {
			return 0;
		}
		return Double.parseDouble(this.balancePoints);
	}

	public void setBalancePoints(double balancePoints) {
		this.balancePoints = "" + balancePoints;
	}

}
