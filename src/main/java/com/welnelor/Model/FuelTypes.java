package com.welnelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A fuel type of one division, with its current price per unit.
 */
public class FuelTypes {
    private int id;
    private String name;
    @SerializedName("division_id")
    private int divisionId;
    private String price;
    @SerializedName("customer_verified")
    private String customerVerified;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getCustomerVerified() {
        return customerVerified;
    }
}
