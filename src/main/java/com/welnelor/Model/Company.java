package com.welnelor.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The company's delivery area: delivery zips ("zip,divisionId"), whether zips are checked, and tank
 * sizes per division ("size,divisionId").
 */
public class Company {
    private ArrayList<String> delivery_location = new ArrayList<>();
    private String zip_enabled;
    private List<String> propane_tank_size = new ArrayList<>();
    private transient HashMap<String, Integer> hashMap;

    public ArrayList<String> getDelivery_location() {
        return delivery_location;
    }

    public String getZip_enabled() {
        return zip_enabled;
    }

    public List<String> getPropane_tank_size() {
        return propane_tank_size;
    }

    /** Delivery zip to its division id. */
    public HashMap<String, Integer> getHashMap() {
        if (hashMap == null) {
            hashMap = new HashMap<>();
            for (String location : delivery_location) {
                String[] parts = location.split(",");
                if (parts.length == 2) {
                    hashMap.put(parts[0].trim(), Integer.parseInt(parts[1].trim()));
                }
            }
        }
        return hashMap;
    }
}
