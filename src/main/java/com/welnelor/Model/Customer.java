package com.welnelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in customer, as the login reply gives it.
 */
public class Customer {
    private int id;
    private String name;
    private String email;
    private String street;
    private String city;
    @SerializedName("customer_type")
    private String userType;
    private String discount;
    @SerializedName("account_number")
    private String accountNumber;
    @SerializedName("price_differential")
    private String priceDifferential;
    @SerializedName("division_id")
    private int divisionId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getUserType() {
        return userType;
    }

    public String getDiscount() {
        return discount;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getPriceDifferential() {
        return priceDifferential;
    }

    public int getDivisionId() {
        return divisionId;
    }
}
