/*
 * Holds one person's data and stores it in two places: a local SQLite table named by TABLE_NAME,
 * and a Dropbox datastore table named by DBX_TABLE_NAME. Most read and write operations come as a
 * pair of overloads, one taking SQLiteDatabase and one taking DbxDatastore, and every datastore
 * write ends by calling db.sync(). Rows and records become objects through the two
 * getPersonByCursor overloads. Numeric and boolean fields are kept as strings and parsed by their
 * getters. Deleting soft-deletes the SQLite row through a Deleted flag, but removes the datastore
 * record and its dependent records in other tables.
 */
package com.peltero.irewardchart.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dropbox.sync.android.DbxDatastore;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFields;
import com.dropbox.sync.android.DbxRecord;
import com.dropbox.sync.android.DbxTable;
import com.peltero.irewardchart.MyLog;
import com.peltero.irewardchart.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Person extends HasAccount {
    /**
     * Field keys for datastore records; "id", "created_at", "updated_at" and the reward keys are
     * written as literals in the methods below.
     */
    public static final String DBX_COL_NAME = "name";
    public static final String DBX_COL_AVARTAR_IMAGE_NAME = "avatar_image_name";
    public static final String DBX_COL_AVATAR_IMAGE = "avatar_image";
    public static final String DBX_COL_SORT_ORDER = "sort_order";
    public static final String DBX_COL_TWITTER_UPDATE_ENABLED = "twitter_update_enabled";
    public static final String DBX_TABLE_NAME = "persons";

	public static final String TABLE_NAME = "Person";
	public static final String COL_NAME = "Name";
	public static final String COL_AVARTAR_IMAGE_NAME = "AvatarImageName";
	public static final String COL_TOTAL_REWARD_POINTS = "TotalRewardPoints";
	public static final String COL_TOTAL_REWARD_VALUE = "TotalRewardValue";
	public static final String COL_CASHED_OUT_POINTS = "CashedOutPoints";
	public static final String COL_CASHED_OUT_VALUE = "CashedOutValue";
	public static final String COL_SORT_ORDER = "SortOrder";
	public static final String COL_TWITTER_UPDATE_ENABLED = "TwitterUpdateEnabled";

	/**
	 * Projection used by getAllPeople and getPersonById(SQLiteDatabase, String);
	 * getPersonByCursor(Cursor) looks columns up by name, so every column it reads must stay in
	 * this list.
	 */
	public static final String[] ALL_COLUMNS = {
			"Id", "AccountId", COL_AVARTAR_IMAGE_NAME, COL_CASHED_OUT_POINTS, COL_CASHED_OUT_VALUE,
			"CreatedAt", "Deleted", COL_NAME, COL_SORT_ORDER, COL_TOTAL_REWARD_POINTS, COL_TOTAL_REWARD_VALUE, COL_TWITTER_UPDATE_ENABLED, "UpdatedAt"
	};

	private String name;
	/**
	 * Starts as "" but is overwritten with whatever the cursor or record holds, which may be null.
	 */
	private String avartaImageName = "";
    /**
     * Only the datastore path stores these bytes; SQLite keeps just the image name.
     */
    private byte[] avatarImageData;
	/**
	 * The numeric fields below hold decimal strings written by their int setters, so the getters'
	 * Integer.parseInt calls only see digits, a minus sign, or null before any setter runs.
	 */
	private String cashedOutPoints;
	private String cashedOutValue;
	private String totalRewardPoints;
	private String totalRewardValue;
	private String sortOrder;
	/**
	 * Holds "true" or "false" as written by setTwitterUpdateEnable; while still null, the getter
	 * parses it to false.
	 */
	private String twitterUpdateEnabled;
	
	/**
	 * Id, CreatedAt, UpdatedAt and Deleted are left out, so callers add UpdatedAt and choose the
	 * row with a where clause; the name goes through getName, so a blank name is stored as "My
	 * Child".
	 */
	public static ContentValues getContentValues(Person person) {
		ContentValues values = new ContentValues();
		values.put("AccountId", person.getAccountId());
		values.put(COL_AVARTAR_IMAGE_NAME, person.getAvartaImageName());
		values.put(COL_CASHED_OUT_POINTS, person.getCashedOutPoints());
		values.put(COL_CASHED_OUT_VALUE, person.getCashedOutValue());
		values.put(COL_NAME, person.getName());
		values.put(COL_SORT_ORDER, person.getSortOrder());
		values.put(COL_TOTAL_REWARD_POINTS, person.getTotalRewardPoints());
		values.put(COL_TOTAL_REWARD_VALUE, person.getTotalRewardValue());
		values.put(COL_TWITTER_UPDATE_ENABLED, person.getTwitterUpdateEnabled());
		return values;
	}
	
	/**
	 * The avatar bytes are added only when present, so setAll in update(DbxDatastore) leaves an
	 * existing image in place when this object has none.
	 */
	public static DbxFields getDbxFields(Person person) {
        DbxFields fields = new DbxFields();
        fields.set(DBX_COL_AVARTAR_IMAGE_NAME, person.getAvartaImageName());
        fields.set(DBX_COL_NAME, person.getName());
        fields.set(DBX_COL_SORT_ORDER, person.getSortOrder());
        if(person.avatarImageData != null) {
            fields.set(DBX_COL_AVATAR_IMAGE, person.avatarImageData);
        }
        fields.set(DBX_COL_TWITTER_UPDATE_ENABLED, person.getTwitterUpdateEnabled());
        return fields;
    }
	
	/**
	 * Dates are stored as epoch milliseconds and flags as integers, where any value above 0 counts
	 * as true; each reward total is read as an int and stored back through its string-formatting
	 * setter.
	 */
	public static Person getPersonByCursor(Cursor c) {
		Person person = new Person();
		String id = c.getString(c.getColumnIndex("Id"));
		String name = c.getString(c.getColumnIndex(COL_NAME));
		String imageName = c.getString(c.getColumnIndex(COL_AVARTAR_IMAGE_NAME));
		Date dateCreated = new Date(c.getLong(c.getColumnIndex("CreatedAt")));
		Date dateUpdated = new Date(c.getLong(c.getColumnIndex("UpdatedAt")));
		String accountId = c.getString(c.getColumnIndex("AccountId"));
		boolean twitterUpdateEnable = c.getInt(c.getColumnIndex(COL_TWITTER_UPDATE_ENABLED)) > 0;
		Boolean deleted = c.getInt(c.getColumnIndex("Deleted")) > 0;
		int sortOrder = c.getInt(c.getColumnIndex("SortOrder"));
		
		person.setId(id);
		person.setAccountId(accountId);
		person.setAvartaImageName(imageName);
		person.setName(name);
		person.setCreatedAt(dateCreated);
		person.setUpdatedAt(dateUpdated);
		person.setDeleted(deleted);
		person.setSortOrder(sortOrder);
		person.setTwitterUpdateEnable(twitterUpdateEnable);
		person.setTotalRewardPoints(c.getInt(c.getColumnIndex(COL_TOTAL_REWARD_POINTS)));
		person.setTotalRewardValue(c.getInt(c.getColumnIndex(COL_TOTAL_REWARD_VALUE)));
		person.setCashedOutPoints(c.getInt(c.getColumnIndex(COL_CASHED_OUT_POINTS)));
		person.setCashedOutValue(c.getInt(c.getColumnIndex(COL_CASHED_OUT_VALUE)));
		return person;
	}

    /**
     * Accepts the id under either "id" or "Id". Reward totals and the account id are not read, so
     * their getters return 0 or the inherited default. A record without sort_order or avatar_image
     * gets 0 or null.
     */
    public static Person getPersonByCursor(DbxRecord c) {
        Person person = new Person();
        String id;
        if(c.hasField("id")) {
             id = c.getString("id");
        } else {
            id = c.getString("Id");
        }
        String name = c.getString(DBX_COL_NAME);
        String imageName = c.getString(DBX_COL_AVARTAR_IMAGE_NAME);
        Date dateCreated = c.getDate("created_at");
        Date dateUpdated = c.getDate("updated_at");
        long sortOrder = 0;

        if(c.hasField(DBX_COL_SORT_ORDER)) {
         sortOrder = c.getLong(DBX_COL_SORT_ORDER);
        }
        byte[] avatarImageData = null;
        if(c.hasField(DBX_COL_AVATAR_IMAGE)) {
            avatarImageData = c.getBytes(DBX_COL_AVATAR_IMAGE);
        }
        // Enabled unless the record holds an explicit boolean
        boolean twitterUpdateEnabled = true;
        if(DbxFields.ValueType.BOOLEAN.equals(c.getFieldType(DBX_COL_TWITTER_UPDATE_ENABLED))) {
            twitterUpdateEnabled = c.getBoolean(DBX_COL_TWITTER_UPDATE_ENABLED);
        }

        person.setId(id);
        person.setName(name);
        person.setAvartaImageName(imageName);
        person.setCreatedAt(dateCreated);
        person.setUpdatedAt(dateUpdated);
        person.setTwitterUpdateEnable(twitterUpdateEnabled);
        // Narrows the stored long, so a value outside int range wraps.
        person.setSortOrder((int) sortOrder);
        person.avatarImageData = avatarImageData;
        return person;
    }

	public String getName() {
		// Returns "My Child" for null or "", but keeps a name made only of spaces, because no trim
		// is applied.
		return (name != null && !"".equalsIgnoreCase(name)) ? name : "My Child";
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public int getSortOrder() {
		// Null or whitespace-only means 0; for example a null field from a fresh Person gives 0
		// rather than an exception.
		return (this.sortOrder == null || this.sortOrder.trim().equals("")) ? 0 : Integer.parseInt(this.sortOrder);
	}
	
	public void setSortOrder(int sortOrder) {
		this.sortOrder = "" + sortOrder;
	}

    public int getTotalRewardPoints() {
        return (this.totalRewardPoints == null || this.totalRewardPoints.trim().equals("")) ? 0 : Integer.parseInt(this.totalRewardPoints);
    }

    public void setTotalRewardPoints(int totalRewardPoints) {
        this.totalRewardPoints = "" + totalRewardPoints;
    }

    public int getTotalRewardValue() {
        return (this.totalRewardValue == null || this.totalRewardValue.trim().equals("")) ? 0 : Integer.parseInt(this.totalRewardValue);
    }

    public void setTotalRewardValue(int totalRewardValue) {
        this.totalRewardValue = "" + totalRewardValue;
    }

    public int getCashedOutPoints() {
        return (this.cashedOutPoints == null || this.cashedOutPoints.trim().equals("")) ? 0 : Integer.parseInt(this.cashedOutPoints);
    }

    public void setCashedOutPoints(int cashOutPoints) {
        this.cashedOutPoints = "" + cashOutPoints;
    }

    public int getCashedOutValue() {
        return (this.cashedOutValue == null || this.cashedOutValue.trim().equals("")) ? 0 : Integer.parseInt(this.cashedOutValue);
    }

    public void setCashedOutValue(int cashOutValue) {
        this.cashedOutValue = "" + cashOutValue;
    }

	public String getAvartaImageName() {
		return avartaImageName;
	}
	
	public void setAvartaImageName(String avartaImageName) {
		this.avartaImageName = avartaImageName;
	}

    public byte[] getAvatarImageData() {
        return avatarImageData;
    }

    public void setAvatarImageData(byte[] avatarImageData) {
        this.avatarImageData = avatarImageData;
    }

    /**
     * Boolean.parseBoolean is case-insensitive and returns false for null, so a Person never given
     * a flag reads as disabled.
     */
    public boolean getTwitterUpdateEnabled() {
		return Boolean.parseBoolean(twitterUpdateEnabled);
	}

    public void setTwitterUpdateEnable(boolean twitterUpdateEnabled) {
        this.twitterUpdateEnabled = ""+twitterUpdateEnabled;
    }

	@Override
	public String toString() {
		return getName();
	}
	
	/**
	 * Returns the new id, or "" when db.insert reports a row id of 0 or less (it returns -1 on
	 * failure). A generated id is not stored back on this object, so callers must use the return
	 * value. AccountId and the reward totals are not written, and the Twitter flag is forced on
	 * whatever this object holds.
	 */
	public String insert(SQLiteDatabase db) {
		// Create a GUID if not passed
		String id = this.getId();
		if (StringUtils.isNullOrEmpty(id)) 
			id = DataHelper.generateUUID();
		
		// Do the insert
		ContentValues personValues = new ContentValues();
		personValues.put("Id", id);
		personValues.put(COL_NAME, this.getName());
		personValues.put(COL_AVARTAR_IMAGE_NAME, this.getAvartaImageName());
		personValues.put(COL_TWITTER_UPDATE_ENABLED, 1);
		
		// Set created/updated dates
		long timeMillis = new Date().getTime();
		personValues.put("CreatedAt", timeMillis);
		personValues.put("UpdatedAt", timeMillis);

		// Counted before the insert, so with 3 non-deleted people the new row gets sort order 4
		// and lands last.
		personValues.put(COL_SORT_ORDER, getPeopleCount(db) + 1);

		long result = db.insert(TABLE_NAME, null, personValues);
		if(result <= 0)
			return "";
		
		return id;
	}

    /**
     * Writes a full record with default values: an empty avatar name and account id, the Twitter
     * flag on, deleted false, and 0.0 for each reward total. The sort order is the count of every
     * record in the table plus 1, with no deleted filter. It returns the id even when a record
     * with that id already existed.
     */
    public String insert(DbxDatastore db ) throws DbxException {
        // Create a GUID if not passed
        String id = this.getId();
        if (StringUtils.isNullOrEmpty(id))
            id = DataHelper.generateUUID();

        // Do the record creation
        DbxFields fields = new DbxFields();
        fields.set("id", id);
        fields.set(DBX_COL_NAME, this.getName());
        fields.set(DBX_COL_AVARTAR_IMAGE_NAME, "");
        fields.set(DBX_COL_TWITTER_UPDATE_ENABLED, true);
        fields.set("deleted", false);
        fields.set(DBX_COL_SORT_ORDER, getPeopleCount(db) + 1);

        // Set created/updated dates
        Date date = new Date();
        fields.set("created_at", date);
        fields.set("updated_at", date);

        fields.set("cashed_out_points", 0.0);
        fields.set("cashed_out_value", 0.0);
        fields.set("total_reward_points", 0.0);
        fields.set("total_reward_value", 0.0);
        fields.set("account_id", "");

        DbxTable tbl = getTable(db);
        // getOrInsert returns any record that already has this id without changing it, so
        // inserting the same id twice leaves the first record's fields.
        tbl.getOrInsert(id, fields);

        db.sync();

        return id;
    }
	
	/**
	 * Rewrites the row found by the current id so it carries newId; this object's own id is not
	 * changed.
	 */
	public boolean updateId(SQLiteDatabase db, String newId) {
		ContentValues personValues = getContentValues(Person.this);
		personValues.put("UpdatedAt", new Date().getTime());
		// The where clause must be built from the old id before "Id" is set to newId in the
		// values, or the update would look for the new id and match nothing.
		String whereClause = DataHelper.getWhereCondition(this.getId());
		personValues.put("Id", newId);
		
		int rowsAffected = db.update(TABLE_NAME, personValues, whereClause, null);
		return rowsAffected > 0;
	}

	/**
	 * Returns true when at least one row with this id was rewritten.
	 */
	public boolean update(SQLiteDatabase db) {
		ContentValues personValues = getContentValues(Person.this);
		personValues.put("UpdatedAt", new Date().getTime());
		String whereClause = DataHelper.getWhereCondition(this.getId());
		
		int rowsAffected = db.update(TABLE_NAME, personValues, whereClause, null);
		return rowsAffected > 0;
	}

    /**
     * Returns false when no record has this id, and otherwise true only if the map returned by
     * sync is non-empty.
     */
    public boolean update(DbxDatastore db) throws DbxException {
        boolean returnValue = false;
        DbxFields personValues = getDbxFields(Person.this);

        personValues.set("updated_at", new Date());

        DbxRecord person = getPersonById(db);

        if(person != null) {
            person.setAll(personValues);
            personValues.set("updated_at", new Date());
            Map<String, Set<DbxRecord>> result = db.sync();
            if(result.size() > 0) {
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * Matches on the "id" field rather than the datastore's own record id, takes the first match,
     * and returns null when there is none.
     */
    private DbxRecord getPersonById(DbxDatastore db) throws DbxException {
        String id = getId();
        DbxRecord person = null;

        DbxFields queryParams = new DbxFields().set("id", id);
        DbxTable.QueryResult results = getTable(db).query(queryParams);

        if (results.hasResults()) {
            person = results.iterator().next();
        }
        return person;
    }

    /**
     * Touches only the avatar name and UpdatedAt, so other columns keep their stored values.
     */
    public boolean updatePersonAvatar(SQLiteDatabase db) {
		ContentValues personValues = new ContentValues();
		personValues.put(COL_AVARTAR_IMAGE_NAME, this.getAvartaImageName());
		personValues.put("UpdatedAt", new Date().getTime());
		String whereClause = DataHelper.getWhereCondition(this.getId());
		
		int rowsAffected = db.update(TABLE_NAME, personValues, whereClause, null);
		return rowsAffected > 0;
	}

    /**
     * Writes this object's avatar bytes onto the matching record, then syncs; it returns true
     * whenever no exception is thrown.
     */
    public boolean updatePersonAvatar(DbxDatastore db) throws DbxException {
        DbxFields personValues = new DbxFields();
        personValues.set(DBX_COL_AVATAR_IMAGE, this.avatarImageData);
        personValues.set("updated_at", new Date());

        DbxRecord person = getPersonById(db);
        person.setAll(personValues);

        db.sync();
        return true;
    }

	/**
	 * Marks the row deleted without removing it or changing UpdatedAt; the count and list queries
	 * skip it through their Deleted filter.
	 */
	public boolean delete(SQLiteDatabase db) {
		ContentValues personValues = new ContentValues();
		personValues.put("Deleted", 1);
		String whereClause = DataHelper.getWhereCondition(this.getId());
		
		int rowsAffected = db.update(TABLE_NAME, personValues, whereClause, null);
		return rowsAffected > 0;
	}

    /**
     * Removes the record, then deletes this person's rows in five related tables, keyed by the
     * record's "id" field, and sends everything in one sync. The return value follows the same
     * sync-map rule as update.
     */
    public boolean delete(DbxDatastore db) throws DbxException {
        boolean returnValue = false;
        DbxRecord person = getPersonById(db);
        if(person != null) {
            String personId = person.getString("id");
            person.deleteRecord();

            // clear data of all other tables for this person record
            PersonReward.deleteRecordsForPerson(db, personId);
            RewardHistory.deleteHistoryForPerson(db, personId);
            CurrentTask.deleteAllCurrentTasksByPersonId(db, personId);
            WeeklyTask.deleteWeeklyTasksByPersonId(db, personId);
            Award.deleteAwardsByPersonId(db, personId);

            Map<String, Set<DbxRecord>> result = db.sync();
            if(result.size() > 0) {
                returnValue = true;
            }
        }
        return returnValue;
    }

	/**
	 * Counts rows whose Deleted is 0 or NULL; insert uses this count to put new people last.
	 */
	public static int getPeopleCount(SQLiteDatabase db) {		
		String[] columns = { "Id" };
		Cursor cursor = db.query(Person.TABLE_NAME, columns, "Deleted = 0 OR Deleted IS NULL", null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

    /**
     * Counts every record in the table with no deleted filter, so it can differ from the SQLite
     * count.
     */
    public static int getPeopleCount(DbxDatastore db) throws DbxException {
        DbxTable.QueryResult results = getTable(db).query();
        return results.count();
    }
	
	/**
	 * SQL orders the rows by SortOrder, and rows flagged deleted are skipped.
	 */
	public static List<Person> getAllPeople(SQLiteDatabase db) {
		List<Person> peopleReturn = new ArrayList<Person>();
		
		String[] columns = Person.ALL_COLUMNS;
		Cursor cursor = db.query(Person.TABLE_NAME, columns, "Deleted = 0 OR Deleted IS NULL", null, null, null, Person.COL_SORT_ORDER);

        // loop through and add all of the people
        if (cursor.moveToFirst()) {
            // Runs only after moveToFirst succeeds, so an empty result gives an empty list instead
            // of reading an invalid row.
            do {
            	Person person = getPersonByCursor(cursor);
            	peopleReturn.add(person);
            } while (cursor.moveToNext());
        }
        cursor.close();
       	
        return peopleReturn;
	}

    /**
     * Queries every record with no deleted filter, then sorts in memory by sort order ascending.
     * Records without sort_order read as 0 and come first, and Collections.sort is stable, so ties
     * keep query order.
     */
    public static List<Person> getAllPeople(DbxDatastore db) throws DbxException {
        List<Person> personList = new ArrayList<Person>();

        DbxTable.QueryResult results = getTable(db).query();

        for (DbxRecord r : results) {
            Person person = getPersonByCursor(r);
            personList.add(person);
        }

        Collections.sort(personList,new Comparator<Person>(){
            @Override
            public int compare(Person o1, Person o2){
                return Integer.valueOf(o1.getSortOrder()).compareTo(o2.getSortOrder());
            }
        });

        return personList;
    }

	/**
	 * Stores the flag as 1 or 0 and ignores how many rows changed.
	 */
	public void updateTwitterUpdateEnable(SQLiteDatabase db) {
		ContentValues personValues = new ContentValues();
		personValues.put(COL_TWITTER_UPDATE_ENABLED, getTwitterUpdateEnabled() ? 1 : 0);
		personValues.put("UpdatedAt", new Date().getTime());
		String whereClause = DataHelper.getWhereCondition(this.getId());
		
		db.update(TABLE_NAME, personValues, whereClause, null);
	}

    /**
     * Sets the flag and updated_at on the first record whose "id" field matches, then syncs.
     */
    public void updateTwitterUpdateEnable(DbxDatastore db) throws DbxException {
        DbxFields queryParams = new DbxFields().set("id", getId());
        DbxTable.QueryResult results = getTable(db).query(queryParams);

        DbxRecord record = results.iterator().next();
        record.set(DBX_COL_TWITTER_UPDATE_ENABLED, getTwitterUpdateEnabled());
        record.set("updated_at", new Date());
        db.sync();
    }

    /**
     * A fresh cursor is before its first row, and Android's AbstractCursor also reports
     * isBeforeFirst for an empty cursor. So when no row matches, moveToFirst fails and a Person
     * with no fields set is returned. The SQLException is thrown only when the cursor is null or
     * already moved.
     */
    public static Person getPersonById(SQLiteDatabase db, String personId) {
        String[] select = Person.ALL_COLUMNS;

        // Return a cursor
        String whereClause = DataHelper.getWhereCondition("Id", personId);
        Cursor c = db.query(Person.TABLE_NAME, select, whereClause, null, null,
                null, null);

        Person person = new Person();

        if (c != null && c.isBeforeFirst()) {
            if (c.moveToFirst()) {
                person = getPersonByCursor(c);
            }
            c.close();
            return person;
        }

        MyLog.v(Person.TABLE_NAME, "getPersonById(" + personId
                + ")");
        if (c != null)
            c.close();
        throw new SQLException("No to do items found for row: " + personId);
    }

    /**
     * Returns null when no record's "id" field matches personId.
     */
    public static Person getPersonById(DbxDatastore db, String personId) throws DbxException {
        DbxFields queryParams = new DbxFields().set("id", personId);
        DbxTable.QueryResult results = getTable(db).query(queryParams);
        Person person = null;

        if (results.hasResults()) {
            DbxRecord r = results.iterator().next();
            person = getPersonByCursor(r);
        }
        return person;
    }

    /**
     * Every datastore method in this class reaches the "persons" table through this lookup.
     */
    static DbxTable getTable(DbxDatastore db) {
        return db.getTable(DBX_TABLE_NAME);
    }
}
