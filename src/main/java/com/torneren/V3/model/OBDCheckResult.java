/*
 * Carries one OBD check item (code, meaning, value, range, subsystem, error, background id and
 * support flag) and can be passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must stay in the same field order, since the parcel is read back purely
 * by position.
 */
package com.torneren.V3.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OBDCheckResult implements Parcelable {

    private String code;
    private String mean;
    private String value;
    private int subSystem;
    private String range;
    private int error;
    private String bgID;
    private int support; //是否属于支持项

    public OBDCheckResult() {
    }

    /**
     * Sets only the three strings; range and bgID stay null and the int fields stay 0.
     */
    public OBDCheckResult(String code, String mean, String value) {
        this.code = code;
        this.mean = mean;
        this.value = value;
    }

    /**
     * Reads the eight fields in exactly the order writeToParcel writes them; adding or moving a
     * field in one without the other shifts every later value.
     */
    public OBDCheckResult(Parcel in) {
        this.code = in.readString();
        this.mean = in.readString();
        this.value = in.readString();
        this.subSystem = in.readInt();
        this.range = in.readString();
        this.error = in.readInt();
        this.bgID = in.readString();
        this.support = in.readInt();
    }

    /**
     * Lets Android rebuild instances and arrays from a parcel through the Parcel constructor.
     */
    public static final Creator<OBDCheckResult> CREATOR = new Creator<OBDCheckResult>() {
        @Override
        public OBDCheckResult createFromParcel(Parcel in) {
            return new OBDCheckResult(in);
        }

        @Override
        public OBDCheckResult[] newArray(int size) {
            return new OBDCheckResult[size];
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMean() {
        return mean;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getSubSystem() {
        return subSystem;
    }

    public void setSubSystem(int subSystem) {
        this.subSystem = subSystem;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getBgID() {
        return bgID;
    }

    public void setBgID(String bgID) {
        this.bgID = bgID;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here is code, mean, value, subSystem, range, error, bgID, support, matching the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(mean);
        dest.writeString(value);
        dest.writeInt(subSystem);
        dest.writeString(range);
        dest.writeInt(error);
        dest.writeString(bgID);
        dest.writeInt(support);
    }
}
