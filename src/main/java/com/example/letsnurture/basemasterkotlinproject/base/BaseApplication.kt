package com.example.letsnurture.basemasterkotlinproject.base

import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

import com.example.letsnurture.basemasterkotlinproject.api.OkHttpClientHelper

import okhttp3.OkHttpClient

/**
 * @desc Base Application Class, extend this class inside your main Application Class.
 * This class is abstract and initialises a few basic instances required by the application,
 * such as the shared OkHttpClient.
 */

abstract class BaseApplication : MultiDexApplication() {

    companion object {

        /**
         * Assigned in onCreate. Reading it or okHttpClient before Application.onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var baseApp: BaseApplication

        lateinit var okHttpClient: OkHttpClient

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed before onCreate so classes in secondary dex files can load.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        baseApp = this
        // One client is built per process and shared through the companion.
        okHttpClient = OkHttpClientHelper().provideOkHttpClient(this)
    }

    fun getOkHttpClientInstance() = okHttpClient
}
