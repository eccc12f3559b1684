/*
 * Lets the signed-in user set a new password and closes the screen once the server reports
 * success. onCreate sets up a toolbar with a back arrow, asks FirebaseUtils for a device token and
 * saves it in UserPreference, then wires the update button. A click runs isUserValidation first,
 * and callChangePasswordAPI only if every check passes. That call sends the stored user's email
 * with the new password, shows a progress dialog, and hides it again in both the success and the
 * failure callback.
 */
package com.prilavo.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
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
import com.prilavo.android.api.request.ChangePasswordRequest
import com.prilavo.android.api.response.GeneralResponse
import com.prilavo.android.fcm.FirebaseUtils
import com.prilavo.android.util.UserPreference
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseAppCompatActivity(), View.OnClickListener {

    // Used only as the log tag when the request fails.
    private val TAG = ChangePasswordActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setTitle(R.string.change_password)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The token callback only writes to preferences; nothing else in this activity reads it.
        FirebaseUtils.generatedToken(object : FirebaseUtils.OnTokenRegeneratedListener {
            override fun onTokenRegenerated(token: String) {
                UserPreference.getInstance(this@ChangePasswordActivity).deviceToken = token
            }
        })

        intializeComponents()
    }

    private fun intializeComponents() {
        buttonUpdate.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonUpdate -> {
                if (isUserValidation()) {
                    callChangePasswordAPI()
                }
            }
        }
    }

    // Returns true for every item, so every menu item counts as handled even though only the home
    // arrow does anything.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed();
        }
        return true
    }

    private fun callChangePasswordAPI() {

        val mRequest = ChangePasswordRequest()
        val mData = mRequest.Data()

        // If no user data is stored, the email in the request is null.
        val mUserData = UserPreference.getInstance(this@ChangePasswordActivity).userData

        mData.email = mUserData?.email
        // The password is sent as typed, with no trimming.
        mData.password = editPassword.text.toString()
        mRequest.data = mData

        val mObservable = APIHelper.provideService(UserService::class.java).changePassword(mRequest)

        showProgressDialog()
        setDisposable(RxJava2ApiCallHelper.call(mObservable, object : RxJava2APICallback<JsonObject>() {
            override fun onSuccess(jsonObject: JsonObject) {
                hideProgressDialog()

                // The same message is shown as a toast whatever the status is.
                val response = Gson().fromJson(jsonObject, GeneralResponse::class.java)

                showToast(response.message)

                // Only the SUCCESS status closes the screen; any other status leaves both fields
                // filled so the user can try again.
                if (response.status == SUCCESS) {
                    onBackPressed()
                }
            }

            // Network or parsing errors all show one generic toast; a null throwable message is
            // logged as an empty string.
            override fun onFailed(throwable: Throwable) {
                hideProgressDialog()
                LOGD(this@ChangePasswordActivity, TAG, throwable.message ?: "")
                showToast(R.string.something_went_wrong)
            }
        }))
    }

    // Checks run in a fixed order and stop at the first failure, which shows a toast and returns
    // false: network, empty password, empty confirmation, length of each, then equality.
    private fun isUserValidation(): Boolean {

        if (!isNetworkAvailable()) {
            showNoNetworkToast()
            return false
        }

        if (TextUtils.isEmpty(editPassword.text)) {
            editPassword.requestFocus()
            showToast(R.string.password_empty)
            return false
        }

        if (TextUtils.isEmpty(editConPassword.text)) {
            editConPassword.requestFocus()
            showToast(R.string.password_empty)
            return false
        }

        // Length must be from 5 to 16 inclusive: "abcd" (4) and a 17-character value fail, while
        // "abcde" (5) passes.
        if (editPassword.text.length > 16 || 5 > editPassword.text.length) {
            editPassword.requestFocus()
            showToast(R.string.password_error)
            return false
        }

        if (editConPassword.text.length > 16 || 5 > editConPassword.text.length) {
            editConPassword.requestFocus()
            showToast(R.string.password_error)
            return false
        }

        // A mismatch leaves focus where it was, unlike the other checks.
        if (!editPassword.text.toString().equals(editConPassword.text.toString())) {
            showToast(R.string.change_password_error)
            return false

        }

        return true
    }

    // Back always just finishes, so the toolbar arrow, the hardware key and a successful update
    // all end the screen the same way.
    override fun onBackPressed() {
        finish()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_change_password
    }


    companion object {
        fun getActivityIntent(context: Context): Intent {
            return Intent(context, ChangePasswordActivity::class.java)
        }
    }
}
