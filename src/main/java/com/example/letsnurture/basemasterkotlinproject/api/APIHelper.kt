/*
 * Builds Retrofit service implementations that use Gson for bodies and RxJava 2 for return types.
 * The base URL is read from the api.base.url system property, with a fixed default when the
 * property is unset.
 */
package com.example.letsnurture.basemasterkotlinproject.api

import android.content.Context
import com.prilavo.android.activity.MyApplication
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class APIHelper(context: Context) {
    companion object {
        /**
         * Each call builds a new Retrofit, taking its OkHttp client from a newly constructed
         * MyApplication. Every provideService call therefore gets its own adapter.
         */
        private fun provideRestAdapter(): Retrofit {
            return Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "http://203.0.113.10/app/api/"))
                .client(MyApplication().getOkHttpClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }

        fun <S> provideService(serviceClass: Class<S>): S {
            return provideRestAdapter().create<S>(serviceClass)
        }
    }
}
