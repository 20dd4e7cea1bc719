/*
 * Stores, per person, the file name of an avatar image in the PersonsAvatars SQLite table,
 * together with an account id, a Deleted flag and epoch-millisecond CreatedAt/UpdatedAt columns.
 * The write paths and the cursor reader cut the image name down to the text after its last "/", so
 * "avatars/cat.png" is kept as "cat.png". Rows are created by the static insert or by save, and
 * rewritten by update or updateForSync. They are read back as the newest row for a person, by id,
 * or as a raw cursor of rows changed after a given time.
 */
package com.peltero.irewardchart.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.peltero.irewardchart.MyLog;

import java.util.Date;

public class PersonsAvatars {
	
	public static final String TABLE_NAME = "PersonsAvatars";
	public static final String COL_ID = "Id";
	public static final String COL_CREATED_AT = "CreatedAt";
	public static final String COL_UPDATED_AT = "UpdatedAt";
	public static final String COL_ACCOUNT_ID = "AccountId";
	public static final String COL_PERSON_ID = "PersonId";
	public static final String COL_AVATAR_IMAGE_NAME = "AvatarImageName";
	public static final String COL_DELETED = "Deleted";

	/**
	 * transient, so the id is left out of Java serialization.
	 */
	private transient String id;
	private Date createdAt;
	private Date updatedAt;
	/**
	 * Held as text, so Boolean.parseBoolean makes null or anything other than "true" (ignoring
	 * case) read as false.
	 */
	private String deleted;
	private String accountId;
	private String personId;
	private String avatarImageName;

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

    public boolean isDeleted() {
        return Boolean.parseBoolean(deleted);
    }

    public void setDeleted(boolean deleted) {
        this.deleted = ""+deleted;
    }


    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAvatarImageName() {
		return avatarImageName;
	}

	public void setAvatarImageName(String avatarImageName) {
		this.avatarImageName = avatarImageName;
	}

	/**
	 * Inserts a not-deleted row under a new UUID with equal timestamps, returning the id, or ""
	 * when the insert fails; imageName must not be null.
	 */
	public static String insert(SQLiteDatabase db, String personId, String accountId,
                                String imageName) {
		ContentValues values = new ContentValues();
		String id = DataHelper.generateUUID();
		values.put(COL_ID, id);
		values.put(COL_PERSON_ID, personId);
		values.put(COL_ACCOUNT_ID, accountId);

		Date now = new Date();
		long createdAt = now.getTime();
		values.put(COL_CREATED_AT, createdAt);
		long updatedAt = now.getTime();
		values.put(COL_UPDATED_AT, updatedAt);
		// Deleted is written as the text "false" here, while the other writers pass a boolean;
		// readers fetch it with getInt and test for > 0.
		values.put(COL_DELETED, "false");

        // keep only the file name, dropping any path
        String[] imageNameSegments = imageName.split("/");
        // split drops trailing empty strings, so "a/b/c.png" yields "c.png" and "/c.png" yields
        // "c.png", while a name ending in "/" splits into one segment and is kept as it is.
        if (imageNameSegments.length > 1) {
            imageName = imageNameSegments[imageNameSegments.length - 1];
        }
        values.put(COL_AVATAR_IMAGE_NAME, imageName);
		
		long result = db.insert(TABLE_NAME, null, values);
		if (result < 0) {
			id = "";
		}	
		return id;
	}

	/**
	 * Inserts a new row under a freshly generated UUID rather than reusing this object's id, and
	 * leaves UpdatedAt unwritten. The id is stored on the object only after a successful insert.
	 * getCreatedAt and getAvatarImageName must be non-null.
	 */
	public String save(SQLiteDatabase writeableDatabase) {
		ContentValues values = new ContentValues();
		String id = DataHelper.generateUUID();
		values.put(COL_ID, id);
		values.put(COL_DELETED, isDeleted());
		values.put(COL_PERSON_ID, getPersonId());
		values.put(COL_ACCOUNT_ID, getAccountId());

        String imageName = getAvatarImageName();
        String[] imageNameSegments = imageName.split("/");
        if (imageNameSegments.length > 1) {
            imageName = imageNameSegments[imageNameSegments.length - 1];
        }
        values.put(COL_AVATAR_IMAGE_NAME, imageName);

		Date createdAt = getCreatedAt();
		long createdAtInt = createdAt.getTime();
		values.put(COL_CREATED_AT, createdAtInt);
		long result = writeableDatabase.insert(TABLE_NAME, null, values);
		if (result < 0) {
			return "";
		}	
		setId(id);
		return getId();
	}


	/**
	 * Rewrites the row matching this object's id with UpdatedAt set to now. Only a negative count
	 * from update yields "", so the id comes back even when no row matched.
	 */
	public String update(SQLiteDatabase writeableDatabase) {
		ContentValues values = new ContentValues();
		values.put(COL_ID, getId());
		values.put(COL_DELETED, isDeleted());
		values.put(COL_PERSON_ID, getPersonId());
		values.put(COL_ACCOUNT_ID, getAccountId());

        String imageName = getAvatarImageName();
        String[] imageNameSegments = imageName.split("/");
        if (imageNameSegments.length > 1) {
            imageName = imageNameSegments[imageNameSegments.length - 1];
        }
        values.put(COL_AVATAR_IMAGE_NAME, imageName);

		long updatedAt = new Date().getTime();
		long createdAtInt = getCreatedAt().getTime();
		values.put(COL_CREATED_AT, createdAtInt);
		values.put(COL_UPDATED_AT, updatedAt);
		String where = DataHelper.getWhereCondition(getId());
		long result = writeableDatabase.update(TABLE_NAME, values, where, null); 
		if (result < 0) {
			return "";
		}	
		return getId();
	}

    /*
        Only sets UpdatedAt to now on the row with this object's id; the other fields are not written.
     */
	public String updateAtDbUpgrade(SQLiteDatabase writeableDatabase) {
		ContentValues values = new ContentValues();
        long updatedAt = new Date().getTime();
        values.put(COL_UPDATED_AT, updatedAt);
        String where = DataHelper.getWhereCondition(getId());
        long result = writeableDatabase.update(TABLE_NAME, values, where, null);
        if (result < 0) {
            return "";
        }
        return getId();
    }

	/**
	 * Updated w/out changing UpdatedAt
	 */
	public String updateForSync(SQLiteDatabase writeableDatabase) {
		ContentValues values = new ContentValues();
		values.put(COL_ID, getId());
		values.put(COL_DELETED, isDeleted());
		values.put(COL_PERSON_ID, getPersonId());
		values.put(COL_ACCOUNT_ID, getAccountId());

        String imageName = getAvatarImageName();
        String[] imageNameSegments = imageName.split("/");
        if (imageNameSegments.length > 1) {
            imageName = imageNameSegments[imageNameSegments.length - 1];
        }
        values.put(COL_AVATAR_IMAGE_NAME, imageName);

		// CreatedAt is copied from the object, so it must be set, and Id is rewritten to the value
		// it already has.
		long createdAtInt = getCreatedAt().getTime();
		values.put(COL_CREATED_AT, createdAtInt);
		String where = DataHelper.getWhereCondition(getId());
		long result = writeableDatabase.update(TABLE_NAME, values, where, null); 
		if (result < 0) {
			return "";
		}	
		return getId();
	}

	/**
	 * Returns the person's most recently created row (ordered by CreatedAt descending) or null
	 * when the person has none; rows with Deleted set are returned too.
	 */
	public static PersonsAvatars getPersonsAvatars(SQLiteDatabase db, String personId) {

		String selection = COL_PERSON_ID+" = ?";
		Cursor personsAvatarsCursor = db.query(TABLE_NAME, 
				new String[] {COL_ID, COL_PERSON_ID, COL_ACCOUNT_ID,
                        COL_AVATAR_IMAGE_NAME,
                        COL_CREATED_AT, COL_UPDATED_AT, COL_DELETED},
				selection,
				new String[] {personId},
				null, null, COL_CREATED_AT+" DESC", null);
		// Moving to the first row before the check lets isAfterLast report an empty result as
		// true.
		personsAvatarsCursor.moveToFirst();
		PersonsAvatars personsAvatars = null;
		
		if (personsAvatarsCursor != null && !personsAvatarsCursor.isAfterLast()) {
			personsAvatars = new PersonsAvatars();
			String id = (personsAvatarsCursor.getString(personsAvatarsCursor.getColumnIndex(COL_ID)));
			
			long millisec;
			Date createdAt, updatedAt;
			millisec = personsAvatarsCursor.getLong(personsAvatarsCursor.getColumnIndex(COL_CREATED_AT));
			createdAt = new Date(millisec * 1L);
			millisec = personsAvatarsCursor.getLong(personsAvatarsCursor.getColumnIndex(COL_UPDATED_AT));
			updatedAt = new Date(millisec * 1L);

			personsAvatars.setId(id);
			personsAvatars.setCreatedAt(createdAt);
			personsAvatars.setUpdatedAt(updatedAt);
			personsAvatars.setAccountId(personsAvatarsCursor.getString(personsAvatarsCursor.getColumnIndex(COL_ACCOUNT_ID)));
			personsAvatars.setPersonId(personsAvatarsCursor.getString(personsAvatarsCursor.getColumnIndex(COL_PERSON_ID)));
            // Unlike getPersonsAvatarsFromCursor, this reader keeps the stored name as it is,
            // without stripping a path.
            personsAvatars.setAvatarImageName(personsAvatarsCursor.getString(personsAvatarsCursor.getColumnIndex(COL_AVATAR_IMAGE_NAME)));

			personsAvatars.setDeleted(Integer.valueOf(personsAvatarsCursor.getInt(personsAvatarsCursor.getColumnIndex(COL_DELETED))) > 0);
		}
		personsAvatarsCursor.close();
		return personsAvatars;
    }
	
	/**
	 * Looks up one row by Id, reading all columns through getPersonsAvatarsFromCursor.
	 */
	public static PersonsAvatars findById(SQLiteDatabase db, String Id) {
		PersonsAvatars personAvatar = null;
		String where = DataHelper.getWhereCondition(COL_ID, Id);
		Cursor c = db.query(TABLE_NAME, 
				null, where, null, 
				null, null, null);		
		// A fresh query cursor sits before its first row, so this branch covers both a found row
		// and an empty result, which returns null. The SQLException is thrown only when the cursor
		// is null or not before its first row.
		if (c != null && c.isBeforeFirst() ==  true) {
			if (c.moveToFirst()) {
    			personAvatar = getPersonsAvatarsFromCursor(c);
			}
			c.close();
			return personAvatar;
		}
		MyLog.v("PersonsAvatars", "findById("+Id+")");
		if (c != null) {
			c.close();
		}
		throw new SQLException("No to do items found for row: " + Id);
	}


	public static PersonsAvatars getPersonsAvatarsFromCursor(Cursor personsAvatarsCursor) {
		PersonsAvatars personsAvatars;
		long millisec;
		Date createdAt;
		Date updatedAt;
		String id = (personsAvatarsCursor.getString(personsAvatarsCursor.getColumnIndex(COL_ID)));
		// A Deleted value stored as the text "false" reads as 0 under SQLite's text-to-integer
		// conversion, so it counts as not deleted.
		Integer deleted = personsAvatarsCursor.getInt(personsAvatarsCursor.getColumnIndex(COL_DELETED));
		Boolean deleteBool = deleted > 0;
		String personId = personsAvatarsCursor.getString(personsAvatarsCursor.getColumnIndex(COL_PERSON_ID));
		String accountId = personsAvatarsCursor.getString(personsAvatarsCursor.getColumnIndex(COL_ACCOUNT_ID));

        String imageName = personsAvatarsCursor.getString(personsAvatarsCursor.getColumnIndex(COL_AVATAR_IMAGE_NAME));
        // Rows stored with a path are also cut to the file name when loaded, so "x/y.png" comes
        // back as "y.png".
        String[] imageNameSegments = imageName.split("/");
        if (imageNameSegments.length > 1) {
            imageName = imageNameSegments[imageNameSegments.length - 1];
        }
		millisec = personsAvatarsCursor.getLong(personsAvatarsCursor.getColumnIndex(COL_CREATED_AT));
		createdAt = new Date(millisec * 1L);
		millisec = personsAvatarsCursor.getLong(personsAvatarsCursor.getColumnIndex(COL_UPDATED_AT));
		updatedAt = new Date(millisec * 1L);
			
		personsAvatars = new PersonsAvatars();
		personsAvatars.setId(id);
		personsAvatars.setDeleted(deleteBool);
		personsAvatars.setPersonId(personId);
		personsAvatars.setAccountId(accountId);
		personsAvatars.setCreatedAt(createdAt);
		personsAvatars.setUpdatedAt(updatedAt);
        personsAvatars.setAvatarImageName(imageName);
		return personsAvatars;
	}

	/**
	 * Returns a cursor over all columns of the rows whose UpdatedAt is strictly later than the
	 * given time; the caller owns the cursor and must close it.
	 */
	public static Cursor getPersonsAvatarsUpdatedAfter(SQLiteDatabase db, long lastChangeTime) {
		String selection = COL_UPDATED_AT+" > ?";
		// Scales by 1000 to match UpdatedAt's milliseconds, which treats the argument as seconds:
		// 1700 becomes 1700000.
		long selectionArg = lastChangeTime * 1000L;
		Cursor c = db.query(TABLE_NAME, 
				null, selection, new String[] {""+selectionArg}, 
				null, null, null, null);
		return c;
	}

}
