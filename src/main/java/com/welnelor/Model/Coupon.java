/*
 * Holds a coupon as Gson reads it, with @SerializedName mapping coupon_code, fuel_type_ids and
 * reference_type to camel-case fields. It has only getters, so it changes only when a new reply is
 * deserialized.
 */
package com.welnelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A discount coupon of the company.
 */
public class Coupon {
    private int id;
    @SerializedName("coupon_code")
    private String couponCode;
    private String type;
    private String discount;
    /**
     * All fuel type ids come as one string; nothing here splits or parses it.
     */
    @SerializedName("fuel_type_ids")
    private String fuelTypeIds;
    @SerializedName("reference_type")
    private String referenceType;

    public int getId() {
        return id;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getType() {
        return type;
    }

    public String getDiscount() {
        return discount;
    }

    public String getFuelTypeIds() {
        return fuelTypeIds;
    }

    public String getReferenceType() {
        return referenceType;
    }
}
