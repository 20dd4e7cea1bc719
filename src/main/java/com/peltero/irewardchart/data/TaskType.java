/*
 * Represents a task category with a description and a sort order, stored both in the SQLite table
 * TaskType and in the Dropbox datastore table "task_types". Task's list queries call
 * getTaskTypeById to attach a type to each task. The two stores act differently on a miss. SQLite
 * lookups return null, while datastore lookups return an empty object or the fallback id
 * "Behaviour". The datastore insert depends on that empty object to detect an existing id.
 */
package com.peltero.irewardchart.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFields;
import com.dropbox.sync.android.DbxRecord;
import com.dropbox.sync.android.DbxTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskType extends BaseDomain {

	public static final String TABLE_NAME = "TaskType";

	public static final String COL_DESCRIPTION = "Description";
	public static final String COL_SORT_ORDER = "SortOrder";

	public static final String DBX_TABLE_NAME = "task_types";
	public static final String DBX_COL_DESCRIPTION = "description";
	public static final String DBX_COL_SORT_ORDER = "sort_order";
	
	private String description;
	/**
	 * Stored as a string and parsed by getSortOrder, so null or blank reads as 0.
	 */
	private String sortOrder;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSortOrder() {
		return sortOrder != null && !sortOrder.trim().equals("") ? Integer
				.parseInt(sortOrder) : 0;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder + "";
	}

	/**
	 * Builds the object field by field from the first matching row and returns null when no row
	 * matches. Deleted maps to true for any value above 0, and the millisecond timestamps become
	 * Date objects.
	 */
	public static TaskType getTaskTypeById(SQLiteDatabase db, String taskTypeId) {
		TaskType taskType = new TaskType();
		String where = DataHelper.getWhereCondition(taskTypeId);
		Cursor c = db.query(
				TaskType.TABLE_NAME,
				new String[] { "Id", "Deleted",
						TaskType.COL_DESCRIPTION, TaskType.COL_SORT_ORDER,
						"CreatedAt", "UpdatedAt" },
				where, null, null, null, null);
		if (c.getCount() == 0 || !c.moveToFirst()) {
			taskType = null;
		} else if (c.moveToFirst()) {
			final String id = c.getString(c.getColumnIndex("Id"));
			final String description = c.getString(c.getColumnIndex(TaskType.COL_DESCRIPTION));
			final Boolean deleted = c.getInt(c.getColumnIndex("Deleted")) > 0;
			final int sortOrder = c.getInt(c.getColumnIndex(TaskType.COL_SORT_ORDER));
			final long createdAtMillis = c.getLong(c.getColumnIndex("CreatedAt"));
			final Date createdAt = new Date(createdAtMillis);
			final long updatedAtMillis = c.getLong(c.getColumnIndex("UpdatedAt"));
			final Date updatedAt = new Date(updatedAtMillis);
			taskType.setId(id);
			taskType.setDescription(description);
			taskType.setDeleted(deleted);
			taskType.setSortOrder(sortOrder);
			taskType.setCreatedAt(createdAt);
			taskType.setUpdatedAt(updatedAt);
		}
		c.close();

		return taskType;
	}
	
	/**
	 * Returns a fresh TaskType whose id stays null when nothing matches, not null. insert() checks
	 * getId() == null for exactly this case. The deleted flag is not read from the record.
	 */
	public static TaskType getTaskTypeById(DbxDatastore db, String taskTypeId) throws DbxException {
		TaskType taskType = new TaskType();
		
		DbxFields queryParams = new DbxFields().set("id", taskTypeId);
		DbxTable.QueryResult results = getTable(db).query(queryParams);
		if (results.hasResults()) {
			DbxRecord r = results.iterator().next();
			final String id = r.getString("id");
			final String description = r.getString(TaskType.DBX_COL_DESCRIPTION);
			// The datastore keeps sort_order as a long, which is cast down to int here.
			final int sortOrder =  (int) r.getLong(TaskType.DBX_COL_SORT_ORDER);
			final Date createdAt = r.getDate("created_at");
			final Date updatedAt = r.getDate("updated_at");
			taskType.setId(id);
			taskType.setDescription(description);
			taskType.setSortOrder(sortOrder);
			taskType.setCreatedAt(createdAt);
			taskType.setUpdatedAt(updatedAt);
		}
		return taskType;
	}
	
	/**
	 * Treats a NULL Deleted column as not deleted. No ordering is given, and an empty list comes
	 * back when no rows qualify.
	 */
	public static List<String> getTaskTypeDescriptions(SQLiteDatabase db) {
		List<String> values = new ArrayList<String>();

		String where = "Deleted" + " = 0" + " OR " + "Deleted" + " IS NULL";
		Cursor c = db.query(
				TaskType.TABLE_NAME,
				new String[] { TaskType.COL_DESCRIPTION },
				where, null, null, null, null);

		if (c.moveToFirst()) {
			do {
				String desc = c.getString(c.getColumnIndex(TaskType.COL_DESCRIPTION));
				values.add(desc);
			} while (c.moveToNext());
		}
		c.close();

		return values;
	}
	
	/**
	 * Returns every record's description, with no deleted filter.
	 */
	public static List<String> getTaskTypeDescriptions(DbxDatastore db) throws DbxException {
		List<String> values = new ArrayList<String>();

		DbxTable.QueryResult results = getTable(db).query();
		for (DbxRecord r : results) {
			String desc = r.getString(TaskType.DBX_COL_DESCRIPTION);
			values.add(desc);
		}

		return values;
	}

	/**
	 * Matches the description exactly with SQLite's default case-sensitive comparison and takes
	 * the first row's Id. Deleted types can match too, and the result is null when nothing
	 * matches.
	 */
	public static String getTaskTypeIdByDescription(SQLiteDatabase db,
			String desc) {
		String id = null;

		Cursor c = db.query(TaskType.TABLE_NAME,
				new String[] { "Id" }, TaskType.COL_DESCRIPTION
						+ " = ?", new String[] { desc }, null, null, null);

		if (c.moveToFirst()) {
			id = c.getString(c.getColumnIndex("Id"));
		} // ignore if not found

		c.close();

		return id;
	}
	
	/**
	 * Compares ignoring case and returns the id of the first match in query order.
	 */
	public static String getTaskTypeIdByDescription(DbxDatastore db, String desc) throws DbxException {
		DbxTable.QueryResult results = getTable(db).query();
		for (DbxRecord r : results) {
			if (r.getString(TaskType.DBX_COL_DESCRIPTION).equalsIgnoreCase(desc)) {
				return r.getString("id");
			}
		}

		// fall back to the default task type when nothing matches
		return "Behaviour";
	}

	/**
	 * Includes deleted rows and applies no ordering, returning an empty list for an empty table.
	 */
	public static List<TaskType> getAllTaskTypes(SQLiteDatabase db) {
		List<TaskType> taskTypes = new ArrayList<TaskType>();

		Cursor c = db.query(
				TaskType.TABLE_NAME,
				null, null, null, null, null,
				null);
		if (c.getCount() == 0 || !c.moveToFirst()) {
			c.close();
			return taskTypes;
		}

		if (c.moveToFirst()) {
			do {
				final TaskType taskType = new TaskType();
				final String id = c.getString(c.getColumnIndex("Id"));
				final String description = c.getString(c.getColumnIndex(TaskType.COL_DESCRIPTION));
				final Boolean deleted = c.getInt(c.getColumnIndex("Deleted")) > 0;
				final int sortOrder = c.getInt(c.getColumnIndex(TaskType.COL_SORT_ORDER));
				final long createdAtMillis = c.getLong(c.getColumnIndex("CreatedAt"));
				final Date createdAt = new Date(createdAtMillis);
				final long updatedAtMillis = c.getLong(c.getColumnIndex("UpdatedAt"));
				final Date updatedAt = new Date(updatedAtMillis);
				taskType.setId(id);
				taskType.setDescription(description);
				taskType.setDeleted(deleted);
				taskType.setSortOrder(sortOrder);
				taskType.setCreatedAt(createdAt);
				taskType.setUpdatedAt(updatedAt);
				taskTypes.add(taskType);
			} while (c.moveToNext());
		}
		c.close();
		return taskTypes;
	}
	
	/**
	 * Uses the object's own id, so it must be set before calling. It writes and syncs only when no
	 * record with that id exists; otherwise it does nothing and skips the sync.
	 */
	public void insert(DbxDatastore dbxDatastore) throws DbxException {
		DbxFields newValues = new DbxFields();
		Date date = new Date();
		newValues.set("id", this.getId());
		newValues.set("created_at", date);
		newValues.set("updated_at", date);
		newValues.set("deleted", false);
		newValues.set(TaskType.DBX_COL_DESCRIPTION, this.getDescription());
		newValues.set(TaskType.DBX_COL_SORT_ORDER, this.getSortOrder());
				
		// Make sure there isn't already an entry with that id
		TaskType taskTypeById = getTaskTypeById(dbxDatastore, this.getId());
		if (taskTypeById.getId() == null) {
			getTable(dbxDatastore).getOrInsert(this.getId(), newValues);
			dbxDatastore.sync();
		}		
	}
	
	static DbxTable getTable(DbxDatastore datastore) {
		return datastore.getTable(DBX_TABLE_NAME);
	}
}
