/*
 * Declares the user-account endpoints as Retrofit calls relative to the base URL, each returning
 * an Observable that fits RxJava2ApiCallHelper. Most post a JSON body and give back a raw
 * JsonObject. Login exists twice, as form fields parsed into LoginResponse and as a JSON
 * LoginRequest, and profile update sends a multipart form.
 */
package com.example.letsnurture.basemasterkotlinproject.api.service

import com.demo.kotlin.api.request.LoginRequest
import com.google.gson.JsonObject
import com.prilavo.android.api.request.ChangePasswordRequest
import com.prilavo.android.api.request.ForgotPasswordRequest
import com.prilavo.android.api.request.GetDriverDetailsRequest
import com.prilavo.android.api.request.GetUserDetailsRequest
import com.prilavo.android.api.request.LogoutRequest
import com.prilavo.android.api.request.RegisterUserRequest
import com.prilavo.android.api.request.UpdateUserProfileRequest
import com.prilavo.android.api.response.LoginResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.util.HashMap

interface UserService {

    @POST("registeruser")
    fun registerUser(@Body request: RegisterUserRequest): Observable<JsonObject>

    /**
     * Sends each map entry as a form-encoded key=value field, and Gson parses the reply into
     * LoginResponse.
     */
    @FormUrlEncoded
    @POST("login")
    fun loginUser(@FieldMap fields: HashMap<String, String>): Observable<LoginResponse>

    @POST("logout")
    fun userLogout(@Body request: LogoutRequest): Observable<JsonObject>

    /**
     * The file part may be null, in which case Retrofit leaves it out. The request object is
     * serialized into the part named "data".
     */
    @POST("userupdate")
    @Multipart
    fun updateUserProfile(@Part partFile: MultipartBody.Part?,
                          @Part("data") request: UpdateUserProfileRequest): Observable<JsonObject>

    @POST("forgotpassword")
    fun forgotPassword(@Body request: ForgotPasswordRequest): Observable<JsonObject>

    @POST("changepassword")
    fun changePassword(@Body request: ChangePasswordRequest): Observable<JsonObject>

    /**
     * Uses the same login path as loginUser, but posts a LoginRequest as JSON and leaves the reply
     * as an unparsed JsonObject.
     */
    @POST("login")
    fun userLogin(@Body request: LoginRequest): Observable<JsonObject>

    /**
     * notificationList and childList both take GetUserDetailsRequest as their body.
     */
    @POST("notificationlist")
    fun notificationList(@Body request: GetUserDetailsRequest): Observable<JsonObject>

    @POST("childlist")
    fun childList(@Body request: GetUserDetailsRequest): Observable<JsonObject>

    @POST("getlocation")
    fun getChildLocation(@Body request: GetDriverDetailsRequest): Observable<JsonObject>

}
