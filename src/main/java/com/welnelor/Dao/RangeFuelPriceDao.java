package com.welnelor.Dao;

import android.content.Context;

import com.welnelor.Model.RangeFuelPrice;

import org.json.JSONArray;

import java.util.ArrayList;

/** Price per gallon by quantity range; the bounds are compared as numbers. */
public class RangeFuelPriceDao {
    private final DbHelper db;

    public RangeFuelPriceDao(Context context) {
        db = DbHelper.getInstance(context);
    }

    public void replacePrices(JSONArray prices) {
        db.replaceAll("range_prices", prices, "fuel_type_id", "start_range=gallon_start_range", "end_range=gallon_end_range");
    }

    /** The row whose range holds the quantity, bounds included, or null. */
    public RangeFuelPrice getRangePriceByQuantity(int fuelTypeId, float quantity) {
        return db.first(RangeFuelPrice.class, "SELECT json FROM range_prices WHERE fuel_type_id = ? AND start_range <= ? AND end_range >= ? ORDER BY start_range",
                String.valueOf(fuelTypeId), String.valueOf(quantity), String.valueOf(quantity));
    }

    public ArrayList<RangeFuelPrice> getRangePriceByFuelId(int fuelTypeId) {
        return db.list(RangeFuelPrice.class, "SELECT json FROM range_prices WHERE fuel_type_id = ? ORDER BY start_range", String.valueOf(fuelTypeId));
    }
}
