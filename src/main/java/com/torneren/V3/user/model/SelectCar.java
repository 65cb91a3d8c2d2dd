/*
 * Plain data holder for a picked car: an id and a name each for brand, series and spec, each with
 * its getter and setter. Ids stay 0 and names stay null until set. Car extends it and adds car_id,
 * which alone decides whether two Car objects are equal.
 */
package com.torneren.V3.user.model;

/**
 * The brand, series and model picked in SelectCarActivity, sent by PassportApi.addCar/editCar.
 */
public class SelectCar {
    private int brand_id;
    private String brand_name;
    private int series_id;
    private String series_name;
    /**
     * The model picked is stored as the spec, matching the models listed by /ucar/getSpecs.
     */
    private int spec_id;
    private String spec_name;

    public int getBrand_id() { return brand_id; }
    public void setBrand_id(int brand_id) { this.brand_id = brand_id; }
    public String getBrand_name() { return brand_name; }
    public void setBrand_name(String brand_name) { this.brand_name = brand_name; }
    public int getSeries_id() { return series_id; }
    public void setSeries_id(int series_id) { this.series_id = series_id; }
    public String getSeries_name() { return series_name; }
    public void setSeries_name(String series_name) { this.series_name = series_name; }
    public int getSpec_id() { return spec_id; }
    public void setSpec_id(int spec_id) { this.spec_id = spec_id; }
    public String getSpec_name() { return spec_name; }
    public void setSpec_name(String spec_name) { this.spec_name = spec_name; }
}
