/*
 * Runs a request Observable on the IO scheduler and hands its results and error to a
 * RxJava2APICallback on the Android main thread.
 */
package com.example.letsnurture.basemasterkotlinproject.api

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class RxJava2ApiCallHelper {

    companion object {

        /**
         * onSuccess fires for each emitted item, and completion is not reported. Disposing the
         * returned Disposable stops further callbacks.
         */
        fun <T> call(observable: Observable<T>, rxJava2APICallback: RxJava2APICallback<T>): Disposable {

            return observable
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { response -> rxJava2APICallback.onSuccess(response) },

                            { throwable -> rxJava2APICallback.onFailed(throwable) })
        }
    }

}
