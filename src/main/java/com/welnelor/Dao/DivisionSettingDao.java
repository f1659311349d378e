/*
 * Flattens each division's "settings" object into one row per key in division_settings, and looks
 * up a single value by division and name. Writing runs in one transaction that first deletes every
 * row, so the table ends with either the old set or the complete new one.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.CompanySettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** The settings of each division, by name. */
public class DivisionSettingDao {
    private final DbHelper db;

    public DivisionSettingDao(Context context) {
        db = DbHelper.getInstance(context);
    }

    /** Replaces every row with the "settings" of each division of the array. */
    public void replaceSettings(JSONArray divisions) {
        SQLiteDatabase database = db.getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete("division_settings", null, null);
            // A JSONException, from an element that isn't an object or a division without an
            // integer "id", skips setTransactionSuccessful; endTransaction then rolls back,
            // undoing the delete and leaving the earlier rows.
            for (int i = 0; i < divisions.length(); i++) {
                JSONObject division = divisions.getJSONObject(i);
                JSONObject settings = division.optJSONObject("settings");
                // A division with no "settings" object adds no rows.
                if (settings == null) continue;
                for (Iterator<String> names = settings.keys(); names.hasNext(); ) {
                    String name = names.next();
                    ContentValues values = new ContentValues();
                    values.put("division_id", division.getInt("id"));
                    values.put("name", name);
                    // optString stores any value as text, including nested objects.
                    values.put("value", settings.optString(name));
                    database.insert("division_settings", null, values);
                }
            }
            database.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /** The setting of that name in that division, or null. */
    public CompanySettings getDivisionCompanySettings(int divisionId, String settingName) {
        try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT value FROM division_settings WHERE division_id = ? AND name = ?",
                new String[]{String.valueOf(divisionId), settingName})) {
            // Returns null when absent; only the name and value are filled, so the dates stay
            // unset.
            if (!cursor.moveToFirst()) return null;
            CompanySettings setting = new CompanySettings();
            setting.setDropDownName(settingName);
            setting.setGetDropDownValue(cursor.getString(0));
            return setting;
        }
    }
}
