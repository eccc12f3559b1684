/*
 * Creates an OkHttp client with a disk response cache in the app's cache directory and long
 * network timeouts.
 */
package com.example.letsnurture.basemasterkotlinproject.api

import android.content.Context
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

class OkHttpClientHelper {

    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes, which is the cache's maximum size.
     */
    private val _DISK_CACHE_SIZE = 50 * 1024 * 1024

    fun provideOkHttpClient(context: Context): OkHttpClient {
        val cacheDir = File(context.applicationContext.cacheDir, "http")
        val cache = Cache(cacheDir, _DISK_CACHE_SIZE.toLong())

        val builder = OkHttpClient.Builder()
            .cache(cache)

        // Connecting may take up to two minutes, and reading and writing up to five minutes each.
        builder.connectTimeout(2, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES)
            .writeTimeout(5, TimeUnit.MINUTES)

        return builder.build()
    }
}
