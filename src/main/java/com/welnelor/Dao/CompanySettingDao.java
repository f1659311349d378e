/*
 * Writes and reads company settings by name in the company_settings table, filling the
 * CompanySettings model by hand from its columns rather than from stored JSON.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelor.Model.CompanySettings;

/** The company's drop-down settings, by name. */
public class CompanySettingDao {
    private final DbHelper db;

    public CompanySettingDao(Context context) {
        db = DbHelper.getInstance(context);
    }

    public void insertComSettings(CompanySettings settings) {
        ContentValues values = new ContentValues();
        values.put("name", settings.getDropDownName());
        values.put("value", settings.getGetDropDownValue());
        values.put("created_at", settings.getCreatedAt());
        values.put("updated_at", settings.getUpdatedAt());
        // name is the table's primary key, so CONFLICT_REPLACE overwrites the earlier row of the
        // same name instead of failing.
        db.getWritableDatabase().insertWithOnConflict("company_settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public CompanySettings getComSettings(String name) {
        try (Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT value, created_at, updated_at FROM company_settings WHERE name = ?", new String[]{name})) {
            // Returns null when no setting has that name; try-with-resources closes the cursor on
            // both paths.
            if (!cursor.moveToFirst()) return null;
            CompanySettings settings = new CompanySettings();
            settings.setDropDownName(name);
            settings.setGetDropDownValue(cursor.getString(0));
            settings.setCreatedAt(cursor.getString(1));
            settings.setUpdatedAt(cursor.getString(2));
            return settings;
        }
    }
}
