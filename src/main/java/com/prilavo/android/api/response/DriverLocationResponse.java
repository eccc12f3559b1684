/*
 * Gson shape of a reply giving a driver's position: status and message, plus a Data object with
 * the driver's id, latitude, longitude and trip status. The coordinates arrive as strings, so a
 * caller needing numbers must parse them, and an empty or non-numeric string makes
 * Double.parseDouble throw. Data is a static nested class, so Gson can build it without an outer
 * instance, unlike the inner Data classes of the request bodies.
 */
package com.prilavo.android.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverLocationResponse {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private Data data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        @SerializedName("driver_id")
        @Expose
        private String driver_id;

        @SerializedName("latitude")
        @Expose
        private String latitude;

        @SerializedName("longitude")
        @Expose
        private String longitude;

        /**
         * Kept as the server's text, with no mapping to an enum or flag here.
         */
        @SerializedName("trip_status")
        @Expose
        private String trip_status;

        public String getDriver_id() {
            return driver_id;
        }

        public void setDriver_id(String driver_id) {
            this.driver_id = driver_id;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getTrip_status() {
            return trip_status;
        }

        public void setTrip_status(String trip_status) {
            this.trip_status = trip_status;
        }
    }
}
