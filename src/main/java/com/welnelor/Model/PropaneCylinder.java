/*
 * Holds one cylinder size that Gson reads from tank_size, fuel_type_price and fuel_type_id, with
 * quantity as the only value that can be set.
 */
package com.welnelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A propane cylinder size offered for delivery.
 */
public class PropaneCylinder {
    private int id;
    @SerializedName("tank_size")
    private String tankSize;
    @SerializedName("fuel_type_price")
    private String fuelTypePrice;
    @SerializedName("fuel_type_id")
    private int fuelTypeId;
    /**
     * No initial value, so it is null until a reply carries quantity or setQuantity is called.
     */
    private String quantity;

    public int getId() {
        return id;
    }

    public String getTankSize() {
        return tankSize;
    }

    public String getFuelTypePrice() {
        return fuelTypePrice;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
