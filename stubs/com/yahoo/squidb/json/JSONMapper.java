// Stand-in for SquiDB's com.yahoo.squidb.json.JSONMapper (squidb-json-plugin): turns objects into
// JSON text and back. Written from this project's callers.
package com.yahoo.squidb.json;

import java.lang.reflect.Type;

public interface JSONMapper {

    String toJSON(Object toSerialize, Type javaType) throws Exception;

    <T> T fromJSON(String jsonString, Type javaType) throws Exception;
}
