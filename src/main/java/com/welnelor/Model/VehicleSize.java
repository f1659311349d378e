package com.welnelor.Model;

/**
 * A vehicle tank that may stand in for a tank size.
 */
public class VehicleSize {
    private int id;
    private String name;

    public String getName() {
        return name;
    }
}
