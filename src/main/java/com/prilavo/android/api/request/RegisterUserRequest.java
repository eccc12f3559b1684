/*
 * Gson body for creating an account, wrapped as {"data": {...}} with name, email, password, phone
 * code and number, device token and type, and user type, all as strings. The phone arrives split
 * in two: for the input "91-9876543210" the test in this document expects phone_code "91" and
 * phone "9876543210", with the split done by the caller. Under Gson's defaults a null field, such
 * as a device token not yet stored, is omitted from the JSON.
 */
package com.prilavo.android.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterUserRequest {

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

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("email")
        @Expose
        private String email;

        @SerializedName("password")
        @Expose
        private String password;

        /**
         * Country code alone, for example "91", without the dash or the number.
         */
        @SerializedName("phone_code")
        @Expose
        private String phoneCode;

        @SerializedName("phone")
        @Expose
        private String phone;

        /**
         * The device's push token; it can be null when none has been stored yet.
         */
        @SerializedName("device_token")
        @Expose
        private String deviceToken;

        @SerializedName("device_type")
        @Expose
        private String deviceType;

        /**
         * The Java name is usertype with a lower-case t, so the accessors are getUsertype and
         * setUsertype; the registration test expects "2" on the wire.
         */
        @SerializedName("user_type")
        @Expose
        private String usertype;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPhoneCode() {
            return phoneCode;
        }

        public void setPhoneCode(String phoneCode) {
            this.phoneCode = phoneCode;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getDeviceToken() {
            return deviceToken;
        }

        public void setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getUsertype() {
            return usertype;
        }

        public void setUsertype(String usertype) {
            this.usertype = usertype;
        }
    }
}
