package com.welnelor.Model;

/**
 * A delivery division of the company.
 */
public class Division {
    private int id;
    private String name;

    public int getId() {
        return id;
    }
}
