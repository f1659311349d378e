package com.welnelor.Dao;

import android.content.Context;

import com.welnelor.Model.PropotionalPrice;

import org.json.JSONArray;

/** Proportional pricing, one row per fuel type. */
public class PropotionalPriceDao {
    private final DbHelper db;

    public PropotionalPriceDao(Context context) {
        db = DbHelper.getInstance(context);
    }

    public void replacePrices(JSONArray prices) {
        db.replaceAll("proportional_prices", prices, "fuel_type_id");
    }

    /** The fuel type's proportional price, or null when the base price applies. */
    public PropotionalPrice getPriceByFuelId(int fuelTypeId) {
        return db.first(PropotionalPrice.class, "SELECT json FROM proportional_prices WHERE fuel_type_id = ?", String.valueOf(fuelTypeId));
    }
}
