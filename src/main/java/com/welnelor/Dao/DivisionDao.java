/*
 * Stores the server's division objects as JSON rows keyed by id and reads them back as Division
 * models through DbHelper.
 */
package com.welnelor.Dao;

import android.content.Context;

import com.welnelor.Model.Division;

import org.json.JSONArray;

import java.util.ArrayList;

/** The company's delivery divisions. */
public class DivisionDao {
    private final DbHelper db;

    public DivisionDao(Context context) {
        db = DbHelper.getInstance(context);
    }

    public void replaceDivisions(JSONArray divisions) {
        db.replaceAll("divisions", divisions, "id");
    }

    public ArrayList<Division> getDivisionDetails() {
        // Ordering by id keeps the list order the same between calls.
        return db.list(Division.class, "SELECT json FROM divisions ORDER BY id");
    }

    public Division getDivisionDetailsByDivisionId(int divisionId) {
        // Returns null when no division has this id.
        return db.first(Division.class, "SELECT json FROM divisions WHERE id = ?", String.valueOf(divisionId));
    }
}
