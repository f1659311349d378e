/*
 * Stores fuel type objects as JSON rows, with id, division_id and name copied into columns for
 * filtering. It reads them back as FuelTypes models, ordered by id wherever a list is returned.
 */
package com.welnelor.Dao;

import android.content.Context;

import com.welnelor.Model.FuelTypes;

import org.json.JSONArray;

import java.util.ArrayList;

/** The company's fuel types with their current prices. */
public class FuelTypeDao {
    private final DbHelper db;

    public FuelTypeDao(Context context) {
        db = DbHelper.getInstance(context);
    }

    public void replaceFuelTypes(JSONArray fuelTypes) {
        // The extra keys fill the columns that the division and name lookups below query.
        db.replaceAll("fuel_types", fuelTypes, "id", "division_id", "name");
    }

    public ArrayList<FuelTypes> getFuelTypes() {
        return db.list(FuelTypes.class, "SELECT json FROM fuel_types ORDER BY id");
    }

    public FuelTypes getFuelTypes(int fuelTypeId) {
        return db.first(FuelTypes.class, "SELECT json FROM fuel_types WHERE id = ?", String.valueOf(fuelTypeId));
    }

    public ArrayList<FuelTypes> getFuelTypesByDivisionId(int divisionId) {
        return db.list(FuelTypes.class, "SELECT json FROM fuel_types WHERE division_id = ? ORDER BY id", String.valueOf(divisionId));
    }

    /** The fuel type of that name in that division, or null. */
    public FuelTypes getFuelTypeIdByDivisionId(String fuelName, int divisionId) {
        // Returns the whole model, not just an id, or null; the name must match exactly.
        return db.first(FuelTypes.class, "SELECT json FROM fuel_types WHERE name = ? AND division_id = ?", fuelName, String.valueOf(divisionId));
    }
}
