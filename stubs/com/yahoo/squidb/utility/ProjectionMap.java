// Stand-in for SquiDB's com.yahoo.squidb.utility.ProjectionMap: the columns a content provider
// exposes, by the names callers ask for. Written from this project's callers.
package com.yahoo.squidb.utility;

import com.yahoo.squidb.sql.Field;
import com.yahoo.squidb.sql.SqlUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProjectionMap {

    private final Map<String, Field<?>> map = new LinkedHashMap<>();

    /** Maps name to column, aliased to name when the column's own name differs. */
    public Field<?> put(String name, Field<?> column) {
        if (SqlUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Cannot use empty string as a key");
        }
        if (!name.equals(column.getName())) {
            column = column.as(name);
        }
        return map.put(name, column);
    }

    public Field<?> put(Field<?> column) {
        return put(column.getName(), column);
    }

    public void putAll(Field<?>... columns) {
        for (Field<?> column : columns) {
            put(column);
        }
    }

    public Field<?> get(String name) {
        return map.get(name);
    }

    public List<Field<?>> getDefaultProjection() {
        return new ArrayList<>(map.values());
    }
}
