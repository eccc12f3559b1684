package com.prilavo.android.activity

import com.example.letsnurture.basemasterkotlinproject.base.BaseApplication

/**
 * The app's Application, named in the manifest; BaseApplication builds the shared OkHttpClient.
 */
class MyApplication : BaseApplication()
