/*
 * Holds one tank of an address together with what an order asks for it, mapped by Gson to
 * snake_case keys. Parsing.getAddresses builds these as part of each Address and then sets
 * readingValue on every tank from the gallon_liter preference, so the unit comes from settings,
 * not from the reply. The order fields (quantity, total, gauge, additive, out of fuel, estimate)
 * have setters for the app to fill.
 */
package com.welnelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One tank of an address, with what the order asks for it.
 */
public class FuelTank {
    /**
     * Gson reads the id from either id or fuel_tank_id and writes it back under id.
     */
    @SerializedName(value = "id", alternate = {"fuel_tank_id"})
    private String id;
    @SerializedName("fuel_type_id")
    private int fuelTypeId;
    @SerializedName("fuel_type_name")
    private String fuelTypeName;
    @SerializedName("tank_size")
    private String tankSize;
    @SerializedName("tank_owned_by")
    private String tankOwnedBy;
    private int isPrevious;
    @SerializedName("fuel_type_price")
    private String fuelTypePrice;
    /**
     * Starts empty rather than null, so the quantity can be read as a string before one is
     * entered.
     */
    private String quantity = "";
    private float total;
    @SerializedName("tank_gauge")
    private String tankGauge;
    /**
     * Read from fuel_additive, though the field is named feeAdditive.
     */
    @SerializedName("fuel_additive")
    private boolean feeAdditive;
    @SerializedName("out_of_fuel")
    private boolean outOfFuel;
    @SerializedName("estimate_cost")
    private String estimateCost;
    /**
     * Defaults to gallon; Parsing.getAddresses overwrites it with liter or gallon after parsing,
     * whatever the reply held.
     */
    @SerializedName("reading_value")
    private String readingValue = "gallon";

    public String getId() {
        return id;
    }

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    public void setFuelTypeId(int fuelTypeId) {
        this.fuelTypeId = fuelTypeId;
    }

    public String getFuelTypeName() {
        return fuelTypeName;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }

    public String getTankOwnedBy() {
        return tankOwnedBy;
    }

    public void setTankOwnedBy(String tankOwnedBy) {
        this.tankOwnedBy = tankOwnedBy;
    }

    public int getIsPrevious() {
        return isPrevious;
    }

    public void setIsPrevious(int isPrevious) {
        this.isPrevious = isPrevious;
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

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public String getTankGauge() {
        return tankGauge;
    }

    public void setTankGauge(String tankGauge) {
        this.tankGauge = tankGauge;
    }

    public boolean isFeeAdditive() {
        return feeAdditive;
    }

    public void setFeeAdditive(boolean feeAdditive) {
        this.feeAdditive = feeAdditive;
    }

    public boolean isOutOfFuel() {
        return outOfFuel;
    }

    public void setOutOfFuel(boolean outOfFuel) {
        this.outOfFuel = outOfFuel;
    }

    public String getEstimateCost() {
        return estimateCost;
    }

    public void setEstimateCost(String estimateCost) {
        this.estimateCost = estimateCost;
    }

    public String getReadingValue() {
        return readingValue;
    }

    public void setReadingValue(String readingValue) {
        this.readingValue = readingValue;
    }
}
