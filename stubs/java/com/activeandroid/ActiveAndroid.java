/*
 * Stand-in for ActiveAndroid (com.activeandroid, an ORM over SQLite), written from the app's
 * callers: MocakApplication, Model/ModelBeacon, Model/WorksModel, MainActivity.loadAllBeacons and
 * beacons/BeaconLeScan. A small working replacement on Android's SQLite: the models live in
 * "Application.db", each table is created from its class's annotations on first use.
 */
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    // Models are saved from AsyncTask threads too, so every database access holds this lock.
    static final Object LOCK = new Object();

    private static SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sTables = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        synchronized (LOCK) {
            if (sHelper != null) {
                sHelper.close();
            }
            sHelper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            sTables.clear();
        }
    }

    /**
     * For query.Select: the rows of type's table matching where (all rows when where is null),
     * read into new models. limit is null for no limit.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Model> ArrayList<T> select(Class<? extends Model> type, String where, Object[] args, String limit) {
        String[] selectionArgs = null;
        if (args != null && args.length > 0) {
            selectionArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                selectionArgs[i] = String.valueOf(args[i]);
            }
        }
        ArrayList<T> models = new ArrayList<T>();
        synchronized (LOCK) {
            Cursor cursor = database(type).query(Model.tableName(type), null, where, selectionArgs, null, null, null, limit);
            try {
                while (cursor.moveToNext()) {
                    Model model = type.getDeclaredConstructor().newInstance();
                    model.load(cursor);
                    models.add((T) model);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                cursor.close();
            }
        }
        return models;
    }

    /**
     * The open database with type's table in it. The caller holds LOCK.
     */
    static SQLiteDatabase database(Class<? extends Model> type) {
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (!sTables.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            sql.append(Model.tableName(type)).append(" (").append(Model.idName(type)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Model.columns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
            sTables.add(type);
        }
        return db;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
