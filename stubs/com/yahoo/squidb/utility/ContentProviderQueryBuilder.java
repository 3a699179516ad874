// Stand-in for SquiDB's com.yahoo.squidb.utility.ContentProviderQueryBuilder: turns a content
// provider query's arguments into a Query, selection arguments kept bound. Written from this
// project's callers.
package com.yahoo.squidb.utility;

import android.text.TextUtils;

import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Field;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderQueryBuilder {

    private boolean strictMode;
    private ProjectionMap projectionMap;
    private SqlTable<?> dataSource;

    /** In strict mode a projection name missing from the projection map is refused. */
    public ContentProviderQueryBuilder setStrict(boolean strict) {
        this.strictMode = strict;
        return this;
    }

    public ContentProviderQueryBuilder setProjectionMap(ProjectionMap projectionMap) {
        this.projectionMap = projectionMap;
        return this;
    }

    public ContentProviderQueryBuilder setDataSource(SqlTable<?> dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public Query build(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Query query = Query.select(computeFields(projection)).from(dataSource);
        if (!TextUtils.isEmpty(selection)) {
            query.where(Criterion.fromRawSelection(selection, selectionArgs));
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            query.orderBy(Order.fromExpression(sortOrder));
        }
        return query;
    }

    private List<Field<?>> computeFields(String[] projection) {
        List<Field<?>> fields = new ArrayList<>();
        if (projectionMap == null) {
            if (projection != null) {
                for (String name : projection) {
                    fields.add(Field.field(name));
                }
            }
            return fields;
        }
        if (projection == null || projection.length == 0) {
            return projectionMap.getDefaultProjection();
        }
        for (String name : projection) {
            Field<?> field = projectionMap.get(name);
            if (field == null) {
                if (strictMode) {
                    throw new IllegalArgumentException("Invalid column in projection: " + name);
                }
                continue;
            }
            fields.add(field);
        }
        return fields;
    }
}
