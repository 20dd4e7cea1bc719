/*
 * Stand-in for the Dropbox Sync API (not served by any registry): a set of named, typed values.
 */
package com.dropbox.sync.android;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DbxFields {

    /**
     * Unlike the Dropbox Sync API, this stub has no list type, so fields hold only these six kinds
     * of value and nothing can be read back as a list.
     */
    public enum ValueType { BOOLEAN, LONG, DOUBLE, STRING, BYTES, DATE }

    final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public DbxFields() {
    }

    DbxFields put(String name, Object value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
        return this;
    }

    public DbxFields set(String name, boolean value) {
        return put(name, value);
    }

    public DbxFields set(String name, long value) {
        return put(name, value);
    }

    public DbxFields set(String name, double value) {
        return put(name, value);
    }

    public DbxFields set(String name, String value) {
        return put(name, value);
    }

    public DbxFields set(String name, Date value) {
        return put(name, value == null ? null : new Date(value.getTime()));
    }

    public DbxFields set(String name, byte[] value) {
        return put(name, value == null ? null : value.clone());
    }

    public boolean hasField(String name) {
        return values.containsKey(name);
    }

    /** Returns the type of the field, or null when it is not set. */
    public ValueType getFieldType(String name) {
        Object v = values.get(name);
        if (v instanceof Boolean) return ValueType.BOOLEAN;
        if (v instanceof Long) return ValueType.LONG;
        if (v instanceof Double) return ValueType.DOUBLE;
        if (v instanceof String) return ValueType.STRING;
        if (v instanceof byte[]) return ValueType.BYTES;
        if (v instanceof Date) return ValueType.DATE;
        return null;
    }

    private Object require(String name) {
        Object v = values.get(name);
        if (v == null) {
            throw new IllegalArgumentException("No field " + name);
        }
        return v;
    }

    public String getString(String name) {
        return (String) require(name);
    }

    public boolean getBoolean(String name) {
        return (Boolean) require(name);
    }

    public long getLong(String name) {
        return ((Number) require(name)).longValue();
    }

    public double getDouble(String name) {
        return ((Number) require(name)).doubleValue();
    }

    public Date getDate(String name) {
        return new Date(((Date) require(name)).getTime());
    }

    public byte[] getBytes(String name) {
        return ((byte[]) require(name)).clone();
    }

    /** True when every field of query holds an equal value here (longs and doubles compare as numbers). */
    boolean matches(DbxFields query) {
        for (Map.Entry<String, Object> e : query.values.entrySet()) {
            Object mine = values.get(e.getKey());
            Object theirs = e.getValue();
            if (mine == null) return false;
            if (mine instanceof Number && theirs instanceof Number) {
                if (((Number) mine).doubleValue() != ((Number) theirs).doubleValue()) return false;
            } else if (mine instanceof byte[] && theirs instanceof byte[]) {
                if (!Arrays.equals((byte[]) mine, (byte[]) theirs)) return false;
            } else if (!mine.equals(theirs)) {
                return false;
            }
        }
        return true;
    }
}
