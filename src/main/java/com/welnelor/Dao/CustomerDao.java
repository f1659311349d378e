/*
 * Keeps a single customer row that holds the server's JSON. Insert clears the table first, and
 * reads parse the JSON back with Gson.
 */
package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;

import com.welnelor.Model.Customer;

import org.json.JSONObject;

/** The logged-in customer; there is at most one. */
public class CustomerDao {
    private final DbHelper db;

    public CustomerDao(Context context) {
        db = DbHelper.getInstance(context);
    }

    /** The logged-in customer, or null when logged out. */
    public Customer getCustomer() {
        return db.first(Customer.class, "SELECT json FROM customer LIMIT 1");
    }

    public void insertCustomer(JSONObject customer) {
        // Clearing first keeps one row, so the LIMIT 1 read finds the customer stored last.
        deleteCustomer();
        ContentValues values = new ContentValues();
        // optInt gives 0 when the object has no usable "id".
        values.put("id", customer.optInt("id"));
        values.put("json", customer.toString());
        db.getWritableDatabase().insert("customer", null, values);
    }

    public void deleteCustomer() {
        db.getWritableDatabase().delete("customer", null, null);
    }
}
