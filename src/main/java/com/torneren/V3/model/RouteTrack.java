/*
 * Plain mutable holder for two nullable Double values, an int and a photo string, each with a
 * getter and setter; toString prints ln before la, so read its output by label, not by position.
 */
package com.torneren.V3.model;

public class RouteTrack {

    private Double la;
    private Double ln;
    private int sp;
    private String photo;

    public void setLn(Double ln) {
        this.ln = ln;
    }

    public Double getLn() {
        return ln;
    }

    public void setLa(Double la) {
        this.la = la;
    }

    public Double getLa() {
        return la;
    }

    public void setSp(int sp) {
        this.sp = sp;
    }

    public int getSp() {
        return sp;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public String toString() {
        return "RouteTrack{" +
                "ln=" + ln +
                ", la=" + la +
                ", sp=" + sp +
                ", photo='" + photo + '\'' +
                '}';
    }
}
