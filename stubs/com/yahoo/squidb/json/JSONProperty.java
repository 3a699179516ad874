// Stand-in for SquiDB's com.yahoo.squidb.json.JSONProperty: a TEXT column holding an object as
// JSON. Written from this project's callers.
package com.yahoo.squidb.json;

import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.TableModelName;

public class JSONProperty<T> extends Property.StringProperty {

    public JSONProperty(TableModelName tableModelName, String name) {
        super(tableModelName, name);
    }

    public JSONProperty(TableModelName tableModelName, String name, String columnDefinition) {
        super(tableModelName, name, columnDefinition);
    }
}
