/*
 * Gson shape of the login reply: status and message, with the signed-in user's record in the
 * static nested Data. That same Data type is reused outside this reply: UserPreference stores it
 * as JSON to remember the logged-in user, and Child holds one as its driver. Data is Serializable
 * because a Child containing one is Serializable; the outer reply is not.
 */
package com.prilavo.android.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResponse {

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

    /**
     * Static, so Gson and UserPreference can create it on its own, without an outer LoginResponse.
     */
    public static class Data implements Serializable {

        /**
         * Null when the JSON lacks "id"; request bodies take user ids as strings, so callers
         * convert it, for example 42 to "42".
         */
        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("email")
        @Expose
        private String email;

        @SerializedName("phone")
        @Expose
        private String phone;

        @SerializedName("phone_code")
        @Expose
        private String phoneCode;

        /**
         * The image reference exactly as sent; nothing here loads or checks it.
         */
        @SerializedName("profile_image")
        @Expose
        private String profileImage;

        /**
         * User type as text; new accounts are registered with "2" in the tests in this document.
         */
        @SerializedName("user_type")
        @Expose
        private String userType;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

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

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPhoneCode() {
            return phoneCode;
        }

        public void setPhoneCode(String phoneCode) {
            this.phoneCode = phoneCode;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public void setProfileImage(String profileImage) {
            this.profileImage = profileImage;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }
    }
}
