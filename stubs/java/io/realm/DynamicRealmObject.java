/* Stand-in for Realm Java's DynamicRealmObject (see DynamicRealm.java): one row, read and written by field name. */
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    final Map<String, Object> values = new HashMap<>();

    /**
     * Unlike Realm, this stub's set neither checks nor converts the value's type.
     */
    public void set(String fieldName, Object value) {
        require(fieldName);
        values.put(fieldName, value);
    }

    public double getDouble(String fieldName) {
        require(fieldName);
        return ((Number) values.get(fieldName)).doubleValue();
    }

    public String getString(String fieldName) {
        require(fieldName);
        return (String) values.get(fieldName);
    }

    private void require(String fieldName) {
        if (!values.containsKey(fieldName)) {
            throw new IllegalArgumentException("Illegal Argument: Field not found: " + fieldName);
        }
    }
}
