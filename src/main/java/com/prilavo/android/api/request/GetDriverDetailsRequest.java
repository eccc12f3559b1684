/*
 * Gson body that names one driver by id, sent as {"data": {"driver_id": ...}}. The id is text, and
 * the Java field keeps the wire name driver_id, so its accessors are getDriver_id and
 * setDriver_id.
 */
package com.prilavo.android.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetDriverDetailsRequest {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        @SerializedName("driver_id")
        @Expose
        private String driver_id;

        public String getDriver_id() {
            return driver_id;
        }

        public void setDriver_id(String driver_id) {
            this.driver_id = driver_id;
        }
    }
}
