/*
 * Represents a reward-chart task and stores it in two places: the local SQLite table Task and the
 * Dropbox datastore table "tasks". Each query and write has one overload for SQLiteDatabase and
 * one for DbxDatastore. Read paths build the object through DataHelper.buildTaskFromCursor, and
 * list queries also attach a TaskType looked up by the task's taskTypeId. Datastore writes end
 * with db.sync(). Deleting a task also deletes its rows in the current-task and weekly-task
 * tables: SQLite rows are only flagged as deleted, while datastore records are removed.
 */
package com.peltero.irewardchart.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFields;
import com.dropbox.sync.android.DbxRecord;
import com.dropbox.sync.android.DbxTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Task extends HasAccount {

	public static final String TABLE_NAME = "Task";

	public static final String COL_DESCRIPTION = "Description";
	public static final String COL_ACCOUNT_ID = "AccountId";
	public static final String COL_USER_DEFINED = "UserDefined";
	public static final String COL_POINTS_WORTH = "PointsWorth";
	public static final String COL_TASK_TYPE_ID = "TaskTypeId";

	public static final String DBX_TABLE_NAME = "tasks";
	public static final String DBX_COL_DESCRIPTION = "description";
	public static final String DBX_COL_POINTS_WORTH = "points_worth";
	public static final String DBX_COL_TASK_TYPE_ID = "task_type_id";
	public static final String DBX_COL_USER_DEFINED = "user_defined";
	public static final String DBX_COL_REWARDED_POINTS = "rewarded_points";

	/**
	 * userDefined and pointsWorth are kept as strings and parsed by their getters, so a value that
	 * was never set reads back as false or 0.
	 */
	private String description;
	private String userDefined;
	private String pointsWorth;
	private String taskTypeId;
	private double rewardedPoints;
	
	/**
	 * transient keeps this UI selection flag out of Java serialization, and no persistence method
	 * here reads or writes it.
	 */
	private transient boolean selected;
	
	/**
	 * Filled by the list queries and never saved; the write paths store only taskTypeId.
	 */
	private transient TaskType taskType;

    public TaskType getTaskType() {
        return taskType;
    }

    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }

    public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * parseBoolean yields true only for "true" in any letter case, so null or the string "null"
	 * (from a null setter argument) reads as false.
	 */
	public Boolean getUserDefined() {
		return Boolean.parseBoolean(userDefined);
	}

	public void setUserDefined(Boolean userDefined) {
		this.userDefined = userDefined + "";
	}

	/**
	 * A null or blank string gives 0, and "12" gives 12.
	 */
	public int getPointsWorth() {
		return pointsWorth != null && !pointsWorth.trim().equals("") ? Integer
				.parseInt(pointsWorth) : 0;
	}

	public void setPointsWorth(int pointsWorth) {
		this.pointsWorth = pointsWorth + "";
	}

	public String getTaskTypeId() {
		return taskTypeId;
	}

	public void setTaskTypeId(String taskTypeId) {
		this.taskTypeId = taskTypeId;
	}

	public boolean getSelected() {
		return this.selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Returns null when no row matches and uses only the first row otherwise. Unlike the list
	 * queries, it does not attach a TaskType.
	 */
	public static Task getTaskById(SQLiteDatabase db, String taskId) {
		Task task = null;

		String where = DataHelper.getWhereCondition(taskId);
		Cursor c = db.query(
				Task.TABLE_NAME,
				new String[] {  "Id", Task.COL_ACCOUNT_ID, 
						"CreatedAt", "Deleted", 
						Task.COL_DESCRIPTION,
						Task.COL_POINTS_WORTH, Task.COL_TASK_TYPE_ID,
						"UpdatedAt", Task.COL_USER_DEFINED },
				where, null, null, null, null);
		// moveToFirst() is false on an empty cursor, so the cursor is closed before the early
		// return.
		if (c.getCount() == 0 || !c.moveToFirst()) {
			c.close();
			return null;
		}

		if (c.moveToFirst()) {
			task = DataHelper.buildTaskFromCursor(c);
		}
		c.close();

		return task;
	}
	
	/**
	 * Matches the datastore "id" field and builds the task from the first record, or returns null
	 * when nothing matches.
	 */
	public static Task getTaskById(DbxDatastore db, String taskId) throws DbxException {
		Task task = null;

		DbxFields queryParams = new DbxFields().set("id", taskId);
		DbxTable.QueryResult results = getTable(db).query(queryParams);
		if (results.hasResults()) {
			DbxRecord r = results.iterator().next();
			task = DataHelper.buildTaskFromCursor(r);
		}
	
		return task;
	}

	/**
	 * Returns only rows with Deleted = 0, ordered by Description, and runs one extra TaskType
	 * query per row. An empty list comes back when nothing matches.
	 */
	public static List<Task> getTasksByTaskTypeId(SQLiteDatabase db, String taskTypeId) {
		List<Task> tasks = new ArrayList<Task>();

		Cursor c = db.query(Task.TABLE_NAME, null,
				Task.COL_TASK_TYPE_ID + " = ?" + " AND " + "Deleted" + " = 0",
				new String[] { taskTypeId }, null, null, Task.COL_DESCRIPTION);
		if (c.getCount() == 0 || !c.moveToFirst()) {
			c.close();
			return tasks;
		}

		if (c.moveToFirst()) {
			do {
				Task task = DataHelper.buildTaskFromCursor(c);
				task.setTaskType(TaskType.getTaskTypeById(db, task.getTaskTypeId()));
				tasks.add(task);
			} while (c.moveToNext());
		}
		c.close();

		return tasks;
	}
	
	/**
	 * Matches on task_type_id only, with no deleted filter and no ordering, so the order is
	 * whatever the query returns.
	 */
	public static List<Task> getTasksByTaskTypeId(DbxDatastore db, String taskTypeId) throws DbxException {
		DbxFields queryParams = new DbxFields().set(DBX_COL_TASK_TYPE_ID, taskTypeId);
		DbxTable.QueryResult results = getTable(db).query(queryParams);

		List<Task> tasks = new ArrayList<Task>();
		for (DbxRecord r : results) {
			Task task = DataHelper.buildTaskFromCursor(r);
			task.setTaskType(TaskType.getTaskTypeById(db, task.getTaskTypeId()));
			tasks.add(task);
		}
		return tasks;
	}

	/**
	 * Always generates a new UUID, replacing any id already on the object, and gives CreatedAt and
	 * UpdatedAt the same millisecond value. It returns the SQLite row id, or -1 if the insert
	 * fails; the new id is assigned to the object in either case.
	 */
	public long insert(SQLiteDatabase db) {
		ContentValues newValues = new ContentValues();

		String id = DataHelper.generateUUID();
		newValues.put("Id", id);
		newValues.put(Task.COL_ACCOUNT_ID, this.getAccountId());
		long now = new Date().getTime();
		newValues.put("CreatedAt", now);
		newValues.put("UpdatedAt", now);
		newValues.put("Deleted", 0);

		newValues.put(Task.COL_DESCRIPTION, this.getDescription());
		newValues.put(Task.COL_POINTS_WORTH, this.getPointsWorth());
		newValues.put(Task.COL_TASK_TYPE_ID, this.getTaskTypeId());
		newValues.put(Task.COL_USER_DEFINED, this.getUserDefined());

		this.setId(id);
		return db.insert(Task.TABLE_NAME, null, newValues);
	}
	
	/**
	 * Keeps an id that is already set and generates one only when it is null. Points are stored as
	 * a double, rewarded points start at 0.0, account_id is blank and sort_order is 0. It always
	 * returns 0L.
	 */
	public long insert(DbxDatastore db) throws DbxException {
		DbxFields newValues = new DbxFields();

		Date date = new Date();
		String id = this.getId();
		if (id == null) {
			id = DataHelper.generateUUID();
		}
		newValues.set("id", id);
		newValues.set("created_at", date);
		newValues.set("updated_at", date);
		newValues.set("deleted", false);

		newValues.set(Task.DBX_COL_DESCRIPTION, this.getDescription());
		newValues.set(Task.DBX_COL_POINTS_WORTH, (double) getPointsWorth());
		newValues.set(Task.DBX_COL_TASK_TYPE_ID, this.getTaskTypeId());
		newValues.set(Task.DBX_COL_USER_DEFINED, this.getUserDefined().booleanValue());
		newValues.set(Task.DBX_COL_REWARDED_POINTS, 0.0);
		newValues.set("account_id", "");
		newValues.set("sort_order", 0L);
		
		// If a record with this id already exists, nothing is written and the existing fields stay
		// as they are.
		Task existingTask = getTaskById(db, id);
		if (existingTask == null) {
			getTable(db).getOrInsert(id, newValues);
		}

		this.setId(id);
		// Sync runs even when nothing was inserted.
		db.sync();
		return 0L;
	}

	/**
	 * The caller must set updatedAt before calling. Id, CreatedAt and Deleted are not part of the
	 * values, so they keep their stored values. Returns true when at least one row matched the id.
	 */
	public boolean update(SQLiteDatabase db) {
		ContentValues newValues = new ContentValues();
		newValues = Task.getContentValues(this);
		
		newValues.put("UpdatedAt", this.getUpdatedAt().getTime());		

		String where = DataHelper.getWhereCondition(this.getId());
		return db.update(Task.TABLE_NAME, newValues, where, null) > 0;
	}
	
	/**
	 * Assumes a record with this id exists and overwrites its fields with getDbxFields. That
	 * includes resetting account_id to blank and sort_order to 0, and taking updated_at from the
	 * object rather than the clock.
	 */
	public boolean update(DbxDatastore db) throws DbxException {
		DbxFields queryParams = new DbxFields().set("id", getId());
		DbxTable.QueryResult results = getTable(db).query(queryParams);

		DbxRecord r = results.iterator().next();
		DbxFields newValues = Task.getDbxFields(this);
		newValues.set("updated_at", this.getUpdatedAt());
		r.setAll(newValues);

		db.sync();
		// The record is written once the sync runs without a DbxException.
		return true;
	}

	/**
	 * Soft delete: the task row and every CurrentTasks and WeeklyTasks row with this TaskId get
	 * Deleted = 1, and the rows stay in place. Returns true whatever the row counts are.
	 */
	public boolean delete(SQLiteDatabase db) {
		ContentValues newValues = new ContentValues();
		newValues.put("Deleted", 1);

		String where = DataHelper.getWhereCondition(this.getId());
		db.update(Task.TABLE_NAME, newValues, where, null);

		newValues.clear();
		newValues.put("Deleted", 1);
		where = "TaskId = ?";
		db.update("CurrentTasks", newValues, where, new String[] { this.getId() });

		newValues.clear();
		newValues.put("Deleted", 1);
		where = "TaskId = ?";
		db.update("WeeklyTasks", newValues, where, new String[] { this.getId() });

		return true;
	}
	
	/**
	 * Removes the task record and then every current-task and weekly-task record whose task_id
	 * matches. A single sync at the end sends all three sets of deletions.
	 */
	public boolean delete(DbxDatastore db) throws DbxException {
		DbxFields queryParams = new DbxFields().set("id", getId());
		DbxTable.QueryResult results = getTable(db).query(queryParams);
		if (results.hasResults()) {
			DbxRecord r = results.iterator().next();
			r.deleteRecord();
		}
		
		queryParams = new DbxFields().set("task_id", getId());
		Iterator<DbxRecord> iterator = CurrentTask.getTable(db).query(queryParams).iterator();
		while (iterator.hasNext()) {
			DbxRecord r = iterator.next();
			r.deleteRecord();
		}
		
		queryParams = new DbxFields().set("task_id", getId());
		iterator = WeeklyTask.getTable(db).query(queryParams).iterator();
		while (iterator.hasNext()) {
			DbxRecord r = iterator.next();
			r.deleteRecord();
		}

		db.sync();
		return true;
	}
	
	/**
	 * Applies no Deleted filter and no ordering, so soft-deleted tasks are included.
	 */
	public static List<Task> getAllTasks(SQLiteDatabase db) {
		List<Task> tasks = new ArrayList<Task>();

		Cursor c = db.query(Task.TABLE_NAME, null, null, null, null, null,
				null);
		if (c.getCount() == 0 || !c.moveToFirst()) {
			c.close();
			return tasks;
		}

		if (c.moveToFirst()) {
			do {
				Task task = DataHelper.buildTaskFromCursor(c);
				task.setTaskType(TaskType.getTaskTypeById(db, task.getTaskTypeId()));
				tasks.add(task);
			} while (c.moveToNext());
		}
		c.close();

		return tasks;
	}
	
	/**
	 * Supplies the fields update() writes. Id, timestamps and Deleted are left out, so update
	 * never changes them.
	 */
	public static ContentValues getContentValues(Task task) {
		ContentValues newValues = new ContentValues();
		newValues.put(Task.COL_DESCRIPTION, task.getDescription());
		newValues.put(Task.COL_ACCOUNT_ID, task.getAccountId());
		newValues.put(Task.COL_POINTS_WORTH, task.getPointsWorth());
		newValues.put(Task.COL_TASK_TYPE_ID, task.getTaskTypeId());
		newValues.put(Task.COL_USER_DEFINED, task.getUserDefined());
		return newValues;
	}
	
	/**
	 * Points go in as a double, and rewarded points come from the in-memory field. account_id and
	 * sort_order are fixed at blank and 0.
	 */
	public static DbxFields getDbxFields(Task task) {
		DbxFields dbxFields = new DbxFields();
		dbxFields.set(Task.DBX_COL_DESCRIPTION, task.getDescription());
		dbxFields.set(Task.DBX_COL_POINTS_WORTH, (double) task.getPointsWorth());
		dbxFields.set(Task.DBX_COL_TASK_TYPE_ID, task.getTaskTypeId());
		dbxFields.set(Task.DBX_COL_USER_DEFINED, task.getUserDefined().booleanValue());
		dbxFields.set(Task.DBX_COL_REWARDED_POINTS, task.getRewardedPoints());
		dbxFields.set("account_id", "");
		dbxFields.set("sort_order", 0L);
		return dbxFields;
	}

	static DbxTable getTable(DbxDatastore datastore) {
		return datastore.getTable(DBX_TABLE_NAME);
	}
	
	public void setRewardedPoints(double rewardedPoints) {
		this.rewardedPoints = rewardedPoints;
	}
	
	public double getRewardedPoints() {
		return this.rewardedPoints;
	}
}
