// Stand-in for SquiDB's com.yahoo.squidb.android.ContentValuesStorage: ValuesStorage over
// android.content.ContentValues. Written from this project's callers.
package com.yahoo.squidb.android;

import android.content.ContentValues;

import com.yahoo.squidb.data.ValuesStorage;

import java.util.Map;
import java.util.Set;

public class ContentValuesStorage extends ValuesStorage {

    private final ContentValues values;

    public ContentValuesStorage() {
        this(new ContentValues());
    }

    public ContentValuesStorage(ContentValues values) {
        this.values = values;
    }

    public ContentValues getContentValues() {
        return values;
    }

    @Override public void put(String key, Boolean value) { values.put(key, value); }
    @Override public void put(String key, Byte value) { values.put(key, value); }
    @Override public void put(String key, Double value) { values.put(key, value); }
    @Override public void put(String key, Float value) { values.put(key, value); }
    @Override public void put(String key, Integer value) { values.put(key, value); }
    @Override public void put(String key, Long value) { values.put(key, value); }
    @Override public void put(String key, Short value) { values.put(key, value); }
    @Override public void put(String key, String value) { values.put(key, value); }
    @Override public void put(String key, byte[] value) { values.put(key, value); }
    @Override public void putNull(String key) { values.putNull(key); }
    @Override public Object get(String key) { return values.get(key); }
    @Override public boolean containsKey(String key) { return values.containsKey(key); }
    @Override public void remove(String key) { values.remove(key); }
    @Override public int size() { return values.size(); }
    @Override public void clear() { values.clear(); }
    @Override public Set<Map.Entry<String, Object>> valueSet() { return values.valueSet(); }

    @Override
    public String toString() {
        return values.toString();
    }
}
