// Stand-in for SquiDB's com.yahoo.squidb.data.AbstractModel: a row as values read from the
// database plus values set since, over defaults. Written from this project's callers.
package com.yahoo.squidb.data;

import com.yahoo.squidb.sql.Field;
import com.yahoo.squidb.sql.Property;

public abstract class AbstractModel implements Cloneable {

    /** Values as read from the database (or saved to it). */
    protected ValuesStorage values;
    /** Values set since the last read or save. */
    protected ValuesStorage setValues;

    protected abstract ValuesStorage newValuesStorage();

    public abstract ValuesStorage getDefaultValues();

    public ValuesStorage getSetValues() {
        return setValues;
    }

    /** Defaults, then database values, then set values. */
    public ValuesStorage getMergedValues() {
        ValuesStorage merged = newValuesStorage();
        ValuesStorage defaults = getDefaultValues();
        if (defaults != null) {
            merged.putAll(defaults);
        }
        if (values != null) {
            merged.putAll(values);
        }
        if (setValues != null) {
            merged.putAll(setValues);
        }
        return merged;
    }

    public <TYPE> TYPE get(Property<TYPE> property) {
        return get(property, true);
    }

    /**
     * The set value, else the database value, else the default. With none of them, throws when
     * throwOnFail is true and returns null otherwise.
     */
    public <TYPE> TYPE get(Property<TYPE> property, boolean throwOnFail) {
        String key = property.getName();
        ValuesStorage defaults = getDefaultValues();
        Object value;
        if (setValues != null && setValues.containsKey(key)) {
            value = setValues.get(key);
        } else if (values != null && values.containsKey(key)) {
            value = values.get(key);
        } else if (defaults != null && defaults.containsKey(key)) {
            value = defaults.get(key);
        } else if (throwOnFail) {
            throw new UnsupportedOperationException(key
                    + " is not part of the model's values; read or set it first");
        } else {
            return null;
        }
        return property.cast(value);
    }

    public boolean containsValue(Property<?> property) {
        String key = property.getName();
        return (setValues != null && setValues.containsKey(key))
                || (values != null && values.containsKey(key));
    }

    public boolean containsNonNullValue(Property<?> property) {
        return containsValue(property) && get(property, false) != null;
    }

    public <TYPE> AbstractModel set(Property<TYPE> property, TYPE value) {
        if (setValues == null) {
            setValues = newValuesStorage();
        }
        setValues.put(property.getName(), (Object) value);
        return this;
    }

    /** Removes the value from both the set and the database values. */
    public void clearValue(Property<?> property) {
        if (setValues != null) {
            setValues.remove(property.getName());
        }
        if (values != null) {
            values.remove(property.getName());
        }
    }

    public boolean isModified() {
        return setValues != null && setValues.size() > 0;
    }

    /** Replaces this model's values with the cursor's current row (columns the cursor holds). */
    public void readPropertiesFromCursor(SquidCursor<?> cursor) {
        setValues = null;
        values = newValuesStorage();
        for (Field<?> field : cursor.getFields()) {
            if (field instanceof Property && cursor.getColumnIndex(field.getName()) >= 0) {
                values.put(field.getName(), (Object) cursor.get(field));
            }
        }
    }

    /** Set values become database values, as after a successful save. */
    public void markSaved() {
        if (values == null) {
            values = newValuesStorage();
        }
        if (setValues != null) {
            values.putAll(setValues);
            setValues = null;
        }
    }

    @Override
    public AbstractModel clone() {
        try {
            AbstractModel copy = (AbstractModel) super.clone();
            if (values != null) {
                copy.values = newValuesStorage();
                copy.values.putAll(values);
            }
            if (setValues != null) {
                copy.setValues = newValuesStorage();
                copy.setValues.putAll(setValues);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{values=" + values + ", setValues=" + setValues + "}";
    }
}
