/*
 * Stand-in for the Dropbox Sync API (not served by any registry): a table of records in a
 * datastore, queried by field values.
 */
package com.dropbox.sync.android;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DbxTable {
    private final DbxDatastore datastore;
    private final String id;
    private final Map<String, DbxRecord> records = new LinkedHashMap<String, DbxRecord>();

    DbxTable(DbxDatastore datastore, String id) {
        this.datastore = datastore;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public DbxDatastore getDatastore() {
        return datastore;
    }

    public DbxRecord insert(DbxFields fields) throws DbxException {
        return getOrInsert(UUID.randomUUID().toString().replace("-", ""), fields);
    }

    /** Returns the record with the given id, inserting one with these fields when there is none. */
    public DbxRecord getOrInsert(String recordId, DbxFields fields) throws DbxException {
        DbxRecord record = records.get(recordId);
        if (record == null) {
            record = new DbxRecord(this, recordId);
            records.put(recordId, record);
            record.setAll(fields);
        }
        return record;
    }

    public QueryResult query() throws DbxException {
        return query(new DbxFields());
    }

    /** Every record whose fields hold all the values of the query. */
    public QueryResult query(DbxFields query) throws DbxException {
        List<DbxRecord> found = new ArrayList<DbxRecord>();
        for (DbxRecord record : records.values()) {
            if (record.matches(query)) {
                found.add(record);
            }
        }
        return new QueryResult(found);
    }

    void remove(DbxRecord record) {
        records.remove(record.getId());
        datastore.changed(record);
    }

    public static class QueryResult implements Iterable<DbxRecord> {
        private final List<DbxRecord> records;

        QueryResult(List<DbxRecord> records) {
            this.records = records;
        }

        public Iterator<DbxRecord> iterator() {
            return new ArrayList<DbxRecord>(records).iterator();
        }

        public int count() {
            return records.size();
        }

        public boolean hasResults() {
            return !records.isEmpty();
        }
    }
}
