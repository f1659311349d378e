package com.welnelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Price per gallon of one fuel type for a range of quantities.
 */
public class RangeFuelPrice {
    @SerializedName("fuel_type_id")
    private int fuelTypeId;
    private String ppg;
    @SerializedName("gallon_start_range")
    private String gallonStartRange;
    @SerializedName("gallon_end_range")
    private String gallonEndRange;

    public String getPpg() {
        return ppg;
    }

    public String getGallonStartRange() {
        return gallonStartRange;
    }

    public String getGallonEndRange() {
        return gallonEndRange;
    }
}
