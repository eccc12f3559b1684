package com.example.letsnurture.basemasterkotlinproject.util

import android.content.Context
import android.util.Log

/**
 * Debug log of a screen's event, such as a failed call.
 */
fun LOGD(context: Context, tag: String, message: String) {
    Log.d(tag, context.javaClass.simpleName + ": " + message)
}

/**
 * A log tag from the class name, cut to the 23 characters that Android allows.
 */
fun Class<*>.makeLogTag(): String = simpleName.take(23)
