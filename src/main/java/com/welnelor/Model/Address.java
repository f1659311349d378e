/*
 * Gson fills this model from the server's address JSON, including the nested tank and cylinder
 * lists. The annotations give the server keys, and fields without one are matched by their own
 * names. Setters exist only for the tank and cylinder lists, the total, the selection flag, the
 * price differential and the taxes.
 */
package com.welnelor.Model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A delivery address of the customer, with its tanks and, on an order, its taxes.
 */
public class Address {
    /**
     * Read from either "id" or "address_id"; if both keys appear, Gson keeps the one that comes
     * later in the JSON.
     */
    @SerializedName(value = "id", alternate = {"address_id"})
    private int id;
    @SerializedName("division_id")
    private int divisionId;
    private String street;
    private String city;
    private String state;
    private String county;
    @SerializedName("zip_code")
    private String zip;
    @SerializedName("address_type")
    private String addressType;
    /**
     * Despite its name, this list holds FuelTank items from "fuel_tanks". It starts empty, so an
     * address without the key gives an empty list, but an explicit null replaces it with null.
     */
    @SerializedName("fuel_tanks")
    private ArrayList<FuelTank> fuelTypesArrayList = new ArrayList<>();
    @SerializedName("tank_cylinders")
    private ArrayList<TankCylinder> tankCylinderArrayList = new ArrayList<>();
    /**
     * total, selected, isPrevious and priceDifferential have no annotation, so Gson fills them
     * only from keys spelled exactly like the field names.
     */
    private float total;
    private boolean selected;
    private boolean isPrevious;
    private String priceDifferential;
    /**
     * The taxes stay as the server's strings, so callers have to parse them before doing
     * arithmetic.
     */
    @SerializedName("sales_tax")
    private String salesTax;
    @SerializedName("county_tax")
    private String countyTax;
    @SerializedName("state_tax")
    private String stateTax;
    @SerializedName("city_tax")
    private String cityTax;
    @SerializedName("delivery_tax")
    private String addressDeliveryTax;

    public int getId() {
        return id;
    }

    public int getDivisionId() {
        return divisionId;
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

    public String getCounty() {
        return county;
    }

    public String getZip() {
        return zip;
    }

    public String getAddressType() {
        return addressType;
    }

    public ArrayList<FuelTank> getFuelTypesArrayList() {
        return fuelTypesArrayList;
    }

    public void setFuelTypesArrayList(ArrayList<FuelTank> fuelTypesArrayList) {
        this.fuelTypesArrayList = fuelTypesArrayList;
    }

    public ArrayList<TankCylinder> getTankCylinderArrayList() {
        return tankCylinderArrayList;
    }

    public void setTankCylinderArrayList(ArrayList<TankCylinder> tankCylinderArrayList) {
        this.tankCylinderArrayList = tankCylinderArrayList;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * isPrevious has no setter, so only Gson loading sets it.
     */
    public boolean getIsPrevious() {
        return isPrevious;
    }

    public String getPriceDifferential() {
        return priceDifferential;
    }

    public void setPriceDifferential(String priceDifferential) {
        this.priceDifferential = priceDifferential;
    }

    public String getSalesTax() {
        return salesTax;
    }

    public void setSalesTax(String salesTax) {
        this.salesTax = salesTax;
    }

    public String getCountyTax() {
        return countyTax;
    }

    public void setCountyTax(String countyTax) {
        this.countyTax = countyTax;
    }

    public String getStateTax() {
        return stateTax;
    }

    public void setStateTax(String stateTax) {
        this.stateTax = stateTax;
    }

    public String getCityTax() {
        return cityTax;
    }

    public void setCityTax(String cityTax) {
        this.cityTax = cityTax;
    }

    public String getAddressDeliveryTax() {
        return addressDeliveryTax;
    }

    public void setAddressDeliveryTax(String addressDeliveryTax) {
        this.addressDeliveryTax = addressDeliveryTax;
    }
}
