package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's one database. Rows keep the server's JSON of an item beside the columns that queries
 * filter on; readers turn the JSON back into the model with Gson.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String NAME = "orderpropane.db";
    private static final int VERSION = 1;
    private static DbHelper instance;
    private static final Gson GSON = new Gson();

    public static synchronized DbHelper getInstance(Context context) {
        // A new application (as each Robolectric test has) gets its own database.
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) instance.close();
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private final Context context;

    private DbHelper(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE customer (id INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE fuel_types (id INTEGER PRIMARY KEY, division_id INTEGER, name TEXT, json TEXT)");
        db.execSQL("CREATE TABLE divisions (id INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE division_settings (division_id INTEGER, name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE order_deliveries (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE addresses (id INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE company_settings (name TEXT PRIMARY KEY, value TEXT, created_at TEXT, updated_at TEXT)");
        db.execSQL("CREATE TABLE propane_cylinders (id INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE proportional_prices (fuel_type_id INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE range_prices (fuel_type_id INTEGER, start_range REAL, end_range REAL, json TEXT)");
        db.execSQL("CREATE TABLE vehicle_sizes (name TEXT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Runs a query whose first column is a row's JSON and turns each row into the model. */
    <T> ArrayList<T> list(Class<T> type, String sql, String... args) {
        ArrayList<T> result = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                result.add(GSON.fromJson(cursor.getString(0), type));
            }
        }
        return result;
    }

    <T> T first(Class<T> type, String sql, String... args) {
        ArrayList<T> rows = list(type, sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Replaces the rows of a table with one row per JSON object. Each column is given as "name"
     * (the object's key of the same name) or "column=key"; "json" holds the whole object.
     */
    void replaceAll(String table, JSONArray items, String... keys) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) continue;
                ContentValues values = new ContentValues();
                for (String key : keys) {
                    String[] names = key.split("=");
                    values.put(names[0], item.optString(names[names.length - 1]));
                }
                values.put("json", item.toString());
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
