/*
 * Holds one tank row's sign-up choices: the fuelTypes value as an int and the tank size and
 * ownership as strings. With no Gson annotations it is a plain holder filled through its setters.
 */
package com.welnelor.Model;

/**
 * One tank row's choices on the sign-up form.
 */
public class NumberTanks {
    private int fuelTypes;
    private String tankSize;
    private String tankOwnership;

    public int getFuelTypes() {
        return fuelTypes;
    }

    public void setFuelTypes(int fuelTypes) {
        this.fuelTypes = fuelTypes;
    }

    public String getTankSize() {
        return tankSize;
    }

    public void setTankSize(String tankSize) {
        this.tankSize = tankSize;
    }

    public String getTankOwnership() {
        return tankOwnership;
    }

    public void setTankOwnership(String tankOwnership) {
        this.tankOwnership = tankOwnership;
    }
}
