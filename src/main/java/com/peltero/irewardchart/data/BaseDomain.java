/*
 * Holds the id, soft-delete flag and audit timestamps shared by the domain types, with column
 * names for both the SQLite tables and the Dropbox datastore fields.
 */
package com.peltero.irewardchart.data;

import java.util.Date;

public class BaseDomain {

	public static final String COL_ID = "Id";
	public static final String COL_DELETED = "Deleted";
	public static final String COL_CREATED_AT = "CreatedAt";
	public static final String COL_UPDATED_AT = "UpdatedAt";
	
	public static final String DBX_COL_ID = "id";
	public static final String DBX_COL_DELETED = "deleted";
	public static final String DBX_COL_CREATED_AT = "created_at";
	public static final String DBX_COL_UPDATED_AT = "updated_at";
	
	private String id;
	/**
	 * Kept as text; setDeleted stores "true" or "false" from the boolean.
	 */
	private String deleted;
	private Date createdAt;
	private Date updatedAt;
	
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
		// Boolean.parseBoolean gives false for null, so an object whose flag was never set reads
		// as not deleted.
		return Boolean.parseBoolean(deleted);
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted + "";
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
}
