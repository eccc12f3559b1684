/*
 * Extension functions that report whether the device has a usable connection. One works from any
 * Context, and the Fragment version reaches the system service through its host activity.
 */
package com.demo.kotlin.util

import android.content.Context
import android.net.ConnectivityManager
import android.support.v4.app.Fragment

fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetworkInfo
    // Returns true only when an active network exists, is connected or connecting, and is also
    // available and connected. Because of the null check first, there is no active network info to
    // dereference when none exists.
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting
            && connectivityManager.activeNetworkInfo.isAvailable
            && connectivityManager.activeNetworkInfo.isConnected
}

fun Fragment.isNetworkAvailable(): Boolean {
    // A fragment with no activity yields a null service, so this returns false instead of
    // throwing.
    val connectivityManager = this.activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
    val activeNetwork = connectivityManager.activeNetworkInfo
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting
            && connectivityManager.activeNetworkInfo.isAvailable
            && connectivityManager.activeNetworkInfo.isConnected
}
