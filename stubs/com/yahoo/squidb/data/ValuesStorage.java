// Stand-in for SquiDB's com.yahoo.squidb.data.ValuesStorage: column name to value pairs of a model.
// Written from this project's callers.
package com.yahoo.squidb.data;

import java.util.Map;
import java.util.Set;

public abstract class ValuesStorage {

    public abstract void put(String key, Boolean value);
    public abstract void put(String key, Byte value);
    public abstract void put(String key, Double value);
    public abstract void put(String key, Float value);
    public abstract void put(String key, Integer value);
    public abstract void put(String key, Long value);
    public abstract void put(String key, Short value);
    public abstract void put(String key, String value);
    public abstract void put(String key, byte[] value);
    public abstract void putNull(String key);
    public abstract Object get(String key);
    public abstract boolean containsKey(String key);
    public abstract void remove(String key);
    public abstract int size();
    public abstract void clear();
    public abstract Set<Map.Entry<String, Object>> valueSet();

    /** Puts a value of any supported kind. */
    public void put(String key, Object value) {
        if (value == null) {
            putNull(key);
        } else if (value instanceof Boolean) {
            put(key, (Boolean) value);
        } else if (value instanceof Byte) {
            put(key, (Byte) value);
        } else if (value instanceof Double) {
            put(key, (Double) value);
        } else if (value instanceof Float) {
            put(key, (Float) value);
        } else if (value instanceof Integer) {
            put(key, (Integer) value);
        } else if (value instanceof Long) {
            put(key, (Long) value);
        } else if (value instanceof Short) {
            put(key, (Short) value);
        } else if (value instanceof String) {
            put(key, (String) value);
        } else if (value instanceof byte[]) {
            put(key, (byte[]) value);
        } else {
            throw new UnsupportedOperationException("Unsupported value type: " + value.getClass());
        }
    }

    public void putAll(ValuesStorage other) {
        for (Map.Entry<String, Object> entry : other.valueSet()) {
            put(entry.getKey(), entry.getValue());
        }
    }
}
