/*
 * Holds one cylinder line of an order: Gson fills id, tank size and price, and the app may change
 * the quantity and set the remove flag.
 */
package com.welnelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A cylinder line of an order.
 */
public class TankCylinder {
    private int id;
    @SerializedName("tank_size")
    private String tankSize;
    private String quantity;
    @SerializedName("fuel_type_price")
    private String fuelTypePrice;
    private boolean remove;

    public int getId() {
        return id;
    }

    public String getTankSize() {
        return tankSize;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getFuelTypePrice() {
        return fuelTypePrice;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }
}
