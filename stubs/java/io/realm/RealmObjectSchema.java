/* Stand-in for Realm Java's RealmObjectSchema (see DynamicRealm.java): a class's fields and its rows. */
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {
    private final String className;
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();
    private String primaryKey;
    final List<DynamicRealmObject> rows = new ArrayList<>();

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /** A primitive type gives existing rows 0, any other type null. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return add(fieldName, fieldType, !fieldType.isPrimitive() ? null : fieldType == boolean.class ? (Object) false : 0);
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        // The linked class passed in is ignored, so the field records no target class; existing
        // rows get null, as in Realm.
        return add(fieldName, RealmObjectSchema.class, null);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        add(fieldName, RealmList.class, null);
        for (DynamicRealmObject row : rows) {
            row.values.put(fieldName, new RealmList<DynamicRealmObject>());
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        require(fieldName);
        fields.remove(fieldName);
        for (DynamicRealmObject row : rows) {
            row.values.remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject row : rows) {
            function.apply(row);
        }
        return this;
    }

    /** Every field of a dynamic row may hold null here; only the name is checked. */
    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        require(fieldName);
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        // Unlike Realm, this stub does not check existing rows for duplicate values of the field
        // before it makes it the key.
        require(fieldName);
        if (primaryKey != null) {
            throw new IllegalStateException(className + " already has a primary key: " + primaryKey);
        }
        primaryKey = fieldName;
        return this;
    }

    private RealmObjectSchema add(String fieldName, Class<?> type, Object initial) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, type);
        for (DynamicRealmObject row : rows) {
            row.values.put(fieldName, initial);
        }
        return this;
    }

    private void require(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
    }
}
