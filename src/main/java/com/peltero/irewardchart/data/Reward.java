/*
 * Maps a reward, which is a description with a points value, to a local SQLite table and to a
 * table in a Dropbox datastore, with a reader, lookup, insert, update and delete for each store.
 * The points and sort order are kept as text, so setters turn numbers into strings and getters
 * parse them back, giving 0 when unset. The datastore insert, update and delete replace '$' with
 * '_' in the id before using it, and each of them ends with sync. An SQLite delete only flags the
 * row, while a datastore delete removes the record and the PersonReward records that point at it.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Reward extends HasAccount {

	public static final String DBX_TABLE_NAME = "rewards";

	public static final String DBX_COL_DESCRIPTION = "description";
	public static final String DBX_COL_POINTS_WORTH = "points_worth";
	public static final String DBX_COL_SORT_ORDER = "sort_order";
	public static final String DBX_COL_REWARD_SCOPE = "reward_scope";


	public static final String TABLE_NAME = "Reward";

	public static final String COL_DESCRIPTION = "Description";
	public static final String COL_POINTS_WORTH = "PointsWorth";
	public static final String COL_SORT_ORDER = "SortOrder";


	private String description;
	/**
	 * Kept as text: setPointsWorth(5) stores "5.0", and getPointsWorth parses that back to 5.0;
	 * null or blank text reads as 0.
	 */
	private String pointsWorth;
	/**
	 * Also text: setSortOrder(3) stores "3", which getSortOrder parses back with Integer.parseInt.
	 */
	private String sortOrder;

	/**
	 * Being transient, it is skipped by serialization, and neither store here reads or writes it.
	 */
	private transient boolean selected;

	/**
	 * Holds only the description and points, so update() changes just these columns and the
	 * UpdatedAt it adds.
	 */
	public static ContentValues getContentValues(Reward reward) {
	    ContentValues c = new ContentValues();
	    c.put(COL_DESCRIPTION, reward.getDescription());
	    c.put(COL_POINTS_WORTH, reward.getPointsWorth());
	    return c;
	}

	/**
	 * Datastore counterpart with the same two fields; update(DbxDatastore) adds updated_at before
	 * setAll.
	 */
	public static DbxFields getDbxFields(Reward reward) {
		DbxFields c = new DbxFields();
	    c.set(DBX_COL_DESCRIPTION, reward.getDescription());
	    c.set(DBX_COL_POINTS_WORTH, reward.getPointsWorth());
	    return c;
	}
	
	/**
	 * Needs a cursor with Id, Description and PointsWorth columns, as getRewards selects. The sort
	 * order is fixed at 1, both timestamps are set to now and deleted is set to false, because
	 * those columns are not selected.
	 */
	public static Reward getRewardByCursor(Cursor c) {
		Reward reward = new Reward();
		String id = c.getString(c.getColumnIndex("Id"));
		String description = c.getString(c.getColumnIndex(Reward.COL_DESCRIPTION));
		// Read with getDouble, so a fractional value stored in the column is kept.
		double pointsWorth = c.getDouble(c.getColumnIndex(Reward.COL_POINTS_WORTH));
		reward.setId(id);
		reward.setDescription(description);
		reward.setPointsWorth(pointsWorth);
		reward.setSortOrder(1);
		reward.setCreatedAt(new Date());
		reward.setDeleted(false);
		reward.setUpdatedAt(new Date());
		return reward;
	}
	
	/**
	 * Same mapping from a datastore record, which must hold the id, description and points_worth
	 * fields; it sets the same fixed sort order, timestamps and deleted flag.
	 */
	public static Reward getRewardByCursor(DbxRecord c) {
		Reward reward = new Reward();
		String id = c.getString("id");
		String description = c.getString(Reward.DBX_COL_DESCRIPTION);
		double pointsWorth = c.getDouble(Reward.DBX_COL_POINTS_WORTH);
		reward.setId(id);
		reward.setDescription(description);
		reward.setPointsWorth(pointsWorth);
		reward.setSortOrder(1);
		reward.setCreatedAt(new Date());
		reward.setDeleted(false);
		reward.setUpdatedAt(new Date());
		return reward;
	}
	

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Double.parseDouble throws NumberFormatException if the stored text is not a number.
	 */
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

	
	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}




	// Database calls with sqlite database
	public static List<Reward> getRewards(SQLiteDatabase db) {
        // Rows come back in ascending order of the PointsWorth column, so a 10-point reward comes
        // before a 25-point one.
        List<Reward> rewardList = new ArrayList<Reward>();
         
        // Select all rewards that are not deleted
        Cursor c = db.query(Reward.TABLE_NAME, 
						new String[] { "Id", 
										Reward.COL_DESCRIPTION, 
										Reward.COL_POINTS_WORTH}, 
						"Deleted = 0 OR Deleted IS NULL", 
						null, 
						null, 
						null, 
						Reward.COL_POINTS_WORTH);
        
      // moveToFirst is false on an empty result, which leaves the list empty; otherwise the
      // do-while reads each row once.
      if (c.moveToFirst()) {
            do {
        		Reward reward = getRewardByCursor(c);
                // Adding reward to list
                rewardList.add(reward);
            } while (c.moveToNext());
        }
        c.close();
         
        return rewardList;
	}

	// Database calls with dropbox datastore
    public static List<Reward> getRewards(DbxDatastore datastore) throws DbxException {
		// Reads every record in the table, with no filter on deleted, and maps each one through
		// the record overload of getRewardByCursor.
		DbxTable table = Reward.getTable(datastore);
		DbxTable.QueryResult results = table.query();
        List<Reward> rewardList = new ArrayList<Reward>();
         
        for(DbxRecord c :results) {
    		Reward reward = getRewardByCursor(c);
    		// Adding reward to list
            rewardList.add(reward);
		}
        // sort the list
        Collections.sort(rewardList, new Comparator<Reward>() { 
            // Sorts by points in ascending order, as the SQLite query does; for 5.0 against 12.5,
            // compareTo gives -1, so 5.0 comes first.
            public int compare(Reward r1, Reward r2) {
              Double dr1 = Double.valueOf(r1.getPointsWorth());
              Double dr2 = Double.valueOf(r2.getPointsWorth());
              int result = dr1.compareTo(dr2);
              return result;
            }
          });
        return rewardList;
    }
	    
	// Getting single Reward
	public static Reward getRewardById(SQLiteDatabase db, String rewardId) {
		Reward reward = new Reward();
		// DataHelper builds the where clause with the id already in it, so no selection arguments
		// are passed.
		String where = DataHelper.getWhereCondition(rewardId);
		Cursor c = db.query(Reward.TABLE_NAME, 
						new String[] { "Id", 
							Reward.COL_DESCRIPTION, 
							"Deleted", 
							Reward.COL_POINTS_WORTH, 
							Reward.COL_SORT_ORDER, 
							"CreatedAt", 
							"UpdatedAt"
						}, 
							where, 
							null,
							null, 
							null, 
							null);
	    
	    // A new cursor sits before its first row, so this branch is the usual path; when no row
	    // matches, moveToFirst fails and a Reward with no fields set is returned.
	    if (c!=null && c.isBeforeFirst()) {
		    if (c.moveToFirst()) {
				String id = c.getString(c.getColumnIndex("Id"));
				String description = c.getString(c.getColumnIndex(Reward.COL_DESCRIPTION));
				// Any positive Deleted value counts as deleted.
				Boolean deleted = c.getInt(c.getColumnIndex("Deleted")) > 0;
				double pointsWorth = c.getDouble(c.getColumnIndex(Reward.COL_POINTS_WORTH));
				int sortOrder = c.getInt(c.getColumnIndex(Reward.COL_SORT_ORDER));
				// Timestamps are stored as milliseconds since the epoch and turned back into
				// Dates.
				long createdAtMilis = c.getLong(c.getColumnIndex("CreatedAt"));
				Date createdAt = new Date(createdAtMilis);
				long updatedAtMilis = c.getLong(c.getColumnIndex("UpdatedAt"));
				Date updatedAt = new Date(updatedAtMilis);
				reward.setId(id);
				reward.setDescription(description);
				reward.setDeleted(deleted);
				reward.setPointsWorth(pointsWorth);
				reward.setSortOrder(sortOrder);
				reward.setCreatedAt(createdAt);
				reward.setUpdatedAt(updatedAt);
		    }
	    } else {
	    	// Closes the cursor here because the throw skips the close below.
	    	MyLog.v("Reward", "getRewardById(" + rewardId + ")");
			if (c!=null) {
				c.close();
			}
			throw new SQLException("No to do items found for row: " + rewardId);
	    }
	    c.close();
	    return reward;
	}

	    
	// Getting single Reward
    public static Reward getRewardById(DbxDatastore datastore, String rewardId) throws DbxException {
    	// If the id is null or no record's id field matches, the returned Reward has no id;
    	// insert(DbxDatastore) uses that null id to decide whether to add a record.
    	Reward reward = new Reward();
    	if (rewardId != null) {
    		DbxFields queryFields = new DbxFields().set("id", rewardId);
	    	DbxTable table = Reward.getTable(datastore);
	    	DbxTable.QueryResult results = table.query(queryFields);
	    	if (results.hasResults()) {
	    		// If several records share the id, each one overwrites the fields and the last one
	    		// wins.
	    		for (DbxRecord c : results) {
	   	   
	    			String id = c.getString("id");
	    			String description = c.getString(Reward.DBX_COL_DESCRIPTION);
	    			double pointsWorth = c.getDouble(Reward.DBX_COL_POINTS_WORTH);
	    			// The datastore holds the sort order as a long, which is narrowed to int here.
	    			int sortOrder = (int) c.getLong(Reward.DBX_COL_SORT_ORDER);
	    			Date createdAt = c.getDate("created_at");
	    			Date updatedAt = c.getDate("updated_at");
				    reward.setId(id);
					reward.setDescription(description);
					reward.setPointsWorth(pointsWorth);
					reward.setSortOrder(sortOrder);
					reward.setCreatedAt(createdAt);
					reward.setUpdatedAt(updatedAt);	    			
		
	    		}
	     	}
    	}
	    return reward;
	}

	    

	// Inserting new Reward and return Id
	public long insert(SQLiteDatabase db) {
		 ContentValues newValues = new ContentValues();
		 // A fresh UUID is used even if this Reward already has an id, and setId below puts it on
		 // the object.
		 String id = DataHelper.generateUUID();
		newValues.put("Id", id);
		newValues.put("Deleted", 0);
		newValues.put(COL_DESCRIPTION, this.getDescription());
		newValues.put(COL_POINTS_WORTH, this.getPointsWorth());
		newValues.put(COL_SORT_ORDER, this.getSortOrder());
		DataHelper.addAuditValues(newValues);
		setId(id);
		// Returns the new rowid, or -1 if SQLite could not insert the row.
		return db.insert(TABLE_NAME, null, newValues);
	}

	// Inserting new Reward if it does not exist yet
	public long insert(DbxDatastore db) throws DbxException {
		DbxFields newValues = new DbxFields();
		String id = this.getId();
		// An id already on the object is reused, and only a null id gets a new UUID.
		if (id == null) {
			id = DataHelper.generateUUID();
		}
		// Both the id field and the record key use the stripped id, so "r$1" becomes "r_1", while
		// setId keeps the unstripped form on the object.
		newValues.set("id", stripIdForDropbox(id));
		newValues.set("deleted", false);
		newValues.set(DBX_COL_DESCRIPTION, this.getDescription());
		newValues.set(DBX_COL_POINTS_WORTH, this.getPointsWorth());
		newValues.set(DBX_COL_SORT_ORDER, this.getSortOrder());
		// Every datastore reward is written with the scope Everyone and an empty account id.
		newValues.set(DBX_COL_REWARD_SCOPE, "Everyone");
		newValues.set("account_id", "");
		DataHelper.addAuditValues(newValues);
		setId(id);
		// Looks up and inserts under the replaced id.
		Reward reward = getRewardById(db, stripIdForDropbox(id));
		// A record is added only when the lookup found none, so two calls with one id do not
		// duplicate it.
		if (reward.getId()==null) {
			Reward.getTable(db).getOrInsert(stripIdForDropbox(id), newValues);
		}
		db.sync();
		// Always returns 0, so the result carries no row id.
		return 0;
	}


	// Replaces '$' with '_' in ids stored in the datastore
	private String stripIdForDropbox(String id) {
		// The id must not be null; replace swaps every '$', so "a$b$c" becomes "a_b_c", and an id
		// with no '$' comes back unchanged.
		String numberDropbox = null;
		numberDropbox = id.replace("$", "_");
		return numberDropbox;
	}

	   //Updating a Reward
    public boolean update(SQLiteDatabase db) {
    	 // Only the description, points and UpdatedAt are written, so SortOrder, Deleted and
    	 // CreatedAt keep their stored values.
    	 ContentValues newValues = Reward.getContentValues(this);
 		newValues.put("UpdatedAt", (new Date()).getTime());
    	 String where = DataHelper.getWhereCondition(getId());
    	 // True when at least one row matched the id.
    	 return (db.update(TABLE_NAME, newValues, where, null) > 0);
    }

    
    /**
     * Expects a matching record to exist; iter.next() on an empty result throws. Success means the
     * sync ran without a DbxException.
     */
    public boolean update(DbxDatastore datastore) throws DbxException {
    	boolean success = false;
		DbxFields queryFields = new DbxFields().set("id", stripIdForDropbox(getId()));
 		DbxTable table = Reward.getTable(datastore);
 	   	DbxTable.QueryResult results = table.query(queryFields);
 	   	Iterator<DbxRecord> iter = results.iterator();
 	   	DbxRecord record = iter.next();
 	   	DbxFields newValues = Reward.getDbxFields(this);
 	   	newValues.set("updated_at", new Date());		
 	   	// setAll overwrites only description, points_worth and updated_at, so sort order, scope
 	   	// and the other fields stay as stored.
 	   	record.setAll(newValues);
 	   	datastore.sync();
 	   	success = true;
     	return success;
    }
	    
	    /**
	     * The row stays in the table but Deleted becomes 1, which the filter in getRewards then
	     * excludes; the result is true when a row matched.
	     */
	    public boolean delete(SQLiteDatabase db) {
			 ContentValues newValues = new ContentValues();
			newValues.put("Deleted", 1);
			newValues.put("UpdatedAt", (new Date()).getTime());
	   	 	String where = DataHelper.getWhereCondition(getId());
	   	 	return (db.update(TABLE_NAME, newValues, where, null) > 0);
	 }
	    
	    public boolean delete(DbxDatastore datastore) throws DbxException {
	    	boolean success = false;
			DbxFields queryFields = new DbxFields().set("id", stripIdForDropbox(getId()));
	 		DbxTable table = Reward.getTable(datastore);
	 	   	DbxTable.QueryResult results = table.query(queryFields);
	 	   	// Only the first matching reward record is removed, and a missing record is passed
	 	   	// over without error.
	 	   	if (results.hasResults()) {
	 	   		Iterator<DbxRecord> iter = results.iterator();
	 	   		DbxRecord record = iter.next();
		 		record.deleteRecord();
	 	   	}
    		// Also delete the PersonReward records that reference this reward
			queryFields = new DbxFields().set(PersonReward.DBX_COL_REWARD_ID, getId());
			// This query matches on getId() as held, without the '$' replacement used for the
			// reward lookup above.
			Iterator<DbxRecord> iter1 = PersonReward.getTable(datastore).query(queryFields).iterator();
			while(iter1.hasNext()) {
				DbxRecord record = iter1.next();
				record.deleteRecord();
			}
	 		// One sync covers the removal of the reward and of all the PersonReward records.
	 		datastore.sync();
	 		success = true;
	     	return success;
	    }
	    
	    /**
	     * Looks up six fixed ids in order; an id with no row gives an empty Reward, and any
	     * SQLException from the lookup is passed on to the caller.
	     */
	    public static List<Reward> getDefaultRewards(SQLiteDatabase db) {
	       	String[] defaultRewards = { 
	    			"518911222ec34ad8bfb3141e51028200", 
	    			"31acb7902d6f49ac9eb5db3283d608a2", 
	    			"b8a1b56ac43b48df90cbeca0e3c4abaa", 
	    			"ae4cca6ce0d44581995ab93cb4feec3e", 
	    			"0849fa7e75c44952918f2924a78ab510", 
	    			"693bcef92b654c208f9b389a9af66865"
					};
	    
	    	List<Reward> rewards = new ArrayList<Reward>();
	    	
	    	for(String rewardId : defaultRewards) {
	    		Reward r = Reward.getRewardById(db, rewardId);
	    		rewards.add(r);
	    	}
	    	return rewards;
	    }
	    
	    /**
	     * Used by every datastore method here to reach the rewards table.
	     */
	    static DbxTable getTable(DbxDatastore datastore) {
	        return datastore.getTable(Reward.DBX_TABLE_NAME);
	    }


}
