package com.example.letsnurture.basemasterkotlinproject.api

/**
 * Abstract class to handle rx java v2 retrofit callback
 */
abstract class RxJava2APICallback<T> {

    abstract fun onSuccess(response: T)

    abstract fun onFailed(throwable: Throwable)

}
