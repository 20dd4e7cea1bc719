/*
 * Stand-in for the Dropbox Sync API (not served by any registry): one record of a datastore table.
 */
package com.dropbox.sync.android;

import java.util.Map;

public class DbxRecord extends DbxFields {
    private final DbxTable table;
    private final String id;
    /**
     * No getter reads this flag here, unlike the Dropbox Sync API, whose records report
     * isDeleted().
     */
    private boolean deleted;

    DbxRecord(DbxTable table, String id) {
        this.table = table;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public DbxTable getTable() {
        return table;
    }

    public void deleteRecord() {
        if (!deleted) {
            deleted = true;
            table.remove(this);
        }
    }

    public DbxRecord setAll(DbxFields fields) {
        for (Map.Entry<String, Object> e : fields.values.entrySet()) {
            put(e.getKey(), e.getValue());
        }
        return this;
    }

    @Override
    DbxFields put(String name, Object value) {
        super.put(name, value);
        table.getDatastore().changed(this);
        return this;
    }
}
