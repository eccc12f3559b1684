/*
 * Gson body for a password change, wrapped as {"data": {"email": ..., "password": ...}}. The
 * account is named only by its email, with the new password beside it; under Gson's defaults a
 * null field is left out of the JSON.
 */
package com.prilavo.android.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Inner class, so it is built from an existing ChangePasswordRequest instance.
     */
    public class Data {

        @SerializedName("email")
        @Expose
        private String email;

        @SerializedName("password")
        @Expose
        private String password;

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
    }
}
