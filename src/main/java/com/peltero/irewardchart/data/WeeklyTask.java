/*
 * Stores which tasks are assigned to which person for which week, in a local SQLite table and in a
 * synced Dropbox Datastore table, with most operations given as a SQLite overload and a datastore
 * overload. Each row is keyed by a generated id and holds a person id, a task id, a sort order and
 * the start of its week. Reading one week's list also fills that week in: any current task of the
 * person that the week lacks is inserted under that week and returned with the rest. Inserts take
 * their id and audit values from DataHelper before writing. Most datastore writes end with
 * datastore.sync(), so their changes are pushed at once.
 */
package com.peltero.irewardchart.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFields;
import com.dropbox.sync.android.DbxRecord;
import com.dropbox.sync.android.DbxTable;
import com.peltero.irewardchart.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One task assigned to one person for one week. The id, deleted flag and created/updated times are
 * inherited setters and getters used throughout.
 */
public class WeeklyTask extends BaseDomain {

    /**
     * SQLite table name; the COL_ constants below are its column names.
     */
    public static final String TABLE_NAME = "WeeklyTasks";

    public static final String COL_PERSON_ID = "PersonId";
    public static final String COL_TASK_ID = "TaskId";
    public static final String COL_SORT_ORDER = "SortOrder";
    public static final String COL_DATE = "Date";

    /**
     * Datastore table name; the DBX_COL_ constants name the same four values as datastore fields.
     */
    public static final String DBX_TABLE_NAME = "weekly_tasks";

    public static final String DBX_COL_PERSON_ID = "person_id";
    public static final String DBX_COL_TASK_ID = "task_id";
    public static final String DBX_COL_SORT_ORDER = "sort_order";
    public static final String DBX_COL_DATE = "date";

    /**
     * Held only in memory and filled by the readers; the stores keep only the ids. Transient keeps
     * these out of Java serialization.
     */
    private transient Task task;
    private transient Person person;


    private String personId;
    private String taskId;

    /**
     * Kept as text. The getter parses it back and the setter writes decimal text, so callers only
     * see ints.
     */
    private String sortOrder;

    /**
     * Only held in memory here; getDbxFields always writes an empty task_account_id field whatever
     * this holds.
     */
    private String taskAccountId;

    /**
     * The week this row belongs to, as set by the readers; updateWeeklyTask writes it back as the
     * row's week.
     */
    private Date date;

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

    /**
     * Null or blank text reads as 0, "3" reads as 3; any other non-numeric text makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getSortOrder() {
        return sortOrder != null && !sortOrder.trim().equals("") ?
                Integer.parseInt(sortOrder) : 0;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = "" + sortOrder;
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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTaskAccountId() {
        return taskAccountId;
    }

    public void setTaskAccountId(String taskAccountId) {
        this.taskAccountId = taskAccountId;
    }

    /**
     * A null week start makes getContentValues use the first day of the current week.
     */
    public long insert(SQLiteDatabase database) {
        return insert(database, null);
    }

    public long insert(DbxDatastore datastore) throws DbxException {
        return insert(datastore, null);
    }

    /**
     * Values are built first, then the generated id and audit values are added. setId copies the
     * new id back so this object can later be updated or reordered by id. Returns the SQLite row
     * id, or -1 if the insert fails.
     */
    public long insert(SQLiteDatabase database, Date beginOfWeek) {
        ContentValues contentValues = getContentValues(this, beginOfWeek);
        contentValues = DataHelper.addId(contentValues);
        contentValues = DataHelper.addAuditValues(contentValues);
        setId(contentValues.getAsString(DataHelper.KEY_ID));
        return database.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Same steps as the SQLite insert, but the record is stored under the generated id through
     * getOrInsert and then synced. There is no row id to return, so the result is always 0.
     */
    public long insert(DbxDatastore datastore, Date beginOfWeek) throws DbxException {
        DbxFields dbxFields = getDbxFields(this, beginOfWeek);
        dbxFields = DataHelper.addId(dbxFields);
        dbxFields = DataHelper.addAuditValues(dbxFields);
        // "id" is the field name that updateWeeklyTask and updateWeeklyTaskSortOrder later query
        // on.
        setId(dbxFields.getString("id"));
        DbxTable dbxTable = getTable(datastore);
        dbxTable.getOrInsert(dbxFields.getString("id"), dbxFields);
        datastore.sync();
        return 0L;
    }

    /**
     * Builds the SQLite row. The Date column holds the start of the week's first day in epoch
     * millis; lookups by week compare against exactly this value. Deleted follows this object's
     * deleted flag.
     */
    public static ContentValues getContentValues(WeeklyTask weeklyTask, Date beginOfWeek) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_PERSON_ID, weeklyTask.getPersonId());
        // The int from getSortOrder is stored, so a blank sort order is written as 0.
        contentValues.put(COL_SORT_ORDER, weeklyTask.getSortOrder());
        contentValues.put(COL_TASK_ID, weeklyTask.getTaskId());
        // Without a given week start, use the first day of the current week
        contentValues.put(COL_DATE, Utils.getBeginOfDate(beginOfWeek != null ? beginOfWeek
                : (Date) Utils.getWeekDays(new Date()).get(0)).getTime());
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers test Deleted =
        // 0 and Deleted > 0 against this.
        contentValues.put("Deleted", weeklyTask.isDeleted() ? 1 : 0);
        return contentValues;
    }

    /**
     * Datastore counterpart of getContentValues; the date is stored as a Date rather than millis,
     * and deleted follows this object's flag.
     */
    public static DbxFields getDbxFields(WeeklyTask weeklyTask, Date beginOfWeek) {
        DbxFields contentValues = new DbxFields();
        contentValues.set(DBX_COL_PERSON_ID, weeklyTask.getPersonId());
        contentValues.set(DBX_COL_SORT_ORDER, weeklyTask.getSortOrder());
        contentValues.set(DBX_COL_TASK_ID, weeklyTask.getTaskId());
        contentValues.set(DBX_COL_DATE, Utils.getBeginOfDate(beginOfWeek != null ? beginOfWeek
                : (Date) Utils.getWeekDays(new Date()).get(0)));
        // Here the flag is a real boolean, since datastore fields are typed.
        contentValues.set("deleted", weeklyTask.isDeleted());
        contentValues.set("task_account_id", "");
        return contentValues;
    }

    /**
     * There is no Date filter and no Deleted filter, so rows from every week, including deleted
     * ones, count toward the result.
     */
    public static long countWeeklyTasks(SQLiteDatabase database, String taskId, String personId) {
        return DatabaseUtils.longForQuery(database, "SELECT count(Id) FROM WeeklyTasks where TaskId = ? and PersonId = ?",
                new String[]{taskId, personId});

    }


    /**
     * Matches on person and task only, across every week, like the SQLite count.
     */
    public static long countWeeklyTasks(DbxDatastore datastore, String taskId, String personId) throws DbxException {
        DbxFields dbxFields = new DbxFields().set(DBX_COL_PERSON_ID, personId).set(DBX_COL_TASK_ID, taskId);

        DbxTable dbxTable = getTable(datastore);
        DbxTable.QueryResult queryResult = dbxTable.query(dbxFields);
        long count = queryResult.count();
        return count;
    }

    /**
     * If any row exists for the pair, only the current week's row gets the new flag. Otherwise a
     * row is created in the current week, with a sort order equal to the person's count of
     * non-deleted rows across all weeks. Example: with 4 live rows, the new row gets sort order 4
     * and goes last.
     */
    public static void insertOrUpdateWeeklyTask(SQLiteDatabase database, String taskId, String personId, boolean isDeleted) {
        if (WeeklyTask.countWeeklyTasks(database, taskId, personId) > 0) {
            WeeklyTask.updateWeeklyTaskDeleted(database, taskId, personId, isDeleted);
        } else {
            List<WeeklyTask> weeklyTasks = WeeklyTask.getWeeklyTasksByPersonId(database, personId);
            WeeklyTask weeklyTask = new WeeklyTask();
            weeklyTask.setPersonId(personId);
            weeklyTask.setTaskId(taskId);
            weeklyTask.setDeleted(isDeleted);
            weeklyTask.setSortOrder(weeklyTasks.size());
            weeklyTask.insert(database);
        }
    }

    /**
     * The datastore list used for the sort order is not filtered on deleted, so every record of
     * the person counts toward the new row's position.
     */
    public static void insertOrUpdateWeeklyTask(DbxDatastore datastore, String taskId, String personId, boolean isDeleted) throws DbxException {
        if (WeeklyTask.countWeeklyTasks(datastore, taskId, personId) > 0L) {
            WeeklyTask.updateWeeklyTaskDeleted(datastore, taskId, personId, isDeleted);
        } else {
            List<WeeklyTask> weeklyTasks = WeeklyTask.getWeeklyTasksByPersonId(datastore, personId);
            WeeklyTask weeklyTask = new WeeklyTask();
            weeklyTask.setPersonId(personId);
            weeklyTask.setTaskId(taskId);
            weeklyTask.setDeleted(isDeleted);
            weeklyTask.setSortOrder(weeklyTasks.size());
            weeklyTask.insert(datastore);
        }
    }

    /**
     * Changes only the row of the current week. Returns true when at least one row matched.
     */
    private static boolean updateWeeklyTaskDeleted(SQLiteDatabase database, String taskId, String personId, boolean isDeleted) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UpdatedAt", new Date().getTime());
        contentValues.put("Deleted", isDeleted ? 1 : 0);

        // The week start must be worked out exactly as getContentValues does it; any other value
        // would make Date = ? match nothing and update no rows.
        long startOfWeek = Utils.getBeginOfDate((Date) Utils.getWeekDays(new Date()).get(0)).getTime();
        int rows = database.update(TABLE_NAME, contentValues, "TaskId = ? and PersonId = ? and Date = ?",
                new String[]{taskId, personId, String.valueOf(startOfWeek)});
        return rows > 0;
    }

    /**
     * Removes the current week's datastore record for the task and person when isDeleted is true;
     * a record that is kept stays live. Then syncs, and returns true once the sync has run.
     */
    private static boolean updateWeeklyTaskDeleted(DbxDatastore datastore, String taskId, String personId, boolean isDeleted) throws DbxException {
        DbxFields dbxFields = new DbxFields().set(DBX_COL_TASK_ID, taskId).set(DBX_COL_PERSON_ID, personId)
                .set(DBX_COL_DATE, Utils.getBeginOfDate((Date) Utils.getWeekDays(new Date()).get(0)));
        DbxTable dbxTable = getTable(datastore);
        DbxTable.QueryResult queryResult = dbxTable.query(dbxFields);
        // Only the first matching record is removed. A false flag changes nothing in the
        // datastore.
        if (isDeleted && queryResult.hasResults()) {
            DbxRecord dbxRecord = queryResult.iterator().next();
            dbxRecord.deleteRecord();
        }
        datastore.sync();
        return true;
    }

    /**
     * Rewrites the whole row keyed by this object's id, keeping its own week date and deleted
     * flag.
     */
    public boolean updateWeeklyTask(SQLiteDatabase database) {
        // A null date falls back to the current week inside getContentValues. The row is matched
        // by this object's id, so the id must already be set, for example by insert.
        ContentValues contentValues = getContentValues(this, getDate());
        contentValues.put("UpdatedAt", new Date().getTime());
        String whereCondition = DataHelper.getWhereCondition(this.getId());
        int rows = database.update(TABLE_NAME, contentValues, whereCondition, null);
        return rows > 0;
    }

    public boolean updateWeeklyTask(DbxDatastore datastore) throws DbxException {
        // A record with this id must exist: with an empty result, iterator().next() throws
        // NoSuchElementException. setAll overwrites person, task, order, date, deleted and
        // task_account_id together.
        DbxFields dbxFields = getDbxFields(this, getDate());
        dbxFields.set("updated_at", new Date());
        DbxFields queryFields = new DbxFields().set("id", getId());
        DbxTable dbxTable = getTable(datastore);
        DbxTable.QueryResult queryResult = dbxTable.query(queryFields);
        DbxRecord dbxRecord = queryResult.iterator().next();
        dbxRecord.setAll(dbxFields);
        datastore.sync();
        return true;
    }

    /**
     * date must equal the stored Date millis exactly, the start of the week's first day. The inner
     * join drops rows whose weekly row or task is marked deleted, and the list comes back in
     * SortOrder order.
     */
    public static List<WeeklyTask> getWeeklyTasksByPersonId(SQLiteDatabase database, String personId, long date) {
        List<WeeklyTask> weeklyTaskList = new ArrayList<WeeklyTask>();

        Cursor c = database.rawQuery("Select c.Id, c.TaskId, c.PersonId, c.Date, c.SortOrder from WeeklyTasks c inner join Task t on c.TaskId = t.Id and c.Deleted = 0 and t.Deleted=0 where PersonId = ? and Date = ? ORDER BY SortOrder",
                new String[]{personId, String.valueOf(date)});

        if (c.moveToFirst()) {
            do {
                WeeklyTask weeklyTask = new WeeklyTask();

                String _id = c.getString(c.getColumnIndex("Id"));
                String taskId = c.getString(c.getColumnIndex(COL_TASK_ID));
                int sortOrder = c.getInt(c.getColumnIndex(COL_SORT_ORDER));
                weeklyTask.setId(_id);
                weeklyTask.setTaskId(taskId);
                weeklyTask.setPersonId(personId);
                weeklyTask.setSortOrder(sortOrder);

                // The Date column holds epoch millis, as written by getContentValues.
                long weeklyTaskDate = c.getLong(c.getColumnIndex(COL_DATE));
                weeklyTask.setDate(new Date(weeklyTaskDate));

                // Each row costs two more queries, one for its Task and one for that task's
                // TaskType, so the caller gets the task ready to display.
                Task task = Task.getTaskById(database, taskId);
                TaskType taskType = TaskType.getTaskTypeById(database, task.getTaskTypeId());
                task.setTaskType(taskType);
                // Only rows whose task loaded and is not deleted enter the list.
                if (task != null && !task.isDeleted()) {
                    weeklyTask.setTask(task);
                    weeklyTaskList.add(weeklyTask);
                }
            } while (c.moveToNext());
        }
        c.close();

        // Current tasks missing from this week are added to it
        List<CurrentTask> currentTasks = CurrentTask.getCurrentTasksByPersonId(database, personId);
        // Example: the week holds A and B and the current tasks are A and C, so C is inserted for
        // this week and appended after the sorted rows. It is not re-sorted into place, unlike in
        // the datastore version.
        for (CurrentTask currentTask : currentTasks) {
            if (!taskAlreadyPresent(weeklyTaskList, currentTask)) {
                WeeklyTask weeklyTask = fromCurrentTask(currentTask);
                // insert replaces the new object's id with a generated one, so the returned entry
                // can be reordered right away.
                weeklyTask.insert(database, new Date(date));
                weeklyTaskList.add(weeklyTask);
            }
        }

        return weeklyTaskList;
    }

    /**
     * Finds records by person and exact week Date. If several records share a task id, only the
     * first one seen is kept. The list is sorted only at the end, so back-filled entries fall into
     * place by their sort order.
     */
    public static List<WeeklyTask> getWeeklyTasksByPersonId(DbxDatastore datastore, String personId, long date) throws DbxException {
        List<WeeklyTask> weeklyTaskList = new ArrayList<WeeklyTask>();

        // The Date value must match the one getDbxFields stored for the week, the start of its
        // first day.
        DbxFields queryFields = new DbxFields().set(DBX_COL_PERSON_ID, personId).set(DBX_COL_DATE, new Date(date));

        DbxTable dbxTable = getTable(datastore);
        DbxTable.QueryResult queryResult = dbxTable.query(queryFields);
        Set<String> taskIds = new HashSet<String>();
        Iterator<DbxRecord> iterator = queryResult.iterator();
        while (iterator.hasNext()) {
            DbxRecord dbxRecord = iterator.next();
            WeeklyTask weeklyTask = new WeeklyTask();
            String taskId = dbxRecord.getString(DBX_COL_TASK_ID);
            weeklyTask.setId(dbxRecord.getString("id"));
            weeklyTask.setTaskId(taskId);
            weeklyTask.setPersonId(personId);
            weeklyTask.setSortOrder((int) dbxRecord.getLong(DBX_COL_SORT_ORDER));
            weeklyTask.setDate(dbxRecord.getDate(DBX_COL_DATE));
            Task task = Task.getTaskById(datastore, taskId);
            weeklyTask.setTask(task);
            // Skip records whose task is gone or already listed
            if (task != null && !taskIds.contains(taskId)) {
                weeklyTaskList.add(weeklyTask);
                taskIds.add(taskId);
            }
        }

        List<CurrentTask> currentTasks = CurrentTask.getCurrentTasksByPersonId(datastore, personId);
        for (CurrentTask currentTask : currentTasks) {
            if (!taskAlreadyPresent(weeklyTaskList, currentTask)) {
                WeeklyTask weeklyTask = fromCurrentTask(currentTask);
                if (!taskIds.contains(weeklyTask.getTaskId())) {
                    weeklyTask.insert(datastore, new Date(date));
                    weeklyTaskList.add(weeklyTask);
                }
            }
        }

        // Ascending by sort order. Collections.sort is stable, so entries with equal orders keep
        // the order they were added in.
        Collections.sort(weeklyTaskList, new Comparator<WeeklyTask>() {
            @Override
            public int compare(WeeklyTask cct1, WeeklyTask cct2) {
                return (new Integer(cct1.getSortOrder()).compareTo(cct2.getSortOrder()));
            }
        });
        return weeklyTaskList;
    }

    /**
     * Reads every week of the person. The deleted filter is applied in Java after reading, not in
     * SQL. insertOrUpdateWeeklyTask uses the size of this list as the next sort order.
     */
    public static List<WeeklyTask> getWeeklyTasksByPersonId(SQLiteDatabase database, String personId) {
        List<WeeklyTask> weeklyTaskList = new ArrayList<WeeklyTask>();

        String whereCondition = DataHelper.getWhereCondition(COL_PERSON_ID, personId);
        Cursor c = database.query(TABLE_NAME, null, whereCondition, null, null, null, null);

        if (c.moveToFirst()) {
            do {
                WeeklyTask currentTask = getWeeklyTaskFromCursor(c);
                if (!currentTask.isDeleted()) {
                    weeklyTaskList.add(currentTask);
                }
            } while (c.moveToNext());
        }

        c.close();
        return weeklyTaskList;
    }

    /**
     * Unlike the SQLite version, nothing is filtered on deleted here, so every record of the
     * person is returned.
     */
    public static List<WeeklyTask> getWeeklyTasksByPersonId(DbxDatastore datastore, String personId) throws DbxException {
        List<WeeklyTask> weeklyTaskList = new ArrayList<WeeklyTask>();
        DbxFields queryFields = new DbxFields().set(DBX_COL_PERSON_ID, personId);
        DbxTable dbxTable = getTable(datastore);
        DbxTable.QueryResult queryResult = dbxTable.query(queryFields);
        for (DbxRecord dbxRecord : queryResult) {
            WeeklyTask currentTask = getWeeklyTaskFromCursor(dbxRecord);
            weeklyTaskList.add(currentTask);
        }

        return weeklyTaskList;
    }

    /**
     * Removes the person's records from every week. Unlike the other datastore writes here, it
     * does not call sync, so the removals go out on a later sync.
     */
    public static void deleteWeeklyTasksByPersonId(DbxDatastore datastore, String personId) throws DbxException {
        DbxFields queryFields = new DbxFields().set(DBX_COL_PERSON_ID, personId);
        DbxTable dbxTable = getTable(datastore);
        DbxTable.QueryResult queryResult = dbxTable.query(queryFields);
        for (DbxRecord dbxRecord : queryResult) {
            dbxRecord.deleteRecord();
        }
    }

    /**
     * The cursor must include the Id, PersonId, TaskId, SortOrder, Deleted, CreatedAt and
     * UpdatedAt columns. The week date is not read from the row: the object's date is set to the
     * time of reading.
     */
    public static WeeklyTask getWeeklyTaskFromCursor(Cursor c) {
        WeeklyTask weeklyTask = new WeeklyTask();
        String _id = c.getString(c.getColumnIndex("Id"));
        String personId = c.getString(c.getColumnIndex(COL_PERSON_ID));
        String taskId = c.getString(c.getColumnIndex(COL_TASK_ID));
        int sortOrder = c.getInt(c.getColumnIndex(COL_SORT_ORDER));
        // Any positive stored value counts as deleted, which matches the 1/0 that getContentValues
        // writes.
        Boolean isDeleted = c.getInt(c.getColumnIndex("Deleted")) > 0;
        long dateaddedMillis = c.getLong(c.getColumnIndex("CreatedAt"));
        Date createdAt = new Date(dateaddedMillis);
        long updatedAtMillis = c.getLong(c.getColumnIndex("UpdatedAt"));
        Date updatedAt = new Date(updatedAtMillis);
        weeklyTask.setId(_id);
        weeklyTask.setPersonId(personId);
        weeklyTask.setTaskId(taskId);
        weeklyTask.setSortOrder(sortOrder);
        weeklyTask.setDeleted(isDeleted);
        weeklyTask.setCreatedAt(createdAt);
        weeklyTask.setUpdatedAt(updatedAt);
        weeklyTask.setDate(new Date());
        return weeklyTask;
    }

    /**
     * Reads the week date from the record, but not the deleted field, so the object keeps its
     * default flag. The sort order is read as a long and narrowed to int.
     */
    public static WeeklyTask getWeeklyTaskFromCursor(DbxRecord c) {
        WeeklyTask weeklyTask = new WeeklyTask();
        String _id = c.getString("id");
        String personId = c.getString(DBX_COL_PERSON_ID);
        String taskId = c.getString(DBX_COL_TASK_ID);
        int sortOrder = (int) c.getLong(DBX_COL_SORT_ORDER);
        Date createdAt = c.getDate("created_at");
        Date updatedAt = c.getDate("updated_at");
        Date date = c.getDate(DBX_COL_DATE);
        weeklyTask.setId(_id);
        weeklyTask.setPersonId(personId);
        weeklyTask.setTaskId(taskId);
        weeklyTask.setSortOrder(sortOrder);
        weeklyTask.setCreatedAt(createdAt);
        weeklyTask.setUpdatedAt(updatedAt);
        weeklyTask.setDate(date);
        return weeklyTask;
    }

    /**
     * Compares task ids with equals, so each weekly entry in the list must have a non-null task
     * id.
     */
    private static boolean taskAlreadyPresent(List<WeeklyTask> weeklyTaskList, CurrentTask currentTask) {
        boolean taskAlreadyPresent = false;

        for (WeeklyTask weeklyTask : weeklyTaskList) {
            if (weeklyTask.getTaskId().equals(currentTask.getTaskId())) {
                taskAlreadyPresent = true;
                break;
            }
        }

        return taskAlreadyPresent;
    }

    /**
     * The result has no id until it is inserted. Its in-memory date is the start of today, while
     * the stored week comes from the date given to insert, so the two can differ until the row is
     * read back.
     */
    private static WeeklyTask fromCurrentTask(CurrentTask currentTask) {
        WeeklyTask weeklyTask = new WeeklyTask();
        Task task = currentTask.getTask();
        if (task != null) {
            weeklyTask.setTask(task);
        }

        weeklyTask.setTaskId(currentTask.getTaskId());
        weeklyTask.setPerson(currentTask.getPerson());
        weeklyTask.setPersonId(currentTask.getPersonId());
        weeklyTask.setSortOrder(currentTask.getSortOrder());
        weeklyTask.setDate(Utils.getBeginOfDate(new Date()));
        return weeklyTask;
    }

    /**
     * Each item's new sort order is its index in the list. Example: for [a, null, b], a gets 0 and
     * b gets 2. Null items and items without an id are skipped but still use up an index.
     */
    public static void updateWeeklyTasksOrder(SQLiteDatabase database, List<WeeklyTask> weeklyTasks) {
        int index = 0;
        for (WeeklyTask weeklyTask : weeklyTasks) {
            if (weeklyTask != null && weeklyTask.getId() != null) {
                updateWeeklyTaskSortOrder(database, weeklyTask, index);
            }
            index += 1;
        }
    }

    /**
     * Null items are skipped here. Items without an id are turned away inside
     * updateWeeklyTaskSortOrder, and they still use up an index.
     */
    public static void updateWeeklyTasksOrder(DbxDatastore datastore, List<WeeklyTask> weeklyTasks) throws DbxException {
        int index = 0;
        for (WeeklyTask weeklyTask : weeklyTasks) {
            if (weeklyTask != null) {
                updateWeeklyTaskSortOrder(datastore, weeklyTask, index);
            }
            index += 1;
        }
    }

    /**
     * Matches by id alone, whatever week the row is in. Returns true when a row was changed.
     */
    private static boolean updateWeeklyTaskSortOrder(SQLiteDatabase database, WeeklyTask weeklyTask, int sortOrder) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UpdatedAt", new Date().getTime());
        contentValues.put(COL_SORT_ORDER, sortOrder);
        int rows = database.update(TABLE_NAME, contentValues, "Id = ?", new String[]{weeklyTask.getId()});
        return rows > 0;
    }

    private static boolean updateWeeklyTaskSortOrder(DbxDatastore datastore, WeeklyTask weeklyTask, int sortOrder) throws DbxException {
        boolean isSuccess = false;

        if (weeklyTask == null || weeklyTask.getId() == null) {
            return false;
        }

        DbxFields queryFields = new DbxFields().set("id", weeklyTask.getId());
        DbxTable dbxTable = getTable(datastore);
        DbxTable.QueryResult queryResult = dbxTable.query(queryFields);
        // Only the first record with this id is changed. With no match, next() throws
        // NoSuchElementException.
        DbxRecord dbxRecord = queryResult.iterator().next();
        dbxRecord.set("updated_at", new Date());
        dbxRecord.set(DBX_COL_SORT_ORDER, sortOrder);
        // The result depends only on the returned map: it is true when the map from sync is
        // non-empty, and false otherwise.
        Map<String, Set<DbxRecord>> changes = datastore.sync();
        if (changes.size() > 0) {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Every datastore method in this class gets its table here, so they all share the one table
     * name.
     */
    static DbxTable getTable(DbxDatastore datastore) {
        return datastore.getTable(DBX_TABLE_NAME);
    }

}
