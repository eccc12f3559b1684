/*
 * One child record as the server sends it, read by Gson and handed by ChildAdapter to the
 * getActivityIntent builders of the edit and track screens. Implementing Serializable lets it be
 * put into an Intent or Bundle as a serializable extra, and that works only because the nested
 * driver record, LoginResponse.Data, is Serializable too. The id is an Integer while the request
 * bodies send ids as strings; coordinates stay strings throughout.
 */
package com.prilavo.android.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Child implements Serializable {

    /**
     * Integer rather than int, so a missing child_id reads as null instead of 0; unboxing it
     * without a check would throw.
     */
    @SerializedName("child_id")
    @Expose
    private Integer childId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("age")
    @Expose
    private String age;

    @SerializedName("home_address")
    @Expose
    private String homeAddress;

    @SerializedName("home_latitude")
    @Expose
    private String homeLatitude;

    @SerializedName("home_longitude")
    @Expose
    private String homeLongitude;

    @SerializedName("school_address")
    @Expose
    private String schoolAddress;

    @SerializedName("school_latitude")
    @Expose
    private String schoolLatitude;

    @SerializedName("school_longitude")
    @Expose
    private String schoolLongitude;

    /**
     * The assigned driver in the same shape as a logged-in user's record; null when the JSON has
     * no driver_detail. Serializing a Child fails if this type ever stops being Serializable.
     */
    @SerializedName("driver_detail")
    @Expose
    private LoginResponse.Data driverDetail;

    public Integer getChildId() {
        return childId;
    }

    public void setChildId(Integer childId) {
        this.childId = childId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getHomeLatitude() {
        return homeLatitude;
    }

    public void setHomeLatitude(String homeLatitude) {
        this.homeLatitude = homeLatitude;
    }

    public String getHomeLongitude() {
        return homeLongitude;
    }

    public void setHomeLongitude(String homeLongitude) {
        this.homeLongitude = homeLongitude;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public String getSchoolLatitude() {
        return schoolLatitude;
    }

    public void setSchoolLatitude(String schoolLatitude) {
        this.schoolLatitude = schoolLatitude;
    }

    public String getSchoolLongitude() {
        return schoolLongitude;
    }

    public void setSchoolLongitude(String schoolLongitude) {
        this.schoolLongitude = schoolLongitude;
    }

    public LoginResponse.Data getDriverDetail() {
        return driverDetail;
    }

    public void setDriverDetail(LoginResponse.Data driverDetail) {
        this.driverDetail = driverDetail;
    }
}
