/*
 * Gson shape of a reply carrying a status, a message and a list of children under "data".
 */
package com.prilavo.android.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChildResponse {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * Starts as an empty list, and Gson keeps it when the reply has no "data" key, so a missing
     * list reads as no children; an explicit JSON null still replaces it with null.
     */
    @SerializedName("data")
    @Expose
    private List<Child> data = new ArrayList<>();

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

    public List<Child> getData() {
        return data;
    }

    public void setData(List<Child> data) {
        this.data = data;
    }
}
