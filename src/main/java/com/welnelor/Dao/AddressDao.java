/*
 * Stores each address object from the server as a JSON row keyed by its id. Through DbHelper, it
 * turns those rows back into Address models with Gson.
 */
package com.welnelor.Dao;

import android.content.Context;

import com.welnelor.Model.Address;

import org.json.JSONArray;

/** The customer's delivery addresses as the server last listed them. */
public class AddressDao {
    private final DbHelper db;

    public AddressDao(Context context) {
        db = DbHelper.getInstance(context);
    }

    public void replaceAddresses(JSONArray addresses) {
        db.replaceAll("addresses", addresses, "id");
    }

    /**
     * Returns null when no stored address has this id.
     */
    public Address getAddressFromId(int id) {
        return db.first(Address.class, "SELECT json FROM addresses WHERE id = ?", String.valueOf(id));
    }
}
