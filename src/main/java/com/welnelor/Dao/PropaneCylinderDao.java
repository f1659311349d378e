/*
 * Keeps the server's cylinder list as JSON rows keyed by id and returns them as PropaneCylinder
 * models in id order.
 */
package com.welnelor.Dao;

import android.content.Context;

import com.welnelor.Model.PropaneCylinder;

import org.json.JSONArray;

import java.util.ArrayList;

/** Propane cylinder sizes offered for delivery. */
public class PropaneCylinderDao {
    private final DbHelper db;

    public PropaneCylinderDao(Context context) {
        db = DbHelper.getInstance(context);
    }

    public void replaceCylinders(JSONArray cylinders) {
        // Each call drops the earlier cylinders before inserting the new array.
        db.replaceAll("propane_cylinders", cylinders, "id");
    }

    public ArrayList<PropaneCylinder> getPropaneCylinder() {
        return db.list(PropaneCylinder.class, "SELECT json FROM propane_cylinders ORDER BY id");
    }
}
