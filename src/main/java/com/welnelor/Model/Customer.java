/*
 * Holds the customer as Gson reads it; @SerializedName maps keys such as phone_number,
 * company_name and customer_type to fields whose names differ from them. There are no setters, so
 * any change means parsing a new reply.
 */
package com.welnelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in customer, as the login reply gives it.
 */
public class Customer {
    private int id;
    private String name;
    private String email;
    @SerializedName("phone_number")
    private String phone;
    private String street;
    private String city;
    private String state;
    private String zip;
    @SerializedName("company_name")
    private String companyName;
    /**
     * The customer_type value lands in userType, so trace that key, not the field name, when
     * following it through replies.
     */
    @SerializedName("customer_type")
    private String userType;
    private String discount;
    @SerializedName("account_number")
    private String accountNumber;
    @SerializedName("price_differential")
    private String priceDifferential;
    /**
     * A primitive int, so a reply without division_id leaves it at 0 rather than null.
     */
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

    public String getPhone() {
        return phone;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCompanyName() {
        return companyName;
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
