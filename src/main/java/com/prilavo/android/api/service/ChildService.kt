/*
 * Declares Retrofit endpoints whose calls return RxJava Observables of raw JsonObject replies.
 * Adding and updating a child both send multipart bodies: a file part, which may be null, and the
 * request object as a part named data. Driver details are posted as a plain request body instead.
 */
package com.prilavo.android.api.service

import com.google.gson.JsonObject
import com.prilavo.android.api.request.AddChildRequest
import com.prilavo.android.api.request.GetUserDetailsRequest
import com.prilavo.android.api.request.UpdateChildRequest

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ChildService {
    @Multipart
    @POST("addchild")
    fun addChild(
            @Part partFile: MultipartBody.Part?,
            @Part("data") addChildRequest: AddChildRequest
    ): Observable<JsonObject>

    @Multipart
    @POST("updatechild")
    fun updateChild(
            @Part partFile: MultipartBody.Part?,
            @Part("data") updateChildRequest: UpdateChildRequest
    ): Observable<JsonObject>

    @POST("driverdetail")
    fun getDriverDetails(
            @Body request: GetUserDetailsRequest
    ): Observable<JsonObject>
}
