/* Stand-in for Realm Java's RealmQuery (see Realm.java): equality conditions on fields, ANDed, and a sort. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        final Field field = field(fieldName, String.class);
        conditions.add(row -> {
            Object stored = Realm.Store.get(field, row);
            return casing == Case.INSENSITIVE && value != null ? value.equalsIgnoreCase((String) stored)
                    : Objects.equals(value, stored);
        });
        return this;
    }

    /** Matches int, long, short and byte fields by value; null matches null. */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        final Field field = field(fieldName, Long.class);
        conditions.add(row -> {
            Object stored = Realm.Store.get(field, row);
            return value == null ? stored == null : stored != null && ((Number) stored).longValue() == value;
        });
        return this;
    }

    /** Matches double and float fields by value; null matches null. */
    public RealmQuery<E> equalTo(String fieldName, Double value) {
        final Field field = field(fieldName, Double.class);
        conditions.add(row -> {
            Object stored = Realm.Store.get(field, row);
            return value == null ? stored == null : stored != null && ((Number) stored).doubleValue() == value;
        });
        return this;
    }

    /** Orders by the field's natural order, nulls first (Sort has only ASCENDING here). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        // Only fields declared on the class itself are found, so a dotted link path fails here,
        // though Realm follows link paths in queries and sorts.
        final Field field = Realm.Store.field(clazz, fieldName);
        order = Comparator.comparing(row -> (Comparable) Realm.Store.get(field, row),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> rows = store.rows(clazz, conditions);
        if (order != null) {
            rows.sort(order);
        }
        // The results are a snapshot taken when findAll runs. Unlike Realm's live results, they do
        // not change when rows are later added, changed or deleted.
        return new RealmResults<>(store, rows);
    }

    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The field, checked to hold the kind of value compared: String, integral numbers or floating numbers. */
    private Field field(String fieldName, Class<?> kind) {
        Field field = Realm.Store.field(clazz, fieldName);
        Class<?> type = field.getType();
        boolean fits = kind == String.class ? type == String.class
                : kind == Long.class ? List.of(int.class, long.class, short.class, byte.class, Integer.class, Long.class,
                        Short.class, Byte.class).contains(type)
                : List.of(double.class, float.class, Double.class, Float.class).contains(type);
        if (!fits) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + kind.getSimpleName()
                    + ", expected " + type.getSimpleName() + ".");
        }
        return field;
    }
}
