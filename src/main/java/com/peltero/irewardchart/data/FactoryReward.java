/*
 * Holds one FactoryReward table row and its column-name constants. Numeric and boolean fields are
 * kept as strings and converted by the accessors on every call. Blank or unset numbers therefore
 * read as 0, and an unset deleted flag reads as false.
 */
package com.peltero.irewardchart.data;

import java.util.Date;

public class FactoryReward {

    private String id;
    private String description;
    private String pointsWorth;
    private String sortOrder;
    private Date createdAt;
    private Date updatedAt;
    private String deleted;

    public static final String TABLE_NAME = "FactoryReward";

    public static final String COL_ID = "Id",
            COL_DESCRIPTION = "Description",
            COL_POINT_WORTH = "PointsWorth",
            COL_SORT_ORDER = "SortOrder",
            COL_CREATED_AT = "CreatedAt",
            COL_UPDATED_AT = "UpdatedAt",
            COL_DELETED = "Deleted";

    // getter and setters
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Non-blank text that is not a number makes Float.parseFloat throw NumberFormatException.
     * setPointsWorth stores text such as "5.0", which parses back to 5.0.
     */
    public float getPointsWorth() {
        if (pointsWorth != null && !pointsWorth.trim().equals(""))
            return Float.parseFloat(pointsWorth);
        return 0;
    }

    public void setPointsWorth(float pointsWorth) {
        this.pointsWorth = "" + pointsWorth;
    }

    /**
     * Follows the same blank rule as getPointsWorth, but Integer.parseInt also rejects decimal
     * text such as "5.0".
     */
    public int getSortOrder() {
        if (sortOrder != null && !sortOrder.trim().equals(""))
            return Integer.parseInt(sortOrder);
        return 0;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = "" + sortOrder;
    }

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

    /**
     * parseBoolean returns true only for "true" in any letter case, so null or any other text
     * reads as false.
     */
    public Boolean getDeleted() {
        return Boolean.parseBoolean(deleted);
    }

    /**
     * A null argument is stored as the text "null", which getDeleted then reads as false.
     */
    public void setDeleted(Boolean del) {
        this.deleted = del + "";
    }
}
