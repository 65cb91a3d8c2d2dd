/*
 * Plain data holder with an int id and three strings, each read and written through its own getter
 * and setter; id stays 0 and the strings stay null until set.
 */
package com.torneren.V3.user.model;

/**
 * One brand of /ucar/getBrands, grouped by its first letter.
 */
public class CarBrand {
    private int id;
    private String name;
    private String logo;
    private String bfirstletter;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getBfirstletter() { return bfirstletter; }
    public void setBfirstletter(String bfirstletter) { this.bfirstletter = bfirstletter; }
}
