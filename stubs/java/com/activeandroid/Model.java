/*
 * Stand-in for ActiveAndroid's Model (com.activeandroid, an ORM over SQLite), written from the
 * app's callers: Model/ModelBeacon, Model/WorksModel, MainActivity.loadAllBeacons and
 * beacons/BeaconLeScan. save() inserts a new row or updates the row the model was read from or
 * saved to; delete() removes that row. Values are bound as parameters.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

    // The key of this model's row, null until it is saved or when it was not read from a row.
    private Long mId;

    public void save() {
        Class<? extends Model> type = getClass();
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(type)) {
                put(values, field.getAnnotation(Column.class).name(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        synchronized (ActiveAndroid.LOCK) {
            if (mId == null) {
                mId = ActiveAndroid.database(type).insertOrThrow(tableName(type), null, values);
            } else {
                ActiveAndroid.database(type).update(tableName(type), values, idName(type) + " = ?", new String[] { String.valueOf(mId) });
            }
        }
    }

    public void delete() {
        Class<? extends Model> type = getClass();
        synchronized (ActiveAndroid.LOCK) {
            ActiveAndroid.database(type).delete(tableName(type), idName(type) + " = ?", new String[] { String.valueOf(mId) });
            mId = null;
        }
    }

    /**
     * Fills the key and the annotated fields from the cursor's current row.
     */
    void load(Cursor cursor) throws IllegalAccessException {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(idName(getClass())));
        for (Field field : columns(getClass())) {
            int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            if (cursor.isNull(index)) {
                continue;
            }
            Class<?> fieldType = field.getType();
            if (fieldType == int.class) {
                field.setInt(this, cursor.getInt(index));
            } else if (fieldType == long.class) {
                field.setLong(this, cursor.getLong(index));
            } else if (fieldType == boolean.class) {
                field.setBoolean(this, cursor.getInt(index) != 0);
            } else if (fieldType == float.class) {
                field.setFloat(this, cursor.getFloat(index));
            } else if (fieldType == double.class) {
                field.setDouble(this, cursor.getDouble(index));
            } else {
                field.set(this, cursor.getString(index));
            }
        }
    }

    static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static String idName(Class<?> type) {
        return type.getAnnotation(Table.class).id();
    }

    /**
     * The @Column fields of type and of its superclasses below Model, made accessible.
     */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else if (value instanceof Long) {
            values.put(name, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value);
        } else if (value instanceof Float) {
            values.put(name, (Float) value);
        } else if (value instanceof Double) {
            values.put(name, (Double) value);
        } else {
            values.put(name, (String) value);
        }
    }
}
