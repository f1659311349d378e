/*
 * Holds one saved card of a card-list reply: id, last four digits, brand and expiry, with
 * exp_month and exp_year mapped by Gson.
 */
package com.welnelor.Model.GetStripeCards;

import com.google.gson.annotations.SerializedName;

/**
 * A saved Stripe card.
 */
public class Datum {
    private String id;
    private String last4;
    private String brand;
    /**
     * Boxed Integer, so a missing month or year is null and unboxing it throws.
     */
    @SerializedName("exp_month")
    private Integer expMonth;
    @SerializedName("exp_year")
    private Integer expYear;

    public String getId() {
        return id;
    }

    public String getLast4() {
        return last4;
    }

    public String getBrand() {
        return brand;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }
}
