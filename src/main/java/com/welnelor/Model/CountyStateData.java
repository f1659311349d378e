/*
 * Holds one state, county and city row; Parsing.getCountyStateData builds a list of these with
 * Gson, which matches JSON keys named state, county and city to the fields.
 */
package com.welnelor.Model;

/**
 * One state, county and city of the address data.
 */
public class CountyStateData {
    private String state;
    private String county;
    private String city;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
