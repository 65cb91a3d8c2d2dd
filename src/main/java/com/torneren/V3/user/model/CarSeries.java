/*
 * Holds an id and a name, each with its own getter and setter.
 */
package com.torneren.V3.user.model;

/**
 * One series of /ucar/getSeries.
 */
public class CarSeries {
    private int id;
    private String name;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
