/*
 * Stores which tasks are assigned to which person in two parallel backends, a local SQLite table
 * and a Dropbox datastore table, with a twin method for each. Objects go out through
 * getContentValues or getDbxFields and come back through getCurrentTaskFromCursor or
 * getCurrentTaskFromFields; the getCurrentTasksByPersonId readers also attach the linked Task, its
 * TaskType and the Person. insertOrUpdateCurrentTask keeps one entry per task-person pair: if the
 * pair is already present it only changes the deleted state, otherwise it inserts a row at the
 * person's next sort order. On SQLite a delete sets Deleted to 1, while on the datastore it
 * removes the record, and every datastore write except deleteAllCurrentTasksByPersonId ends with
 * sync().
 */
package com.peltero.irewardchart.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFields;
import com.dropbox.sync.android.DbxRecord;
import com.dropbox.sync.android.DbxTable;
import com.peltero.irewardchart.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A person-task assignment with its position in that person's list; task and person are filled in
 * only by the getCurrentTasksByPersonId readers.
 */
public class CurrentTask extends BaseDomain {

	/**
	 * SQLite table and column names; the datastore uses the snake_case names below.
	 */
	public static final String TABLE_NAME = "CurrentTasks";
	public static final String COL_TASK_ID = "TaskId";
	public static final String COL_PERSON_ID = "PersonId";
	public static final String COL_SORT_ORDER = "SortOrder";

	public static final String DBX_TABLE_NAME = "current_tasks";
	public static final String DBX_COL_TASK_ID = "task_id";
	public static final String DBX_COL_PERSON_ID = "person_id";
	public static final String DBX_COL_SORT_ORDER = "sort_order";

	
	private String personId;
	private String taskId;
	/**
	 * Held as text; getSortOrder parses it back and setSortOrder writes its decimal form, e.g. 7
	 * becomes "7".
	 */
	private String sortOrder;
	private String taskAccountId;
	
	/**
	 * Transient, so they are left out of serialization; they are linked objects, not stored
	 * columns.
	 */
	transient private Person person;
	transient private Task task;

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public int getSortOrder() {
		// Null or blank text gives 0, as for a new object never given an order; otherwise the text
		// is parsed, so "3" gives 3.
		int order = 0;
		if (sortOrder != null && !sortOrder.trim().equals("")) {
			order = Integer.parseInt(sortOrder);
		}
		return order;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder + "";
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	
	public String getTaskAccountId() {
		return taskAccountId;
	}

	public void setTaskAccountId(String taskAccountId) {
		this.taskAccountId = taskAccountId;
	}


	/**
	 * Carries no Id, CreatedAt or UpdatedAt; insert adds the id and audit values through
	 * DataHelper, and updateCurrentTask sets UpdatedAt itself.
	 */
	public static ContentValues getContentValues(CurrentTask currentTask) {
		ContentValues cv = new ContentValues();
		cv.put(CurrentTask.COL_PERSON_ID, currentTask.getPersonId());
		cv.put(CurrentTask.COL_SORT_ORDER, currentTask.getSortOrder());
		cv.put(CurrentTask.COL_TASK_ID, currentTask.getTaskId());
		// Values written through here keep the object's own deleted flag.
		cv.put(CurrentTask.COL_DELETED, currentTask.isDeleted() ? 1 : 0);
		return cv;
	}
	
	/**
	 * Datastore counterpart of getContentValues, storing deleted as a boolean rather than 0 or 1
	 * and adding a task_account_id field.
	 */
	public static DbxFields getDbxFields(CurrentTask currentTask) {
		DbxFields cv = new DbxFields();
		cv.set(CurrentTask.DBX_COL_PERSON_ID, currentTask.getPersonId());
		cv.set(CurrentTask.DBX_COL_SORT_ORDER, currentTask.getSortOrder());
		cv.set(CurrentTask.DBX_COL_TASK_ID, currentTask.getTaskId());
		cv.set(CurrentTask.DBX_COL_DELETED, currentTask.isDeleted());
		cv.set("task_account_id", "");
		return cv;
	}
	
	
	/**
	 * Loads one row by its Id with every mapped column; null is returned when the cursor has no
	 * first row.
	 */
	public static CurrentTask getCurrentTaskById(SQLiteDatabase db,
			String currentTaskId) {
		CurrentTask currentTask = null;

		String where = DataHelper.getWhereCondition(CurrentTask.COL_ID,
				currentTaskId);

		Cursor c = db.query(CurrentTask.TABLE_NAME, new String[] {
				CurrentTask.COL_ID, CurrentTask.COL_PERSON_ID,
				CurrentTask.COL_TASK_ID, CurrentTask.COL_SORT_ORDER,
				CurrentTask.COL_DELETED, CurrentTask.COL_CREATED_AT,
				CurrentTask.COL_UPDATED_AT }, where, null, null, null, null);

		if (c == null || !c.isBeforeFirst()) {
			MyLog.v("CurrentTask", "getCurrentTaskById(" + currentTaskId + ")");
			c.close();
			throw new SQLException("No to do items found for row: "
					+ currentTaskId);

		}

		if (c.moveToFirst()) {
			// create a data object now
			currentTask = CurrentTask.getCurrentTaskFromCursor(c);
		}

		c.close();

		return currentTask;
	}
	
	/**
	 * Reads the row the cursor is already on and expects the seven columns that getCurrentTaskById
	 * and getAllCurrentTasksByPersonId project.
	 */
	public static CurrentTask getCurrentTaskFromCursor(Cursor c) {
		CurrentTask currentTask = new CurrentTask();
		String id = c.getString(c.getColumnIndex(CurrentTask.COL_ID));
		String pId = c.getString(c.getColumnIndex(CurrentTask.COL_PERSON_ID));
		String tId = c.getString(c.getColumnIndex(CurrentTask.COL_TASK_ID));
		int sortOrder = c.getInt(c.getColumnIndex(CurrentTask.COL_SORT_ORDER));
		// Any non-zero Deleted value counts as deleted.
		Boolean deleted = (c.getInt(c.getColumnIndex(CurrentTask.COL_DELETED)) > 0);
		long created = c.getLong(c.getColumnIndex(CurrentTask.COL_CREATED_AT));
		Date createdAt = new Date(created);
		long updated = c.getLong(c.getColumnIndex(CurrentTask.COL_UPDATED_AT));
		Date updatedAt = new Date(updated);

		currentTask.setId(id);
		currentTask.setPersonId(pId);
		currentTask.setTaskId(tId);
		currentTask.setSortOrder(sortOrder);
		currentTask.setDeleted(deleted);
		currentTask.setCreatedAt(createdAt);
		currentTask.setUpdatedAt(updatedAt);

		return currentTask;
	}
	
	
	/**
	 * The deleted field is not read, so the result's flag stays unset and isDeleted returns false.
	 */
	public static CurrentTask getCurrentTaskFromFields(DbxFields c) {
		CurrentTask currentTask = new CurrentTask();
		String id = c.getString(CurrentTask.DBX_COL_ID);
		String pId = c.getString(CurrentTask.DBX_COL_PERSON_ID);
		String tId = c.getString(CurrentTask.DBX_COL_TASK_ID);
		// Datastore numbers come back as long and are narrowed to int.
		int sortOrder = (int) c.getLong(CurrentTask.DBX_COL_SORT_ORDER);
		Date createdAt = c.getDate(CurrentTask.DBX_COL_CREATED_AT);
		Date updatedAt = c.getDate(CurrentTask.DBX_COL_UPDATED_AT);
		currentTask.setId(id);
		currentTask.setPersonId(pId);
		currentTask.setTaskId(tId);
		currentTask.setSortOrder(sortOrder);
		currentTask.setCreatedAt(createdAt);
		currentTask.setUpdatedAt(updatedAt);
		return currentTask;
	}

	/**
	 * Returns a partly filled object carrying only the id, the two given ids and the deleted flag
	 * of the first match, soft-deleted rows included, or null when nothing matches.
	 */
	public static CurrentTask getCurrentTask(SQLiteDatabase db, String taskId,
			String personId) {
		CurrentTask currentTask = null;

		String where = CurrentTask.COL_TASK_ID + " = ? AND "
				+ CurrentTask.COL_PERSON_ID + " = ?";
		Cursor c = db.query(CurrentTask.TABLE_NAME, new String[] {
				CurrentTask.COL_ID, CurrentTask.COL_DELETED }, where,
				new String[] { taskId, personId }, null, null, null);
		if (c != null && c.isBeforeFirst()) {
			if (c.moveToFirst()) {
				String id = c.getString(c.getColumnIndex(CurrentTask.COL_ID));
				boolean deleted = (c.getInt(c
						.getColumnIndex(CurrentTask.COL_DELETED)) > 0);
				currentTask = new CurrentTask();
				currentTask.setId(id);
				currentTask.setPersonId(personId);
				currentTask.setTaskId(taskId);
				currentTask.setDeleted(deleted);

			}
			c.close();
		}
		return currentTask;
	}
	


	/**
	 * Datastore lookup of the first record for the pair; only the id and the given ids are set,
	 * and null is returned when there is no match.
	 */
	public static CurrentTask getCurrentTask(DbxDatastore dbxDataStore, String taskId,
			String personId) throws DbxException  {
		CurrentTask currentTask = null;

		DbxFields queryParams = new DbxFields().set(CurrentTask.DBX_COL_PERSON_ID, personId)
				.set(CurrentTask.DBX_COL_TASK_ID, taskId);
		DbxTable.QueryResult results = getTable(dbxDataStore).query(queryParams);
		
		if (results.hasResults()) {
			DbxRecord c = results.iterator().next();
			if (c != null) {
				String id = c.getString(CurrentTask.DBX_COL_ID);
				currentTask = new CurrentTask();
				currentTask.setId(id);
				currentTask.setPersonId(personId);
				currentTask.setTaskId(taskId);
			}
			
		}
		return currentTask;
	}


	/**
	 * Returns the SQLite row id of the new row, or -1 if the insert fails.
	 */
	public long insert(SQLiteDatabase db) {
		ContentValues cv = getContentValues(this);
		cv = DataHelper.addId(cv);
		cv = DataHelper.addAuditValues(cv);
		return db.insert(CurrentTask.TABLE_NAME, null, cv);
	}
	
	/**
	 * The record is added locally and pushed by sync(); the return value is always 0, not a row
	 * id.
	 */
	public long insert(DbxDatastore dbxDataStore) throws DbxException {
		DbxFields cv = getDbxFields(this);
		cv = DataHelper.addAuditValues(DataHelper.addId(cv));
		DbxTable dbxTable = getTable(dbxDataStore);
		dbxTable.insert(cv);
		dbxDataStore.sync();
		return 0;
	}
	

	/**
	 * Overwrites person, task, sort order and deleted from this object and stamps UpdatedAt with
	 * the current time in milliseconds; true when at least one row changed.
	 */
	public boolean updateCurrentTask(SQLiteDatabase db) {

		ContentValues newValues = CurrentTask.getContentValues(this);
		newValues.put(CurrentTask.COL_UPDATED_AT, new Date().getTime());

		String where = DataHelper.getWhereCondition(getId());
		return db.update(CurrentTask.TABLE_NAME, newValues, where, null) > 0;
	}
	
	/**
	 * Replaces every field from getDbxFields on the record with this id and stamps updated_at;
	 * returns true whenever it does not throw.
	 */
	public boolean updateCurrentTask(DbxDatastore dbxDataStore) throws DbxException {

		DbxFields newFields = CurrentTask.getDbxFields(this);
		newFields.set(CurrentTask.DBX_COL_UPDATED_AT, new Date());

		DbxFields queryParams = new DbxFields().set(CurrentTask.DBX_COL_ID, this.getId());
		DbxTable.QueryResult results = getTable(dbxDataStore).query(queryParams);
		// Throws if no record has this id.
		DbxRecord firstResult = results.iterator().next();
		firstResult.setAll(newFields);
		dbxDataStore.sync();
		
		return true;
	}
	

	/**
	 * Soft delete: only Deleted is set to 1, so UpdatedAt keeps its old value and the row still
	 * counts in countCurrentTasks.
	 */
	public boolean deleteCurrentTask(SQLiteDatabase db) {

		ContentValues newValues = new ContentValues();
		newValues.put(CurrentTask.COL_DELETED, 1);

		String where = DataHelper.getWhereCondition(getId());
		return db.update(CurrentTask.TABLE_NAME, newValues, where, null) > 0;
	}	

	
	public static long countCurrentTasks(SQLiteDatabase db, String taskId,
			String personId) {
		// There is no Deleted filter, so soft-deleted rows are counted too; this lets
		// insertOrUpdateCurrentTask revive such a row instead of adding a second one.
		String sql = "SELECT count(Id) FROM " + CurrentTask.TABLE_NAME
				+ " where " + CurrentTask.COL_TASK_ID + " = ? and "
				+ CurrentTask.COL_PERSON_ID + " = ?";
		return DatabaseUtils.longForQuery(db, sql, new String[] { taskId,
				personId });
	}
	
	/**
	 * Counts all datastore records for the pair; records deleted through updateCurrentTaskDeleted
	 * are removed, so such a pair counts 0 and a later call inserts it anew.
	 */
	public static long countCurrentTasks(DbxDatastore dbxDataStore, String taskId,
			String personId) throws DbxException {
		DbxFields queryParams = new DbxFields().set(CurrentTask.DBX_COL_PERSON_ID, personId)
				.set(CurrentTask.DBX_COL_TASK_ID, taskId);
		DbxTable.QueryResult results = getTable(dbxDataStore).query(queryParams);
		return results.count();
	}
	
	public static void insertOrUpdateCurrentTask(SQLiteDatabase db,
			String taskId, String personId, 
			boolean deleted) {
		// check if the task-person combination already exists
		long count = countCurrentTasks(db, taskId, personId);
		// An existing pair, even a soft-deleted one, only has its Deleted flag and UpdatedAt
		// changed; its sort order stays as it was.
		if (count > 0) {
			CurrentTask.updateCurrentTaskDeleted(db, taskId, personId, deleted);
		} else {
			// Only this person's non-deleted rows feed the next sort order, e.g. live orders 0 and
			// 1 plus a deleted row at 4 give 2.
			List<CurrentTask> currentTasks = CurrentTask.getAllCurrentTasksByPersonId(db, personId);
			CurrentTask currentTask = new CurrentTask();
			currentTask.setPersonId(personId);
			currentTask.setTaskId(taskId);
			currentTask.setDeleted(deleted);
			currentTask.setSortOrder(nextSortOrder(currentTasks));
			currentTask.insert(db);
		}
	}
	
	public static void insertOrUpdateCurrentTask(DbxDatastore dbxDataStore,
			String taskId, String personId,
			boolean deleted) throws DbxException {
		// check if the task-person combination already exists
		long count = countCurrentTasks(dbxDataStore, taskId, personId);
		if (count > 0) {
			CurrentTask.updateCurrentTaskDeleted(dbxDataStore, taskId, personId, deleted);
		} else {
			// Unlike the SQLite path, the list used for the next order holds every record for the
			// person, since the datastore reader does not filter on deleted.
			List<CurrentTask> currentTasks = CurrentTask.getAllCurrentTasksByPersonId(dbxDataStore, personId);
			CurrentTask currentTask = new CurrentTask();
			currentTask.setPersonId(personId);
			currentTask.setTaskId(taskId);
			currentTask.setDeleted(deleted);
			currentTask.setSortOrder(nextSortOrder(currentTasks));
			currentTask.insert(dbxDataStore);
		}
	}

	/**
	 * One past the highest order in the list, so gaps left by deleted rows reuse no order in use;
	 * 0 for an empty list.
	 */
	private static int nextSortOrder(List<CurrentTask> currentTasks) {
		// Traced for orders 2, 0, 5: max(0, 3) is 3, max(3, 1) stays 3, max(3, 6) gives 6.
		int sortOrder = 0;
		for (CurrentTask live : currentTasks) {
			sortOrder = Math.max(sortOrder, live.getSortOrder() + 1);
		}
		return sortOrder;
	}

	/**
	 * Applies to every row matching the pair, setting the flag and UpdatedAt; true when at least
	 * one row changed.
	 */
	private static boolean updateCurrentTaskDeleted(SQLiteDatabase db,
			String taskId, String personId, boolean deleted) {
		ContentValues newValues = new ContentValues();
		newValues.put(CurrentTask.COL_UPDATED_AT, new Date().getTime());
		newValues.put(CurrentTask.COL_DELETED, (deleted ? 1 : 0)); // set to deleted (or undeleted)

		String where = CurrentTask.COL_TASK_ID + " = ? and "
				+ CurrentTask.COL_PERSON_ID + " = ?";
		return db.update(CurrentTask.TABLE_NAME, newValues, where, new String[] {
				taskId, personId }) > 0;
	}
	
	/**
	 * Removes the first matching record when deleted is true, and marks it not deleted otherwise.
	 * Returns true once the sync has run.
	 */
	private static boolean updateCurrentTaskDeleted(DbxDatastore dbxDataStore,
			String taskId, String personId, boolean deleted) throws DbxException {
		DbxFields queryParams = new DbxFields().set(CurrentTask.DBX_COL_TASK_ID, taskId)
				.set(CurrentTask.DBX_COL_PERSON_ID, personId);
		DbxTable.QueryResult results = getTable(dbxDataStore).query(queryParams);
		if (results.hasResults()) {
			DbxRecord firstResult = results.iterator().next();
			if (deleted) {
				firstResult.deleteRecord();
			} else {
				firstResult.set(CurrentTask.DBX_COL_DELETED, false);
			}
		}
		// sync() runs even when no record matched.
		dbxDataStore.sync();
		return true;
	}
	

	// Returns list of CurrentTask objects.
	public static List<CurrentTask> getCurrentTasksByPersonId(SQLiteDatabase db,
			String personId) 
	{
		// Returns only rows whose current task and linked Task are both not deleted, in ascending
		// SortOrder, each with its Task, TaskType and Person attached.
		List<CurrentTask> currentTaskList = new ArrayList<CurrentTask>();

		// The Deleted checks sit in the join condition; with an inner join this drops the same
		// rows a WHERE clause would.
		String sql = "Select c." + CurrentTask.COL_ID + ", c."
				+ CurrentTask.COL_TASK_ID + ", c." + CurrentTask.COL_PERSON_ID
				+ ", c." + CurrentTask.COL_SORT_ORDER + ", c."
				+ CurrentTask.COL_DELETED + " from " + CurrentTask.TABLE_NAME
				+ " c inner join Task t on c."
				+ CurrentTask.COL_TASK_ID + " = t.Id and c."
				+ CurrentTask.COL_DELETED + " = 0 AND t.Deleted"
				+ " = 0 where " + CurrentTask.COL_PERSON_ID + " = ? ORDER BY "
				+ CurrentTask.COL_SORT_ORDER;

		Cursor c = db.rawQuery(sql, new String[] { personId });

		if (c.moveToFirst()) {
			do {
				// get the items
				CurrentTask currentTask = new CurrentTask();
				String id = c.getString(c.getColumnIndex(CurrentTask.COL_ID));
				String taskId = c.getString(c
						.getColumnIndex(CurrentTask.COL_TASK_ID));
				int sortOrder = c.getInt(c
						.getColumnIndex(CurrentTask.COL_SORT_ORDER));
				boolean deleted = (c.getInt(c
						.getColumnIndex(CurrentTask.COL_DELETED)) > 0);
				currentTask.setId(id);
				currentTask.setTaskId(taskId);
				currentTask.setPersonId(personId);
				currentTask.setSortOrder(sortOrder);
				// get the task
				Task task = Task.getTaskById(db, taskId);
				TaskType taskType = TaskType.getTaskTypeById(db,
						task.getTaskTypeId());
				task.setTaskType(taskType);
				currentTask.setTask(task);
				// This repeats the join's Task deleted test; only rows that pass get their deleted
				// flag copied and the Person attached.
				if (task != null && !task.isDeleted()) {
					// send it
					currentTaskList.add(currentTask);
					currentTask.setDeleted(deleted);
					// get the person
					Person person = Person.getPersonById(db, personId);
					currentTask.setPerson(person);
				}
			} while (c.moveToNext());
		}
		c.close();
		return currentTaskList;
	}
	
	
	// Returns list of CurrentTask objects.
	public static List<CurrentTask> getCurrentTasksByPersonId(DbxDatastore dbxDataStore,
			String personId) throws DbxException
	{
		// Datastore reader: records are not filtered on deleted, and a record is dropped only when
		// its Task cannot be found.
		List<CurrentTask> currentTaskList = new ArrayList<CurrentTask>();

		DbxFields queryParams = new DbxFields().set(CurrentTask.DBX_COL_PERSON_ID, personId);
		DbxTable.QueryResult results = getTable(dbxDataStore).query(queryParams);

		// The order of records from the query is not relied on; the list is sorted afterwards.
		for (DbxRecord c : results) {
			// get the items
			CurrentTask currentTask = new CurrentTask();
			String id = c.getString(CurrentTask.DBX_COL_ID);
			String taskId = c.getString(CurrentTask.DBX_COL_TASK_ID);
			int sortOrder = (int) c.getLong(CurrentTask.DBX_COL_SORT_ORDER);
			currentTask.setId(id);
			currentTask.setTaskId(taskId);
			currentTask.setPersonId(personId);
			currentTask.setSortOrder(sortOrder);
			// get the task
			Task task = Task.getTaskById(dbxDataStore, taskId);
			if (task != null) {
				TaskType taskType = TaskType.getTaskTypeById(dbxDataStore,
						task.getTaskTypeId());
				task.setTaskType(taskType);
				currentTask.setTask(task);
				// get the person
				Person person = Person.getPersonById(dbxDataStore, personId);
				currentTask.setPerson(person);
				// send it
				currentTaskList.add(currentTask);
			}
		}
		
		
		// Ascending by sort order
		Collections.sort(currentTaskList, new Comparator<CurrentTask>()
		{
		    @Override
		    public int compare(CurrentTask o1, CurrentTask o2)
		    {
		        // Collections.sort is stable, so entries with equal sort orders keep the order the
		        // query gave them.
		        return Integer.valueOf(o1.getSortOrder()).compareTo(Integer.valueOf(o2.getSortOrder()));
		    }
		});
		
		return currentTaskList;
	}
	
	
	/**
	 * Returns every non-deleted row for the person, whatever the state of its Task, with no ORDER
	 * BY, so the list has no set order.
	 */
	public static List<CurrentTask> getAllCurrentTasksByPersonId(SQLiteDatabase db,
			String personId) {
		List<CurrentTask> currentTaskList = new ArrayList<CurrentTask>();

		String where = DataHelper.getWhereCondition(
				CurrentTask.COL_PERSON_ID, personId);

		Cursor c = db.query(CurrentTask.TABLE_NAME, new String[] {
				CurrentTask.COL_ID, CurrentTask.COL_PERSON_ID,
				CurrentTask.COL_TASK_ID, CurrentTask.COL_SORT_ORDER,
				CurrentTask.COL_DELETED, CurrentTask.COL_CREATED_AT,
				CurrentTask.COL_UPDATED_AT }, where, null, null, null, null);

		if (c.moveToFirst()) {
			do {
				// create a data object now
				CurrentTask currentTask = CurrentTask.getCurrentTaskFromCursor(c);
				// Soft-deleted rows are skipped here in Java rather than in the query.
				if (!currentTask.isDeleted()) {
					// send it
					currentTaskList.add(currentTask);
				}
			} while (c.moveToNext());
		}
		c.close();

		return currentTaskList;
	}
	
	
	/**
	 * Returns all datastore records for the person without Task lookups, deleted filtering or
	 * sorting; insertOrUpdateCurrentTask uses it only to find the next sort order.
	 */
	public static List<CurrentTask> getAllCurrentTasksByPersonId(DbxDatastore dbxDataStore,
			String personId) throws DbxException {
		List<CurrentTask> currentTaskList = new ArrayList<CurrentTask>();

		DbxFields queryParams = new DbxFields().set(CurrentTask.DBX_COL_PERSON_ID, personId);
		DbxTable.QueryResult results = getTable(dbxDataStore).query(queryParams);
		for (DbxRecord c : results) {
			// create a data object now
			CurrentTask currentTask = CurrentTask.getCurrentTaskFromFields(c);
			// send it
			currentTaskList.add(currentTask);
		}
		return currentTaskList;
	}
	
	/**
	 * Removes every record for the person; unlike the other datastore writes here, no sync()
	 * follows in this method.
	 */
	public static void deleteAllCurrentTasksByPersonId(DbxDatastore dbxDataStore,
			String personId) throws DbxException {
		DbxFields queryParams = new DbxFields().set(CurrentTask.DBX_COL_PERSON_ID, personId);
		DbxTable.QueryResult results = getTable(dbxDataStore).query(queryParams);
		for (DbxRecord c : results) {
			c.deleteRecord();
		}
		
	}
	
	/**
	 * Renumbers from the list's own order, so position i gets sort order i; a null entry is
	 * skipped but still uses up its number, e.g. [a, null, b] gives a 0 and b 2.
	 */
	public static void updateCurrentTasksOrder(SQLiteDatabase db, List<CurrentTask> currentTasks) {
		int order = 0;
		for (CurrentTask ct : currentTasks) {
			if (ct != null) {
				updateCurrentTaskSortOrder(db, ct, order);
			}
			order++;
		}
	}

	/**
	 * Same numbering as the SQLite overload; each item triggers its own query, update and sync().
	 */
	public static void updateCurrentTasksOrder(DbxDatastore dbxDataStore, List<CurrentTask> currentTasks) throws DbxException {
		int order = 0;
		for (CurrentTask ct : currentTasks) {
			if (ct != null) {
				updateCurrentTaskSortOrder(dbxDataStore, ct, order);
			}
			order++;
		}
	}
	
	private static boolean updateCurrentTaskSortOrder(DbxDatastore dbxDataStore, CurrentTask currentTask, int order) throws DbxException {
		DbxFields queryParams = new DbxFields().set(CurrentTask.DBX_COL_ID, currentTask.getId());
		DbxTable.QueryResult results = getTable(dbxDataStore).query(queryParams);
		// A stored id with no matching record makes next() throw, so the remaining items in
		// updateCurrentTasksOrder are not renumbered.
		DbxRecord firstResult = results.iterator().next();
		firstResult.set(CurrentTask.DBX_COL_UPDATED_AT, new Date());	
		firstResult.set(CurrentTask.DBX_COL_SORT_ORDER, order);	
		dbxDataStore.sync();
		return true;
	}
	
	
	/**
	 * Sets the new order and stamps UpdatedAt on the row with this id; false when no row had it.
	 */
	private static boolean updateCurrentTaskSortOrder(SQLiteDatabase db, CurrentTask currentTask, int order) {
		ContentValues newValues = new ContentValues();
		newValues.put(CurrentTask.COL_UPDATED_AT, new Date().getTime());
		newValues.put(CurrentTask.COL_SORT_ORDER, order);

		String where = CurrentTask.COL_ID + " = ?";
		return db.update(CurrentTask.TABLE_NAME, newValues, where, new String[] {
				currentTask.getId() }) > 0;
	}

	
	/**
	 * Package-private single place that names the datastore table, used by every datastore method
	 * here.
	 */
	static DbxTable getTable(DbxDatastore dbxDataStore) {
		return dbxDataStore.getTable(CurrentTask.DBX_TABLE_NAME);
	}
	
}
