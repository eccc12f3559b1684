/*
 * Holds a login body that Gson writes as JSON, with the email, password, device token and device
 * type nested under a "data" key.
 */
package com.demo.kotlin.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginRequest {

    @SerializedName("data")
    @Expose
    var data: Data? = null

    /**
     * Because Data is an inner class, an instance is made from a LoginRequest, as request.Data().
     * It still has to be assigned to data.
     */
    inner class Data {

        @SerializedName("email")
        @Expose
        var email: String? = null

        @SerializedName("password")
        @Expose
        var password: String? = null

        @SerializedName("device_token")
        @Expose
        var deviceToken: String? = null

        @SerializedName("device_type")
        @Expose
        var deviceType: String? = null

    }
}
