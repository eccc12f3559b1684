/*
 * Whenever Firebase renews the instance ID token, this logs the new token and saves it as the
 * device token in UserPreference, so that other code can read the current value from there.
 */
package com.prilavo.android.fcm

import android.util.Log
import com.example.letsnurture.basemasterkotlinproject.util.makeLogTag
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.prilavo.android.util.UserPreference

class FirebaseInstanceIDService : FirebaseInstanceIdService() {

    private val TAG = FirebaseInstanceIDService::class.java.makeLogTag()

    override fun onTokenRefresh() {
        // Get updated InstanceID token.
        val refreshedToken = FirebaseInstanceId.getInstance().token
        // The !! makes the callback throw if Firebase has no token yet, so a null token never
        // reaches the preference store.
        Log.i(TAG, "Refreshed token: " + refreshedToken!!)

        sendRegistrationToServer(refreshedToken)
    }

    private fun sendRegistrationToServer(token: String?) {
        UserPreference.getInstance(this).setDeviceToken(token)
    }
}
