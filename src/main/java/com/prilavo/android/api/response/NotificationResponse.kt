/*
 * Gson model for a notification-list reply. It holds message and status strings plus a data list,
 * and that list starts empty when the key is absent.
 */
package com.prilavo.android.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationResponse {

    @Expose
    @SerializedName("message")
    var message: String? = null
    @Expose
    @SerializedName("status")
    var status: String? = null
    @Expose
    @SerializedName("data")
    var data: List<Notification> = ArrayList()

}
