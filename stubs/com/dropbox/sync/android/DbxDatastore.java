/*
 * Stand-in for the Dropbox Sync API (not served by any registry): the default datastore of a
 * linked account, kept in memory for the life of the process (one datastore an account, reopened
 * as it was after close). Local changes are "uploading" until sync(), which returns the changed
 * records by table; receiveIncoming() marks changes as come from the server and tells the sync
 * status listeners, as the service does.
 */
package com.dropbox.sync.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbxDatastore {

    public interface SyncStatusListener {
        void onDatastoreStatusChange(DbxDatastore store);
    }

    private static final Map<String, DbxDatastore> STORES = new HashMap<String, DbxDatastore>();

    private final Map<String, DbxTable> tables = new LinkedHashMap<String, DbxTable>();
    private final Map<String, Set<DbxRecord>> changes = new LinkedHashMap<String, Set<DbxRecord>>();
    private final List<SyncStatusListener> listeners = new ArrayList<SyncStatusListener>();
    private boolean open = true;
    private boolean incoming;

    public static DbxDatastore openDefault(DbxAccount account) throws DbxException {
        if (account == null || !account.isLinked()) {
            throw new DbxException("No linked account");
        }
        DbxDatastore store = STORES.get(account.getUserId());
        if (store == null) {
            store = new DbxDatastore();
            STORES.put(account.getUserId(), store);
        }
        store.open = true;
        return store;
    }

    public DbxTable getTable(String tableId) {
        DbxTable table = tables.get(tableId);
        if (table == null) {
            table = new DbxTable(this, tableId);
            tables.put(tableId, table);
        }
        return table;
    }

    public Set<DbxTable> getTables() {
        return new LinkedHashSet<DbxTable>(tables.values());
    }

    /** Sends the local changes and takes in the incoming ones; returns the changed records by table. */
    public Map<String, Set<DbxRecord>> sync() throws DbxException {
        if (!open) {
            throw new DbxException("Datastore is closed");
        }
        Map<String, Set<DbxRecord>> synced = new LinkedHashMap<String, Set<DbxRecord>>(changes);
        changes.clear();
        incoming = false;
        notifyListeners();
        return synced;
    }

    public void close() {
        open = false;
    }

    public DbxDatastoreStatus getSyncStatus() {
        return new DbxDatastoreStatus(!changes.isEmpty(), incoming);
    }

    public void addSyncStatusListener(SyncStatusListener listener) {
        listeners.add(listener);
    }

    public void removeSyncStatusListener(SyncStatusListener listener) {
        listeners.remove(listener);
    }

    void changed(DbxRecord record) {
        String tableId = record.getTable().getId();
        Set<DbxRecord> records = changes.get(tableId);
        if (records == null) {
            records = new LinkedHashSet<DbxRecord>();
            changes.put(tableId, records);
        }
        records.add(record);
    }

    /** Marks the datastore as having changes from the server and tells the listeners. */
    public void receiveIncoming() {
        incoming = true;
        notifyListeners();
    }

    private void notifyListeners() {
        for (SyncStatusListener listener : new ArrayList<SyncStatusListener>(listeners)) {
            listener.onDatastoreStatusChange(this);
        }
    }
}
