/*
 * Provides two Firebase token helpers. unRegisterToken deletes the instance ID off the main thread
 * and clears the stored device token. When that task finishes, it calls generatedToken.
 * generatedToken fetches a new token in a second background task and hands it to the listener on
 * the main thread. Because of this order, the listener only hears about a token that was requested
 * after the deletion.
 */
package com.prilavo.android.fcm

import android.content.Context
import android.os.AsyncTask
import com.google.firebase.iid.FirebaseInstanceId
import com.prilavo.android.util.UserPreference
import java.io.IOException

class FirebaseUtils {

    val KEY_FCM_TOKEN = "FCM_TOKEN"

    /**
     * The work runs in AsyncTask because deleteInstanceId blocks on the network, and Android does
     * not allow that on the main thread.
     */
    fun unRegisterToken(context: Context,onTokenRegeneratedListener: OnTokenRegeneratedListener) {
        object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void): Void? {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId()
                    UserPreference.getInstance(context).setDeviceToken("")
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                generatedToken(onTokenRegeneratedListener)
            }
        }.execute()
    }

    interface OnTokenRegeneratedListener {
        fun onTokenRegenerated(token: String)
    }

    companion object {

        /**
         * Fetches the token off the main thread and hands it to the listener on the main thread,
         * as "" while none is available yet; a null listener just discards it.
         */
        fun generatedToken(onTokenRegeneratedListener: OnTokenRegeneratedListener?) {
            object : AsyncTask<Void, Void, String>() {
                override fun doInBackground(vararg params: Void): String? {
                    return FirebaseInstanceId.getInstance().token
                }

                override fun onPostExecute(token: String?) {
                    super.onPostExecute(token)
                    onTokenRegeneratedListener?.onTokenRegenerated(token ?: "")
                }
            }.execute()
        }

    }

}
