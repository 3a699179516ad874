// Stand-in for SquiDB's com.yahoo.squidb.json.JSONPropertySupport: reads and writes a model's JSON
// columns through the mapper the application installs. Written from this project's callers.
package com.yahoo.squidb.json;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.sql.Property;

import java.lang.reflect.Type;

public class JSONPropertySupport {

    private static JSONMapper MAPPER = null;

    public static void setJSONMapper(JSONMapper mapper) {
        MAPPER = mapper;
    }

    private static JSONMapper mapper() {
        if (MAPPER == null) {
            throw new IllegalStateException("No JSONMapper: call JSONPropertySupport.setJSONMapper first");
        }
        return MAPPER;
    }

    /** The column's JSON read as javaType; null when the column is absent or NULL. */
    public static <T> T getValueFromJSON(AbstractModel model, Property<String> property, Type javaType) {
        String json = model.get(property, false);
        if (json == null) {
            return null;
        }
        try {
            return mapper().fromJSON(json, javaType);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Stores data as JSON (NULL for null) in the column. */
    public static <T> boolean setValueAsJSON(AbstractModel model, Property<String> property, T data,
            Type javaType) {
        try {
            model.set(property, data == null ? null : mapper().toJSON(data, javaType));
            return true;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
