package com.example.letsnurture.basemasterkotlinproject.api

/**
 * Interface to handle rx java v2 retrofit callback
 */
interface RxJava2APICallback<T> {

    fun onSuccess(response: T)

    fun onFailed(throwable: Throwable)

}
