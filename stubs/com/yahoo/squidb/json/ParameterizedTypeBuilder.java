// Stand-in for SquiDB's com.yahoo.squidb.json.ParameterizedTypeBuilder: builds a generic type such
// as List<String> for the JSON mapper. Written from this project's callers.
package com.yahoo.squidb.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

public class ParameterizedTypeBuilder {

    public static ParameterizedType build(final Type rawType, final Type... typeArgs) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArgs.clone();
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public boolean equals(Object o) {
                if (!(o instanceof ParameterizedType)) {
                    return false;
                }
                ParameterizedType other = (ParameterizedType) o;
                return rawType.equals(other.getRawType()) && other.getOwnerType() == null
                        && Arrays.equals(typeArgs, other.getActualTypeArguments());
            }

            @Override
            public int hashCode() {
                return Arrays.hashCode(typeArgs) ^ rawType.hashCode();
            }
        };
    }
}
