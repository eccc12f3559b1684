/*
 * Profile update that can leave in two forms: as Gson JSON under a "data" key, or through
 * getRequestBody as a map of named parts. The map's keys match the @SerializedName values, so both
 * forms carry the same four field names. The two forms treat unset fields differently, as noted at
 * the map entries.
 */
package com.prilavo.android.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UpdateUserProfileRequest {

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

        @SerializedName("user_id")
        @Expose
        private String userId;

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("email")
        @Expose
        private String email;

        @SerializedName("phone")
        @Expose
        private String phone;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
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

        /**
         * The fields as text parts, for a multipart request.
         */
        public HashMap<String, RequestBody> getRequestBody() {
            // A new map on each call, so callers may add further parts to it without affecting
            // later calls.
            HashMap<String, RequestBody> map = new HashMap<>();
            // "text/plain" is a well-formed type, so parse returns a real MediaType and every part
            // is marked as plain text.
            MediaType text = MediaType.parse("text/plain");
            // String.valueOf turns a null field into the four-letter text "null", so in this form
            // an unset field is sent as that word, whereas the JSON form leaves it out.
            map.put("user_id", RequestBody.create(text, String.valueOf(userId)));
            map.put("name", RequestBody.create(text, String.valueOf(name)));
            map.put("email", RequestBody.create(text, String.valueOf(email)));
            map.put("phone", RequestBody.create(text, String.valueOf(phone)));
            return map;
        }
    }
}
