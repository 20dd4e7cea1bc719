/*
 * Records each reward given to a person in a SQLite table and in a Dropbox datastore table,
 * copying the reward's description and points at that moment. Each store has its own insert,
 * per-person lookup, recent-rewards list and record reader, and the two readers map rows or
 * records into the same fields. The linked Person and Reward, the reward id and the sort order are
 * transient, so serialization skips them and only the readers fill them. The SQLite recent list
 * also loads each linked Reward through Reward.getRewardById.
 */
package com.peltero.irewardchart.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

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

public class RewardHistory extends BaseDomain {

	public static final String DBX_TABLE_NAME = "reward_history";

	public static final String DBX_COL_DESCRIPTION = "description";
	public static final String DBX_COL_POINTS_WORTH = "points_worth";
	public static final String DBX_COL_PERSON_ID = "person_id";
	public static final String DBX_COL_SORT_ORDER = "sort_order";	

	public static final String TABLE_NAME = "RewardHistory";

	public static final String COL_PERSON_ID = "PersonId";
	public static final String COL_REWARD_ID = "RewardId";
	/**
	 * The SQLite description and points columns use the same lowercase names as the datastore
	 * fields.
	 */
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_POINTS_WORTH = "points_worth";
	public static final String COL_SORT_ORDER = "SortOrder";


	private transient Person person;
	private transient Reward reward;
	private String personId;
	private transient String rewardId;
	private String description;
	/**
	 * Stored as text, as in Reward: setPointsWorth(7) stores "7.0", and null or blank text reads
	 * as 0.
	 */
	private String pointsWorth;
	private transient String sortOrder;
	private String accountId;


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


	public int getSortOrder() {
		if (sortOrder != null && !sortOrder.trim().equals("")) {
			return Integer.parseInt(sortOrder);			
		} else {
			return 0;
		}
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = "" + sortOrder;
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

	public double getPointsWorth() {
		if (pointsWorth != null && !pointsWorth.trim().equals("")) {
			return Double.parseDouble(pointsWorth);			
		} else {
			return 0;
		}
	}

	public void setPointsWorth(double pointsWorth) {
		this.pointsWorth = "" + pointsWorth;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	


	/**
	 * Copies the points and description from the given Reward, so later edits to that Reward leave
	 * this entry as it was; both timestamps get the same millisecond value.
	 */
	public static String insert(SQLiteDatabase db, Person person, Reward reward) {
		ContentValues newValues = new ContentValues();
		String id = DataHelper.generateUUID();
		newValues.put("Id", id);
		newValues.put("Deleted", 0);
		newValues.put(COL_PERSON_ID, person.getId());
		newValues.put(COL_REWARD_ID, reward.getId());
		newValues.put(COL_POINTS_WORTH, reward.getPointsWorth());
		newValues.put(COL_DESCRIPTION, reward.getDescription());
		long updatedOn = new Date().getTime();  
		newValues.put("UpdatedAt", updatedOn);
		newValues.put("CreatedAt", updatedOn);
 
		// insert returns -1 on failure, and the id then becomes an empty string, so callers test
		// for "" rather than null.
		long aLong = db.insert(TABLE_NAME, null, newValues);
  		if (aLong<0) {
			id = "";
		}
		return id;
	}



	// Database calls with dropbox datastore
    public static String insert(DbxDatastore db, Person person, Reward reward) throws DbxException {
		DbxFields newValues = new DbxFields();
		// The UUID goes into the id field while DbxTable.insert gives the record its own key; no
		// reward id is written, only the copied description and points.
		String id = DataHelper.generateUUID();
		newValues.set("id", id);
		newValues.set("deleted", false);
		newValues.set(DBX_COL_PERSON_ID, person.getId());
		newValues.set(DBX_COL_POINTS_WORTH,   reward.getPointsWorth());
		newValues.set(DBX_COL_DESCRIPTION, reward.getDescription());
		newValues.set("account_id", "");
		Date updatedAt = new Date();  
		newValues.set("created_at", updatedAt);
		newValues.set("updated_at", updatedAt);

		RewardHistory.getTable(db).insert(newValues);
 
		db.sync();
		return id;
	}

    
    public void insertTransfer(DbxDatastore db) throws DbxException {
		DbxFields newValues = new DbxFields();
		// Writes this object's own id, person, points and creation time, so the copy keeps its id
		// and date; updated_at is also set to the creation time.
		newValues.set("id", this.getId());
		newValues.set("deleted", false);
		newValues.set(DBX_COL_PERSON_ID, this.getPersonId());
		newValues.set(DBX_COL_POINTS_WORTH,   this.getPointsWorth());
		newValues.set(DBX_COL_DESCRIPTION, this.getDescription());
		newValues.set("account_id", "");
		newValues.set("created_at", this.getCreatedAt());
		newValues.set("updated_at", this.getCreatedAt());

		RewardHistory.getTable(db).insert(newValues);
 
		db.sync();
	}

	public static List<RewardHistory> findByPersonId(SQLiteDatabase db, String personId) {
		String where = RewardHistory.COL_PERSON_ID + " = ?";
        // A null projection selects every column, which getRewardHistoryFromCursor needs, and rows
        // are not filtered on Deleted.
        Cursor c = db.query(RewardHistory.TABLE_NAME, null, where, new String[] {personId}, null, null, null);
        List<RewardHistory> histories = new ArrayList<RewardHistory>();
        if (c.moveToFirst()) {
            do {
                RewardHistory history = getRewardHistoryFromCursor(c);
                Log.i("jdoe : ", history.getRewardId() + " : " + history.getDescription());
                histories.add(history);
            } while (c.moveToNext());
        }
         
        c.close();
        return histories;
	}

	public static List<RewardHistory> findByPersonId(DbxDatastore db, String personId) throws DbxException {
        // Records are returned in the order the query yields them, with no sorting.
        DbxFields queryFields = new DbxFields().set(RewardHistory.DBX_COL_PERSON_ID, personId);
        DbxTable table = RewardHistory.getTable(db);
    	DbxTable.QueryResult results = table.query(queryFields);
        List<RewardHistory> histories = new ArrayList<RewardHistory>();
        for (DbxRecord c : results) {
            RewardHistory history = getRewardHistoryFromCursor(c);
            histories.add(history);
        }
        return histories;
	}

	/**
	 * Removes every record for the person but does not call sync, unlike the insert methods.
	 */
	public static void deleteHistoryForPerson(DbxDatastore db, String personId) throws DbxException {
        DbxFields queryFields = new DbxFields().set(RewardHistory.DBX_COL_PERSON_ID, personId);
        DbxTable table = RewardHistory.getTable(db);
    	DbxTable.QueryResult results = table.query(queryFields);
        for (DbxRecord c : results) {
            c.deleteRecord();
        }
	}

	
	// Database calls with sqlite database
	public static List<RewardHistory> getRecentRewards(SQLiteDatabase db, String personId) {
		String where = COL_PERSON_ID + " = ?"; 
        // Newest first by CreatedAt, with the limit argument capping the result at 20 rows.
        Cursor c = db.query(RewardHistory.TABLE_NAME, 
        		null,
        		where, 
        		new String[] {personId}, 
        		null, 
        		null, 
        		"CreatedAt DESC",
        		"20");
         
        List<RewardHistory> rewardList = new ArrayList<RewardHistory>();
        if (c.moveToFirst()) {
            do {
            	RewardHistory history = new RewardHistory();
                String rewardId = c.getString(c.getColumnIndex(COL_REWARD_ID));
                long createdAtMilis = c.getLong(c.getColumnIndex("CreatedAt"));
        		Date createdAt = new Date(createdAtMilis);
                // The entry's id is set to the reward id, the same value as rewardId, not to the
                // history row's own Id.
                history.setId(rewardId);
                history.setCreatedAt(createdAt);
                // Each row runs a Reward lookup that can throw SQLException, which ends the whole
                // call.
                Reward reward = Reward.getRewardById(db, rewardId);
                history.setReward(reward);
                history.setPersonId(personId);
                history.setRewardId(rewardId);
                history.setPointsWorth(c.getDouble(c.getColumnIndex(COL_POINTS_WORTH)));
                history.setDescription(c.getString(c.getColumnIndex(COL_DESCRIPTION)));
                // A row with no stored description takes both the description and the points from
                // the current Reward instead of its own copy.
                if (history.getDescription()==null) {
                	history.setDescription(reward.getDescription());
                	history.setPointsWorth(reward.getPointsWorth());                	
                }
                // Adding history to list
                rewardList.add(history);
            } while (c.moveToNext());
        }
        c.close();
        return rewardList;
	}

	// Database calls with dropbox datastore
    public static List<RewardHistory> getRecentRewards(DbxDatastore db, String personId) throws DbxException {
        // The records carry no reward id, so only the date, points and description are filled in.
        DbxFields queryFields = new DbxFields().set(RewardHistory.DBX_COL_PERSON_ID, personId);
        DbxTable table = RewardHistory.getTable(db);
    	DbxTable.QueryResult results = table.query(queryFields);
        List<RewardHistory> rewardList = new ArrayList<RewardHistory>();
        for (DbxRecord c : results) {
        	RewardHistory history = new RewardHistory();
        	Date createdAt = c.getDate("created_at");
            history.setCreatedAt(createdAt);
            history.setPointsWorth(c.getDouble(RewardHistory.DBX_COL_POINTS_WORTH));
            history.setDescription(c.getString(RewardHistory.DBX_COL_DESCRIPTION));
            // Adding history to list
            rewardList.add(history);
        }
           // sort the list, newest first, and keep the latest 20 as the SQLite query does
        Collections.sort(rewardList, new Comparator<RewardHistory>() { 
            // Comparing d2 to d1 puts the newest first, so an entry from Tuesday sorts ahead of
            // one from Monday.
            public int compare(RewardHistory r1, RewardHistory r2) {
              Date d1 = r1.getCreatedAt();
              Date d2 = r2.getCreatedAt();
              int result = d2.compareTo(d1);
              return result;
            }
          });
        // With 25 records the 20 newest are returned; subList is a view backed by the sorted list.
        return rewardList.size() > 20 ? rewardList.subList(0, 20) : rewardList;
    }
    
	    
	/**
	 * Reads every column named below, so the cursor must come from a query with a null projection;
	 * the linked Reward is not loaded.
	 */
	public static RewardHistory getRewardHistoryFromCursor(Cursor c) {
		String id = c.getString(c.getColumnIndex("Id"));
		// Any positive Deleted value counts as deleted.
		Boolean deleted = c.getInt(c.getColumnIndex("Deleted")) > 0;
		String personId = c.getString(c.getColumnIndex(COL_PERSON_ID));
		String rewardId = c.getString(c.getColumnIndex(COL_REWARD_ID));
		double pointsWorth = c.getDouble(c.getColumnIndex(COL_POINTS_WORTH));
		String description = c.getString(c.getColumnIndex(COL_DESCRIPTION));
		int sortOrder = c.getInt(c.getColumnIndex(COL_SORT_ORDER));
		long createdAtMilis = c.getLong(c.getColumnIndex("CreatedAt"));
		Date createdAt = new Date(createdAtMilis);
		long updatedAtMilis = c.getLong(c.getColumnIndex("UpdatedAt"));
		Date updatedAt = new Date(updatedAtMilis);
		RewardHistory reward = new RewardHistory();
		reward.setId(id);
		reward.setDeleted(deleted);
		reward.setPersonId(personId);
		reward.setRewardId(rewardId);
		reward.setSortOrder(sortOrder);
		reward.setCreatedAt(createdAt);
		reward.setUpdatedAt(updatedAt);
		reward.setPointsWorth(pointsWorth);
		reward.setDescription(description);
		return reward;
	}
	    
	public static RewardHistory getRewardHistoryFromCursor(DbxRecord c) {
		// rewardId and the deleted flag stay unset, since the datastore records carry neither.
		String id = c.getString("id");
		String personId = c.getString(RewardHistory.DBX_COL_PERSON_ID);
		// Points are read as a double, as the insert methods store them.
		double pointsWorth = c.getDouble(RewardHistory.DBX_COL_POINTS_WORTH);
		String description = c.getString(RewardHistory.DBX_COL_DESCRIPTION);
		// No insert writes a sort order, so it defaults to 0.
		int sortOrder = c.hasField(RewardHistory.DBX_COL_SORT_ORDER) ? (int) c.getLong(RewardHistory.DBX_COL_SORT_ORDER) : 0;
		// Dates are read as the Date values that the insert methods store.
		Date createdAt = c.getDate("created_at");
		Date updatedAt = c.getDate("updated_at");
		RewardHistory reward = new RewardHistory();
		reward.setId(id);
		reward.setPersonId(personId);
		reward.setSortOrder(sortOrder);
		reward.setCreatedAt(createdAt);
		reward.setUpdatedAt(updatedAt);
		reward.setPointsWorth(pointsWorth);
		reward.setDescription(description);
		return reward;
	}
	    

	   //Updating a RewardHistory
	  public String update(SQLiteDatabase db) {
		  // Writes the raw text fields as stored, such as pointsWorth as "7.0"; UpdatedAt and
		  // CreatedAt are not written.
		  ContentValues values = new ContentValues();
	      values.put("Id", getId());
	      // The Boolean overload of put stores the flag, which SQLite keeps as 1 or 0.
	      values.put("Deleted", isDeleted());
	      values.put(COL_PERSON_ID, personId);
	      values.put(COL_REWARD_ID, rewardId);
	      values.put(COL_POINTS_WORTH, pointsWorth);
	      values.put(COL_DESCRIPTION, description);
	      String where = DataHelper.getWhereCondition(getId());
	      // Returns the id when a row matched, otherwise null.
	      if (db.update(TABLE_NAME, values, where, null) > 0) {
	      	return getId();
	      } else {
	      	return null;
	      }
	  }

 

	    /**
	     * Used by the datastore methods to reach the history table.
	     */
	    static DbxTable getTable(DbxDatastore datastore) {
	        return datastore.getTable(RewardHistory.DBX_TABLE_NAME);
	    }

}
