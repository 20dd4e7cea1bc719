/*
 * Maps a link between a person and a reward onto two stores: a local SQLite table with PascalCase
 * columns, and a synced DbxDatastore table with snake_case fields. Many operations have one
 * overload per store. SQLite writes stamp CreatedAt/UpdatedAt in epoch milliseconds and mark
 * deletions by setting Deleted to 1. The datastore methods remove records, and call sync after
 * single-record inserts and deletes. Reads either build PersonReward objects from cursors or
 * records, or resolve the linked Reward objects through Reward.getRewardById and sort them by
 * points.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Inherits the id, deleted flag and both timestamps used below (getId, isDeleted, getCreatedAt,
 * getUpdatedAt and their setters) from BaseDomain.
 */
public class PersonReward extends BaseDomain {

	public static final String TABLE_NAME = "PersonRewardLink";

	/*
	 * Columns
	 */
	public static final String COL_REWARD_ID = "RewardId";
	public static final String COL_PERSON_ID = "PersonId";
	/**
	 * SortOrder is read by getPersonRewardFromCursor, but no SQLite write in this class sets it.
	 */
	public static final String COL_SORT_ORDER = "SortOrder";

    public static final String DBX_TABLE_NAME = "persons_rewards";

    public static final String DBX_COL_PERSON_ID = "person_id";
    public static final String DBX_COL_REWARD_ID = "reward_id";
    /**
     * The datastore record also carries reward_account_id, id, deleted, created_at and updated_at,
     * which are written as string literals rather than through constants.
     */
    public static final String DBX_COL_SORT_ORDER = "sort_order";
    public static final String DBX_COL_ENABLED = "enabled";

	private String rewardId;
	private String personId;
	/**
	 * Kept as a string; getSortOrder turns null or blank into 0.
	 */
	private String sortOrder;
	private String enabled = "true";
	/**
	 * transient, so the resolved Reward and Person objects are left out of Java serialization and
	 * must be set again after loading.
	 */
	private transient Reward reward;
	private transient Person person;
	private String rewardAccountId;

	public Person getPerson() {
		return person;
	}
	public void setPerson(Person person) {
		this.person = person;
	}
	public Reward getReward() {
		return reward;
	}
	public void setReward(Reward reward) {
		this.reward = reward;
	}
	/**
	 * Converts the stored string: null or "  " gives 0, and "3" gives 3. A non-numeric value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int getSortOrder() {
		int sortOrderInt = 0;
		if (sortOrder != null && !sortOrder.trim().equals("")) {
			sortOrderInt = Integer.parseInt(sortOrder);
		}
		return sortOrderInt;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = ""+sortOrder;
	}

	public String getRewardId() {
		return rewardId;
	}
	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}
	public String getPersonId() {
		return personId;
	}
	public void setPersonId(String personId) {
		this.personId = personId;
	}
	public String getRewardAccountId() {
		return rewardAccountId;
	}

	public void setRewardAccountId(String rewardAccountId) {
		this.rewardAccountId = rewardAccountId;
	}


	/**
	 * Inserts a fresh, not-deleted row under a new UUID and returns that id, or "" when
	 * SQLiteDatabase.insert reports failure with -1. SortOrder is not written, and both timestamps
	 * take the same instant.
	 */
	public static String insert(SQLiteDatabase db, String personId, 
			String rewardId) {
		ContentValues values = new ContentValues();
		String id = DataHelper.generateUUID();
		values.put("Id", id);
		values.put("Deleted", false?1:0);
		values.put(COL_PERSON_ID, personId);
		values.put(COL_REWARD_ID, rewardId);

		Date now = new Date();
		long createdAt = now.getTime();
		values.put("CreatedAt", createdAt);
		long updatedAt = now.getTime();
		values.put("UpdatedAt", updatedAt);
		
		long result = db.insert(TABLE_NAME, null, values);
		if (result < 0) {
			id = "";
		}
		return id;
	}

	/**
	 * Builds the datastore record with a new UUID, enabled set to true and sort_order equal to the
	 * person's current link count, then inserts it and runs sync. For example, with 2 existing
	 * links the new one gets 2 and sorts after them.
	 */
	public static String insert(DbxDatastore db, String personId,
			String rewardId) throws DbxException {
		DbxFields values = new DbxFields();
		String id = DataHelper.generateUUID();
		values.set("id", id);
		values.set("deleted", false);
		values.set(DBX_COL_PERSON_ID, personId);
		values.set(DBX_COL_REWARD_ID, rewardId);
		values.set(DBX_COL_ENABLED, true);
		// Counted before table.insert, so the new record is not included in its own position.
		int rewardsForPerson = PersonReward.getRewardsForPerson(db, personId).size();
		values.set(DBX_COL_SORT_ORDER, rewardsForPerson);
		values.set("reward_account_id", "");

		Date now = new Date();
		values.set("created_at", now);
		values.set("updated_at", now);
		DbxTable table = PersonReward.getTable(db);
		table.insert(values);
		db.sync();
		return id;
	}
	/**
	 * Copies an already-loaded link into the datastore, keeping its id, sort order and both
	 * timestamps while forcing enabled true, deleted false and an empty reward_account_id.
	 * getCreatedAt and getUpdatedAt must be set beforehand.
	 */
	public void insertTransfer(DbxDatastore db) throws DbxException {
		DbxFields values = new DbxFields();
		values.set("id", getId());
		values.set("deleted", false);
		values.set(DBX_COL_PERSON_ID, personId);
		values.set(DBX_COL_REWARD_ID, rewardId);
		values.set(DBX_COL_ENABLED, true);
		values.set(DBX_COL_SORT_ORDER, getSortOrder());
		values.set("reward_account_id", "");
		values.set("created_at", getCreatedAt());
		values.set("updated_at", getUpdatedAt());
		DbxTable table = PersonReward.getTable(db);
		table.insert(values);
		db.sync();
	}

	/**
	 * Rewrites the row with this object's id, keeping CreatedAt from the object and setting
	 * UpdatedAt to now; getCreatedAt must not be null. Returns the id, or "" when no row was
	 * updated.
	 */
	public String update(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("Id", getId());
		values.put("Deleted", isDeleted());
		values.put(COL_PERSON_ID, getPersonId());
		values.put(COL_REWARD_ID, getRewardId());

		Date createdAt = getCreatedAt();
		long createdAtInt = createdAt.getTime();
		values.put("CreatedAt", createdAtInt);
		long updatedAt = new Date().getTime();
		values.put("UpdatedAt", updatedAt);
		
		String where = DataHelper.getWhereCondition(getId());
		long result = db.update(TABLE_NAME, values, where, null);
		if (result <= 0) {
			return "";
		}
		return getId();
	}

	/**
	 * Returns every link row for the person, deleted ones included, in the order SQLite yields
	 * them, each built through getPersonRewardFromCursor. No match gives an empty list.
	 */
	public static List<PersonReward> getPersonRewards(SQLiteDatabase db, String personId) {
		String selection = COL_PERSON_ID+" = ?";
		// A null column list selects all columns, which getPersonRewardFromCursor needs.
		Cursor personRewards = db.query(TABLE_NAME,
				null,
				selection,
				new String[] {personId},
				null, null, null, null);
		List<PersonReward> recentRewards = new ArrayList<PersonReward>();
		if (personRewards.moveToFirst()) {
			do {
				PersonReward pr = getPersonRewardFromCursor(personRewards);
				recentRewards.add(pr);
			} while (personRewards.moveToNext());
		} 
		personRewards.close();
		return recentRewards;
	}

	/**
	 * Removes every datastore record for the person; unlike delete(DbxDatastore), no sync call
	 * follows here.
	 */
	public static void deleteRecordsForPerson(DbxDatastore db, String personId)
			throws DbxException {
		DbxFields queryParams = new DbxFields().set(DBX_COL_PERSON_ID, personId);
		DbxTable.QueryResult results = PersonReward.getTable(db).query(queryParams);

		for (DbxRecord record : results) {
			record.deleteRecord();
		}
	}

	/**
	 * Soft delete: sets Deleted to 1 and bumps UpdatedAt instead of removing the row, so queries
	 * filtering on Deleted = 0 stop seeing it. Returns true when at least one row matched the id.
	 */
	public boolean delete(SQLiteDatabase db) {
		ContentValues newValues = new ContentValues();
		newValues.put("Deleted", 1);
		newValues.put("UpdatedAt", new Date().getTime());

		String where = DataHelper.getWhereCondition(getId());
		long rowsUpdated = db.update(TABLE_NAME, newValues, where, null);
		return rowsUpdated > 0; 
	}
	/**
	 * Returns true once the sync has run, whether or not a record was found.
	 */
	public boolean delete(DbxDatastore db) throws DbxException {
		DbxFields queryParams = new DbxFields().set("id", getId());
		DbxTable.QueryResult results = PersonReward.getTable(db).query(queryParams);
		if (results.hasResults()) {
			// Only the first record with this id is removed.
			DbxRecord personReward = results.iterator().next();
			personReward.deleteRecord();
		}
		db.sync();

		return true;
	}
	/**
	 * Counts the non-deleted links between the person and the reward.
	 */
	
	public static int countOfRewards(SQLiteDatabase db, String personId, String rewardId) {
		
		String mainTableName = TABLE_NAME;
		String[] selectionArgs = new String[] {personId, rewardId};
		
		String countQuery = "SELECT COUNT(1)";
		countQuery += " FROM  "+mainTableName+" w  WHERE w."+COL_PERSON_ID+" = ? AND w."+COL_REWARD_ID+" = ? AND w.Deleted = 0";
		// longForQuery returns the single COUNT value, which is narrowed to int; for example, two
		// live links give 2.
		int rewardCount = (int) DatabaseUtils.longForQuery(db,countQuery,selectionArgs);
		
		return rewardCount;
	}

	/**
	 * Counts every datastore record whose reward_id and person_id both match. A null id on either
	 * side skips the query and returns 0.
	 */
	public static int countOfRewards(DbxDatastore db, String personId, String rewardId) throws DbxException {
		int count = 0;

		if (rewardId != null && personId != null) {
			DbxFields queryParams = new DbxFields().set(DBX_COL_REWARD_ID, rewardId).set(DBX_COL_PERSON_ID, personId);
			DbxTable.QueryResult results = PersonReward.getTable(db).query(queryParams);

			count = results.count();

		}
		return count;
	}

	
	/**
	 * Finds the non-deleted link between the person and the reward;
	 * only its id is filled in.
	 */
	
	public static PersonReward getPersonRewardById(SQLiteDatabase db, String personId, 
			String rewardId) {
		// Only Id is selected, so the returned object has no other field set.
		String[] COLS = new String[] {"Id"};
		String selection = COL_PERSON_ID+" = ? AND "+COL_REWARD_ID+" = ? AND Deleted = 0" ; 
		Cursor c = db.query(TABLE_NAME, 
				COLS,
				selection,
				new String[] {personId, rewardId},
				null, null, null, null);
		PersonReward personReward = null;
		if (c.moveToFirst()) {
			personReward = new PersonReward();
			// With several matching rows the loop keeps overwriting the id, so the last row's id
			// is returned; no match returns null.
			do {
				String id = (c.getString(c.getColumnIndex("Id")));
				personReward.setId(id);
			} while (c.moveToNext());
		} 
		c.close();
		return personReward;
	}

	/**
	 * Returns an object holding only the id of the first matching datastore record, or null when
	 * none match.
	 */
	public static PersonReward getPersonRewardById(DbxDatastore db, String personId,
							String rewardId) throws DbxException {
		PersonReward personReward = null;

		DbxFields queryParams = new DbxFields().set(DBX_COL_PERSON_ID, personId).set(DBX_COL_REWARD_ID, rewardId);
		DbxTable.QueryResult results = PersonReward.getTable(db).query(queryParams);
		if (results.hasResults()) {
			DbxRecord dbxPersonReward = results.iterator().next();
			personReward = new PersonReward();
			personReward.setId(dbxPersonReward.getString("id"));
		}

		return personReward;
	}

	/**
	 * Reads the person's live links oldest first, looks up each Reward and keeps only those not
	 * deleted, then sorts them by points worth ascending.
	 */
	public static List<Reward> getRewardsForPerson(SQLiteDatabase db, String personId) {
		String[] COLS = new String[] {COL_REWARD_ID, "CreatedAt"};
		String selection = COL_PERSON_ID+" = ? AND Deleted = 0" ;
		Cursor personRewards = db.query(TABLE_NAME, 
				COLS,
				selection,
				new String[] {personId},
				null, null, "CreatedAt ASC", null);
		List<Reward> recentRewards = new ArrayList<Reward>();
		if (personRewards.moveToFirst()) {
			do {
				String id = personRewards.getString(personRewards.getColumnIndex(COL_REWARD_ID));
				Reward r = Reward.getRewardById(db, id);
				if (!r.isDeleted()) {
					recentRewards.add(r);
				}
			} while (personRewards.moveToNext());
		} 
		personRewards.close();
		// Collections.sort is stable, so rewards with equal points keep their CreatedAt order;
		// points 10, 5, 10 become 5, 10, 10.
		Collections.sort(recentRewards, new Comparator<Reward>() {
			public int compare(Reward m1, Reward m2) {
				return (int) (m1.getPointsWorth() - m2.getPointsWorth());
			}
		});
		return recentRewards;	
    }

	/**
	 * Resolves the Reward for every datastore link of the person, in query order, then sorts them
	 * by points worth ascending as the SQLite overload does.
	 */
	public static List<Reward> getRewardsForPerson(DbxDatastore db, String personId) throws DbxException {
        DbxFields queryParams = new DbxFields().set(DBX_COL_PERSON_ID, personId);
        DbxTable.QueryResult results = PersonReward.getTable(db).query(queryParams);

        List<Reward> recentRewards = new ArrayList<Reward>();
        for (DbxRecord record : results) {
            String rewardId = record.getString(DBX_COL_REWARD_ID);
            Reward r = Reward.getRewardById(db, rewardId);
            recentRewards.add(r);
        }
        Collections.sort(recentRewards, new Comparator<Reward>() {
            public int compare(Reward m1, Reward m2) {
                return (int) (m1.getPointsWorth() - m2.getPointsWorth());
            }
        });
        return recentRewards;
    }

	/**
	 * Expects the cursor on a row that has Id, Deleted, PersonId, RewardId, SortOrder, CreatedAt
	 * and UpdatedAt. Deleted counts as true for any value above 0, and the timestamps are read as
	 * epoch milliseconds.
	 */
	public static PersonReward getPersonRewardFromCursor(Cursor personRewards) {
		String id = (personRewards.getString(personRewards.getColumnIndex("Id")));
		Integer deleted = personRewards.getInt(personRewards.getColumnIndex("Deleted"));
		Boolean deleteBool = deleted > 0;
		String personId = (personRewards.getString(personRewards.getColumnIndex(COL_PERSON_ID)));
		String rewardId  = (personRewards.getString(personRewards.getColumnIndex(COL_REWARD_ID)));
		int sortOrder  = (personRewards.getInt(personRewards.getColumnIndex(COL_SORT_ORDER)));
		
		long millisec = personRewards.getLong(personRewards.getColumnIndex("CreatedAt"));
		Date createdAt = new Date(millisec * 1L);
		millisec = personRewards.getLong(personRewards.getColumnIndex("UpdatedAt"));
		Date updatedAt = new Date(millisec * 1L);
		
		PersonReward pr = new PersonReward();
		pr.setId(id);
		pr.setDeleted(deleteBool);
		pr.setPersonId(personId);
		pr.setRewardId(rewardId);
		pr.setSortOrder(sortOrder);
		pr.setCreatedAt(createdAt);
		pr.setUpdatedAt(updatedAt);
		
		return pr;
	}

    /**
     * Single place that maps DBX_TABLE_NAME to the datastore table; it is package-private for use
     * within the data package.
     */
    static DbxTable getTable(DbxDatastore db) {
        return db.getTable(DBX_TABLE_NAME);
    }

}
