/*
 * Holds the proportional-pricing figures of one fuel type as Gson reads them: minimum, maximum and
 * steady price and minimum and maximum surcharge, all as strings. fuelTypeId has no getter, so
 * only deserialization sets it and nothing here exposes it.
 */
package com.welnelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Proportional pricing of one fuel type.
 */
public class PropotionalPrice {
    @SerializedName("fuel_type_id")
    private int fuelTypeId;
    @SerializedName("min_price")
    private String minPrice;
    @SerializedName("max_price")
    private String maxPrice;
    @SerializedName("steady_price")
    private String steadyPrice;
    @SerializedName("minimum_surcharge")
    private String minimumSurcharge;
    @SerializedName("maximum_surcharge")
    private String maximumSurcharge;

    public String getMinPrice() {
        return minPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public String getSteadyPrice() {
        return steadyPrice;
    }

    public String getMinimumSurcharge() {
        return minimumSurcharge;
    }

    public String getMaximumSurcharge() {
        return maximumSurcharge;
    }
}
