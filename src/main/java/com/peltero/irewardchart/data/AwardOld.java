/*
 * Reads every row of the WeeklyTask table and turns each into an Award, mapping the shared base
 * columns plus task, person, sort order, date and points. getAllOldAwards opens the cursor, walks
 * it row by row through getAwardOldFromCursor and closes it. The per-row mapper never moves the
 * cursor, so it reads whatever row the caller has positioned it on. The instance fields and
 * getters mirror the columns, but the static readers fill Award objects instead.
 */
package com.peltero.irewardchart.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// Old award table, read to migrate its rows into Award objects.
public class AwardOld extends BaseDomain {

	/**
	 * Column names for the WeeklyTask table; Id, Deleted, CreatedAt and UpdatedAt come from
	 * BaseDomain.
	 */
	public static final String TABLE_NAME = "WeeklyTask";
	public static final String COL_TASK_ID = "TaskId";
	public static final String COL_PERSON_ID = "PersonId";
	public static final String COL_SORT_ORDER = "SortOrder";
	public static final String COL_DATE = "Date";
	public static final String COL_POINTS = "Points";
	
	private String taskId;
	private String personId;
	private Date date;
	private int sortOrder;
	private int points;
	private String taskAccountId;
	
	private Task task;
	private Person person;
	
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
	public int getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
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
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public String getTaskAccountId() {
		return taskAccountId;
	}
	public void setTaskAccountId(String taskAccountId) {
		this.taskAccountId = taskAccountId;
	}
	

	public static List<Award> getAllOldAwards(SQLiteDatabase db) {
		List<Award> awards = new ArrayList<Award>();
		// A null projection and null selection fetch all columns of all rows, in whatever order
		// SQLite returns them.
		Cursor c = db.query(AwardOld.TABLE_NAME, null, null, null, null, null, null);
		// moveToFirst is false on an empty table, so the loop is skipped and an empty list is
		// returned.
		if (c.moveToFirst()) {
			do {
				Award award = AwardOld.getAwardOldFromCursor(c);
				awards.add(award);
			} while (c.moveToNext());
		}
		c.close();
		return awards;
	}
	
	public static Award getAwardOldFromCursor(Cursor c) {
		Award award = new Award();
		String id = c.getString(c.getColumnIndex(AwardOld.COL_ID));
		String taskId = c.getString(c.getColumnIndex(AwardOld.COL_TASK_ID));
		String personId = c.getString(c.getColumnIndex(AwardOld.COL_PERSON_ID));
		// Any non-zero integer counts as deleted; 0 maps to false.
		Boolean deleted = (c.getInt(c.getColumnIndex(AwardOld.COL_DELETED)) > 0);
		int sortOrder = c.getInt(c.getColumnIndex(AwardOld.COL_SORT_ORDER));
		// Timestamps and the award date are stored as long epoch milliseconds and wrapped in Date
		// as they are.
		long created = c.getLong(c.getColumnIndex(AwardOld.COL_CREATED_AT));
		Date createdAt = new Date(created);
		long updated = c.getLong(c.getColumnIndex(AwardOld.COL_UPDATED_AT));
		Date updatedAt = new Date(updated);
		long date = c.getLong(c.getColumnIndex(AwardOld.COL_DATE));
		Date awardDate = new Date(date);
		int awardPoints = c.getInt(c.getColumnIndex(AwardOld.COL_POINTS));
		
		award.setId(id);
		award.setTaskId(taskId);
		award.setPersonId(personId);
		award.setDeleted(deleted);
		award.setSortOrder(sortOrder);
		award.setCreatedAt(createdAt);
		award.setUpdatedAt(updatedAt);
		award.setPoints(awardPoints);
		// A migrated award starts with its full points as balance and nothing cashed out, e.g. 5
		// points give balance 5 and cashed out 0.0.
		award.setBalancePoints(awardPoints);
		award.setCashedOutPoints(0.0);
		award.setDate(awardDate);
		return award;
	}
	
}
