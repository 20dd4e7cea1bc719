/*
 * Static helpers that turn storage rows into Task objects and stamp new rows. They come in two
 * parallel forms. One serves Android SQLite through Cursor and ContentValues, using PascalCase
 * column names and epoch-millisecond timestamps. The other serves Dropbox datastore records
 * through DbxRecord and DbxFields, using snake_case field names and Date values. The
 * getWhereCondition overloads build selection strings with their values written inline, unlike the
 * WHERE_ID and WHERE_UPDATED_AFTER constants, which expect bound "?" arguments.
 */
package com.peltero.irewardchart.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.dropbox.sync.android.DbxFields;
import com.dropbox.sync.android.DbxRecord;
import com.peltero.irewardchart.Utils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public final class DataHelper {

    private static final String EQUAL = "=";
    private static final String AND = " AND ";
    private static final String QUOTE = "'";

    public static final String KEY_ID = "Id";
    public static final String CREATED_AT_COLUMN_NAME = "CreatedAt";
    public static final String UPDATED_AT_COLUMN_NAME = "UpdatedAt";
    public static final String WHERE_ID = KEY_ID + " = ?";
    /**
     * Rows whose Deleted column was never written count as live, which is why the IS NULL branch
     * is needed.
     */
    public static final String WHERE_DELETED_EQUAL_0 = "Deleted = 0 OR Deleted IS NULL";
    /**
     * Binds one epoch-millisecond value, the same unit addAuditValues(ContentValues) stores in
     * UpdatedAt.
     */
    public static final String WHERE_UPDATED_AFTER =
            DataHelper.UPDATED_AT_COLUMN_NAME + " > ?";

    public static final String DBX_CREATED_AT_COLUMN_NAME = "created_at";
    public static final String DBX_UPDATED_AT_COLUMN_NAME = "updated_at";

    /**
     * Reads the row at the cursor's current position, so the query must project every column named
     * here, since getColumnIndex returns -1 for a missing one. Integer flags become true for any
     * positive value.
     */
    public static Task buildTaskFromCursor(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("Id"));
        String accountId = cursor.getString(cursor.getColumnIndex("AccountId"));
        long createdAtMils = cursor.getLong(cursor.getColumnIndex("CreatedAt"));
        Date createdAt = new Date(createdAtMils);
        Boolean deleted = cursor.getInt(cursor.getColumnIndex("Deleted")) > 0;
        String description = cursor.getString(cursor.getColumnIndex("Description"));
        int pointsWorth = cursor.getInt(cursor.getColumnIndex("PointsWorth"));
        String taskTypeId = cursor.getString(cursor.getColumnIndex("TaskTypeId"));
        long updatedAtMils = cursor.getLong(cursor.getColumnIndex("UpdatedAt"));
        Date updatedAt = new Date(updatedAtMils);
        Boolean userDefined = cursor.getInt(cursor.getColumnIndex("UserDefined")) > 0;

        Task task = new Task();
        task.setId(id);
        task.setCreatedAt(createdAt);
        task.setDeleted(deleted);
        task.setDescription(description);
        task.setPointsWorth(pointsWorth);
        task.setAccountId(accountId);
        task.setTaskTypeId(taskTypeId);
        task.setUpdatedAt(updatedAt);
        task.setUserDefined(userDefined);

        return task;
    }

    /**
     * The datastore hands numbers back as doubles, so the cast truncates points_worth toward zero;
     * for example, 2.9 becomes 2. rewarded_points is optional and stays 0 when the record has no
     * such field.
     */
    public static Task buildTaskFromCursor(DbxRecord cursor) {
        String id = cursor.getString("id");

        Date createdAt = cursor.getDate(DBX_CREATED_AT_COLUMN_NAME);

        String description = cursor.getString("description");
        int pointsWorth = (int) cursor.getDouble("points_worth");
        String taskTypeId = cursor.getString("task_type_id");
        Date updatedAt = cursor.getDate(DBX_UPDATED_AT_COLUMN_NAME);
        Boolean userDefined = cursor.getBoolean("user_defined");
        double rewardedPoints = 0;
        if (cursor.hasField("rewarded_points"))
            rewardedPoints = cursor.getDouble("rewarded_points");

        Task task = new Task();
        task.setId(id);
        task.setCreatedAt(createdAt);

        task.setDescription(description);
        task.setPointsWorth(pointsWorth);

        task.setTaskTypeId(taskTypeId);
        task.setUpdatedAt(updatedAt);
        task.setUserDefined(userDefined);
        task.setRewardedPoints(rewardedPoints);

        return task;
    }

    /**
     * ContentValues.put replaces any Id already present with a fresh value from generateUUID.
     */
    public static ContentValues addId(ContentValues addToThis) {
        addToThis.put(KEY_ID, generateUUID());
        return addToThis;
    }

    /**
     * Writes the lowercase "id" field that buildTaskFromCursor(DbxRecord) reads back.
     */
    public static DbxFields addId(DbxFields addToThis) {
        addToThis.set("id", generateUUID());
        return addToThis;
    }

    /**
     * Both stamps come from one clock reading, so a new row starts with CreatedAt equal to
     * UpdatedAt, in epoch milliseconds.
     */
    public static ContentValues addAuditValues(ContentValues addToThis) {
        long now = new Date().getTime();
        addToThis.put(CREATED_AT_COLUMN_NAME, now);
        addToThis.put(UPDATED_AT_COLUMN_NAME, now);
        return addToThis;
    }

    /**
     * Stores Date objects rather than milliseconds, under the created_at and updated_at names that
     * the record reader uses.
     */
    public static DbxFields addAuditValues(DbxFields addToThis) {
        Date now = new Date();
        addToThis.set(DBX_CREATED_AT_COLUMN_NAME, now);
        addToThis.set(DBX_UPDATED_AT_COLUMN_NAME, now);
        return addToThis;
    }

    public static String getWhereCondition(List<String> criteria) {
        StringBuilder sb = new StringBuilder();
        // The always-true 1=1 lets every criterion be prefixed with AND. An empty list yields just
        // "1=1", which matches all rows. Criteria are inserted exactly as given.
        sb.append("1" + EQUAL + "1");
        for(String criterium : criteria) {
            sb.append(AND).append(criterium);
        }
        return sb.toString();
    }

    /**
     * For input O'Brien this produces Id='O''Brien'. A null id renders as Id='null', because
     * StringBuilder appends null as that text.
     */
    public static String getWhereCondition(String idValue) {
        StringBuilder sb = new StringBuilder();
        sb.append(KEY_ID).append(EQUAL).append(QUOTE).append(escape(idValue)).append(QUOTE);
        return sb.toString();
    }

    public static String getWhereCondition(String colName, String idValue) {
        StringBuilder sb = new StringBuilder();
        sb.append(colName).append(EQUAL).append(QUOTE).append(escape(idValue)).append(QUOTE);
        return sb.toString();
    }

    /**
     * Produces colName BETWEEN begin AND end, with the millisecond values from
     * Utils.getBeginOfDate and Utils.getEndOfDate. SQL BETWEEN includes both ends.
     */
    public static String getWhereCondition(String colName, Date date) {
        StringBuilder sb = new StringBuilder();

        Date beginOfDate = Utils.getBeginOfDate(date);
        Date endOfDate = Utils.getEndOfDate(date);

        long begingTs = beginOfDate.getTime();
        long endTs = endOfDate.getTime();

        sb.append(colName).append(" BETWEEN ")
                .append(begingTs).append(" AND ")
                .append(endTs);

        return sb.toString();
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace(QUOTE, QUOTE + QUOTE);
    }

    /**
     * The result has 32 hex characters: a random UUID with its four hyphens removed.
     */
    public static String generateUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replace("-", "");
    }
}
