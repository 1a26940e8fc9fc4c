// Part of the stand-in for the "DBManager" fork of ActiveAndroid (not served): the database (platform
// SQLite, one table per model class, one column per plain field, a "uid" field kept unique) and the
// thread its background requests run on.
package com.activeandroid.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.runtime.DBRequest;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DBManagerRuntime {
    private static Context context;
    private static SQLiteDatabase database;
    private static ThreadPoolExecutor executor;
    private static final Set<String> tables = new HashSet<String>();

    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = context.openOrCreateDatabase("activeandroid.db", Context.MODE_PRIVATE, null);
            tables.clear();
        }
        return database;
    }

    static synchronized void execute(DBRequest request) {
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
        }
        executor.execute(request);
    }

    /** Stops the database thread and closes the database; both come back on next use. */
    public static synchronized void quit() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && sqlType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) return "INTEGER";
        return null;
    }

    static synchronized SQLiteDatabase table(Class<?> type) {
        SQLiteDatabase db = getDatabase();
        String name = type.getSimpleName();
        if (!tables.contains(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                if (field.getName().equals("uid")) {
                    sql.append(" UNIQUE ON CONFLICT REPLACE");
                }
            }
            db.execSQL(sql.append(")").toString());
            tables.add(name);
        }
        return db;
    }

    public static List<Object> select(Class<?> type, String selection, String[] args, String orderBy) {
        List<Object> objects = new ArrayList<Object>();
        Cursor cursor = table(type).query(type.getSimpleName(), null, selection, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                Object object = type.getDeclaredConstructor().newInstance();
                for (Field field : columns(type)) {
                    int i = cursor.getColumnIndex(field.getName());
                    if (i >= 0 && !cursor.isNull(i)) {
                        field.set(object, read(cursor, i, field.getType()));
                    }
                }
                objects.add(object);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return objects;
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == String.class) return cursor.getString(i);
        if (type == long.class || type == Long.class) return cursor.getLong(i);
        if (type == int.class || type == Integer.class) return cursor.getInt(i);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(i) != 0;
        if (type == double.class || type == Double.class) return cursor.getDouble(i);
        if (type == float.class || type == Float.class) return cursor.getFloat(i);
        if (type == short.class || type == Short.class) return cursor.getShort(i);
        return null;
    }

    public static void saveAll(Collection<?> objects) {
        if (objects.isEmpty()) return;
        Class<?> type = objects.iterator().next().getClass();
        SQLiteDatabase db = table(type);
        db.beginTransaction();
        try {
            for (Object object : objects) {
                ContentValues values = new ContentValues();
                for (Field field : columns(type)) {
                    Object value = field.get(object);
                    if (value instanceof Boolean) value = ((Boolean) value) ? 1 : 0;
                    values.put(field.getName(), value == null ? null : value.toString());
                }
                db.insert(type.getSimpleName(), null, values);
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteAll(Class<?> type) {
        table(type).delete(type.getSimpleName(), null, null);
    }
}
