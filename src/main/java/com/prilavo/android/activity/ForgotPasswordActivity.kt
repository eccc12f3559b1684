/*
 * Sends a password-reset request for an email address typed by the user and closes the screen on
 * success. onCreate sets up a toolbar with a back arrow, saves a Firebase device token in
 * UserPreference, and wires the submit button. A click hides the keyboard and runs
 * isUserValidation, and callForgotPasswordAPI only if it passes. That call posts the trimmed
 * email, shows a progress dialog until a callback arrives, and toasts the server's message or a
 * generic error.
 */
package com.prilavo.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import com.demo.kotlin.util.isNetworkAvailable
import com.example.letsnurture.basemasterkotlinproject.api.APIHelper
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2APICallback
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2ApiCallHelper
import com.example.letsnurture.basemasterkotlinproject.api.service.UserService
import com.example.letsnurture.basemasterkotlinproject.base.BaseAppCompatActivity
import com.example.letsnurture.basemasterkotlinproject.util.LOGD
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenneza.android.constant.SUCCESS
import com.prilavo.android.R
import com.prilavo.android.api.request.ForgotPasswordRequest
import com.prilavo.android.api.response.GeneralResponse
import com.prilavo.android.fcm.FirebaseUtils
import com.prilavo.android.util.UserPreference
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : BaseAppCompatActivity(), View.OnClickListener {

    // Used only as the log tag in the failure callback.
    private val TAG = ForgotPasswordActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setTitle(R.string.forgot_password)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The token is only stored here; this screen never reads it back.
        FirebaseUtils.generatedToken(object : FirebaseUtils.OnTokenRegeneratedListener {
            override fun onTokenRegenerated(token: String) {
                UserPreference.getInstance(this@ForgotPasswordActivity).deviceToken = token
            }
        })


        intializeComponents()
    }

    private fun intializeComponents() {
        buttonSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonSubmit -> {
                // The keyboard is hidden on every submit click, even when validation then fails.
                hideKeyboard()
                if (isUserValidation()) {
                    callForgotPasswordAPI()
                }
            }
        }
    }


    // Every item is reported as handled, but only the home arrow triggers back.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed();
        }
        return true
    }

    private fun callForgotPasswordAPI() {

        val mRequest = ForgotPasswordRequest()
        val mData = mRequest.Data()

        // Trimmed the same way as in validation, so the address that was checked is the one sent.
        mData.email = editEmail.text.trim().toString()
        mRequest.data = mData

        val mObservable = APIHelper.provideService(UserService::class.java).forgotPassword(mRequest)

        showProgressDialog()
        setDisposable(RxJava2ApiCallHelper.call(mObservable, object : RxJava2APICallback<JsonObject>() {
            override fun onSuccess(jsonObject: JsonObject) {
                hideProgressDialog()

                val response = Gson().fromJson(jsonObject, GeneralResponse::class.java)

                showToast(response.message)

                // Any status other than SUCCESS keeps the screen open with the email still
                // entered.
                if (response.status == SUCCESS) {
                    onBackPressed()
                }
            }

            // All errors get one generic toast; a null message is logged as an empty string.
            override fun onFailed(throwable: Throwable) {
                hideProgressDialog()
                LOGD(this@ForgotPasswordActivity, TAG, throwable.message ?: "")
                showToast(R.string.something_went_wrong)
            }
        }))
    }


    // Checks network, then an empty email, then the email format, and stops at the first failure
    // with a toast.
    private fun isUserValidation(): Boolean {

        if (!isNetworkAvailable()) {
            showNoNetworkToast()
            return false
        }

        // Trimming first makes a value of only spaces count as empty.
        if (TextUtils.isEmpty(editEmail.text.trim())) {
            editEmail.requestFocus()
            showToast(R.string.email_empty)
            return false
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(editEmail.text.trim()).matches()) {
            editEmail.requestFocus()
            showToast(R.string.email_error)
            return false
        }


        return true
    }

    // Hides the keyboard before finishing, so the toolbar arrow, the back key and a successful
    // submit all close the screen the same way.
    override fun onBackPressed() {
        hideKeyboard()
        finish()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_forgot_password
    }


    companion object {
        fun getActivityIntent(context: Context): Intent {
            return Intent(context, ForgotPasswordActivity::class.java)
        }
    }
}
