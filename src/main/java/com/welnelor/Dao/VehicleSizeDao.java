/*
 * Stores vehicle objects as JSON rows with the name in its own column, and finds one by that name.
 */
package com.welnelor.Dao;

import android.content.Context;

import com.welnelor.Model.VehicleSize;

import org.json.JSONArray;

/** Vehicle tanks that may stand in for a tank size. */
public class VehicleSizeDao {
    private final DbHelper db;

    public VehicleSizeDao(Context context) {
        db = DbHelper.getInstance(context);
    }

    public void replaceVehicles(JSONArray vehicles) {
        db.replaceAll("vehicle_sizes", vehicles, "name");
    }

    public VehicleSize getVehicleByName(String name) {
        // The name asked for is trimmed before the exact match, and null becomes an empty string;
        // with no match the result is null.
        return db.first(VehicleSize.class, "SELECT json FROM vehicle_sizes WHERE name = ?", name == null ? "" : name.trim());
    }
}
