/*
 * Collects an email and password, checks them on the device, and sends them with the stored push
 * token to the login endpoint. A click on the login button runs isUserValidation first, and
 * callLoginAPI builds the request only if every check passes. When no device token is stored yet,
 * the request waits: a fresh token is fetched and saved to UserPreference, and callLoginAPI runs
 * again with tokenFetched set. A SUCCESS reply marks the user as logged in, stores the user data
 * and replaces this screen with the dashboard; any other status only shows the server message.
 */
package com.prilavo.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View

import com.demo.kotlin.api.request.LoginRequest
import com.demo.kotlin.util.isNetworkAvailable
import com.example.letsnurture.basemasterkotlinproject.api.APIHelper
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2APICallback
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2ApiCallHelper
import com.example.letsnurture.basemasterkotlinproject.api.service.UserService
import com.example.letsnurture.basemasterkotlinproject.base.BaseAppCompatActivity
import com.example.letsnurture.basemasterkotlinproject.util.LOGD
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenneza.android.constant.DEVICE_TYPE
import com.zenneza.android.constant.SUCCESS
import com.prilavo.android.R
import com.prilavo.android.api.response.GeneralResponse
import com.prilavo.android.api.response.LoginResponse
import com.prilavo.android.fcm.FirebaseUtils
import com.prilavo.android.util.UserPreference
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseAppCompatActivity(), View.OnClickListener {

    // Log tag for the failure branch of the login call.
    private val TAG:String=LoginActivity::class.java.simpleName

    companion object {
        /**
         * Other screens open login through this factory; the intent carries no extras.
         */
        fun getActivityIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intializeComponents()
    }

    private fun intializeComponents() {
        buttonLogin.setOnClickListener(this)
        textCreateAccount.setOnClickListener(this)
        textForgotPassword.setOnClickListener(this)
    }

    // All three clickable views share this handler and are told apart by view id.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonLogin -> {
                hideKeyboard()
                if (isUserValidation()) {
                    callLoginAPI()
                }
            }
            R.id.textCreateAccount -> {
                // Login finishes itself here; RegisterActivity's onBackPressed later starts a new
                // LoginActivity rather than returning to this instance.
                startActivity(RegisterActivity.getActivityIntent(mBaseAppCompatActivity))
                finish()
            }
            R.id.textForgotPassword->{
                // Forgot password does not finish login, so back from that screen returns here.
                startActivity(ForgotPasswordActivity.getActivityIntent(mBaseAppCompatActivity))
            }
        }
    }

    // tokenFetched lets the second pass skip the stored-token check, so it cannot loop back into
    // fetching. For example, on a fresh install the stored token is empty and tokenFetched is
    // false, so a token is fetched; the callback saves it and calls with true, and the request is
    // sent.
    private fun callLoginAPI(tokenFetched: Boolean = false) {
        val request = LoginRequest()
        val data = request.Data()
        // The email is trimmed, as it is in validation, but the password is sent exactly as typed.
        data.email = editEmail.text.trim().toString()
        data.password = editPassword.text.toString()
        data.deviceType = DEVICE_TYPE
        if (tokenFetched || !TextUtils.isEmpty(UserPreference.getInstance(this@LoginActivity).deviceToken)) {
            data.deviceToken = UserPreference.getInstance(this@LoginActivity).deviceToken
        } else{
            // Fetch a fresh push token, store it, then send the login with it
            FirebaseUtils.generatedToken(object : FirebaseUtils.OnTokenRegeneratedListener{
                override fun onTokenRegenerated(token: String) {
                    UserPreference.getInstance(this@LoginActivity).deviceToken=token
                    callLoginAPI(true)
                }

            })
            // Stops this pass so no request goes out without a token; the listener's retry sends
            // it instead.
            return
        }
        request.data = data

        val observable = APIHelper.provideService(UserService::class.java).userLogin(request)
        showProgressDialog()
        setDisposable(RxJava2ApiCallHelper.call(observable, object : RxJava2APICallback<JsonObject>() {
            override fun onSuccess(response: JsonObject) {
                hideProgressDialog()
                // The same JSON is parsed twice: first as GeneralResponse for status and message,
                // then as LoginResponse only on success.
                val generalResponse: GeneralResponse = Gson().fromJson(response, GeneralResponse::class.java)
                // The server message is shown whatever the status.
                showToast(generalResponse.message)
                if (generalResponse.status == SUCCESS) {
                    val loginResponse: LoginResponse = Gson().fromJson(response, LoginResponse::class.java)
                    UserPreference.getInstance(this@LoginActivity).isUserLogin=true
                    // This assumes a SUCCESS reply carries a non-null data object; the !! throws
                    // if it does not.
                    UserPreference.getInstance(this@LoginActivity).userData=loginResponse.data!!
                    openAfterLogin()
                }
            }

            override fun onFailed(throwable: Throwable) {
                hideProgressDialog()
                // The error text only goes to the log; the user sees a generic message.
                LOGD(this@LoginActivity, TAG, "onFailed" + throwable.message)
                showToast(R.string.something_went_wrong)
            }
        }))
    }

    private fun openAfterLogin() {
        // Finishing means back from the dashboard does not return to login.
        startActivity(DashboardActivity.getActivityIntent(mBaseAppCompatActivity))
        finish()
    }

    // Checks run in order and stop at the first failure, which focuses the field at fault and
    // shows one toast. Network comes first, so no field message appears while offline.
    private fun isUserValidation(): Boolean {
        if (isNetworkAvailable().not()) {
            showNoNetworkToast()
            return false
        } else if (TextUtils.isEmpty(editEmail.text.trim()) && TextUtils.isEmpty(editPassword.text)) {
            editEmail.requestFocus()
            showToast(R.string.enter_all)
            return false
        } else if (TextUtils.isEmpty(editEmail.text.trim())) {
            editEmail.requestFocus()
            showToast(R.string.email_empty)
            return false
        } else if (Patterns.EMAIL_ADDRESS.matcher(editEmail.text.trim()).matches().not()) {
            editEmail.requestFocus()
            showToast(R.string.email_error)
            return false
        } else if (TextUtils.isEmpty(editPassword.text)) {
            editPassword.requestFocus()
            showToast(R.string.password_empty)
            return false
        } else if (((editPassword.text.length <= 16) and (5 <= editPassword.text.length)).not()) {
            editPassword.requestFocus()
            showToast(R.string.password_error)
            return false
        }
        return true
    }
}
