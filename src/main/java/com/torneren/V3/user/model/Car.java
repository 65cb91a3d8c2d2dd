package com.torneren.V3.user.model;

/**
 * A car of the user: the picked brand, series and model with the car's id, as /ucar/getCars,
 * /ucar/addCar and /ucar/editCar return it. UserPrefs stores the list as JSON; two cars are the
 * same car when their car_id matches.
 */
public class Car extends SelectCar {
    private String car_id;

    public String getCar_id() { return car_id; }
    public void setCar_id(String car_id) { this.car_id = car_id; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Car)) return false;
        String id = ((Car) o).car_id;
        return car_id != null && car_id.equals(id);
    }

    @Override
    public int hashCode() {
        return car_id == null ? 0 : car_id.hashCode();
    }
}
