package com.torneren.V3.user.model;

/**
 * One model (spec) of /ucar/getSpecs; the section is the key it was listed under.
 */
public class CarModel {
    private int id;
    private String name;
    private String section;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSection() { return section; }
    public void setSection(String section) { this.section = section; }
}
