/*
 * Registers a parent account from a name, mobile number, email and password, then returns to the
 * login screen. onCreate sets up the toolbar and puts the "91-" prefix in the mobile field, with a
 * watcher that restores it. It also asks for a push token, which is written to UserPreference when
 * it arrives. A register click runs isUserValidation; when that passes, callRegisterAPI reads the
 * stored token, splits the mobile text at "-" into code and number, and posts the request. Toolbar
 * up, the already-have-account link, system back and a SUCCESS reply all go through onBackPressed,
 * which starts a new LoginActivity and finishes this one.
 */
package com.prilavo.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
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
import com.zenneza.android.constant.DEVICE_TYPE
import com.zenneza.android.constant.SUCCESS
import com.zenneza.android.constant.USER_TYPE_PARENT
import com.prilavo.android.R
import com.prilavo.android.api.request.RegisterUserRequest
import com.prilavo.android.api.response.GeneralResponse
import com.prilavo.android.fcm.FirebaseUtils
import com.prilavo.android.util.UserPreference
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseAppCompatActivity(), View.OnClickListener {

    // Log tag for the failure branch of the register call.
    private val TAG:String = RegisterActivity::class.java.simpleName

    companion object {
        fun getActivityIntent(context: Context): Intent {
            return Intent(context, RegisterActivity::class.java)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_register
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setTitle(R.string.title_activity_register)
        setSupportActionBar(toolbar)
        // The up arrow's click arrives in onOptionsItemSelected as android.R.id.home.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        editMobile.setText("91-")
        // Puts the cursor after the prefix, so typing adds to the number.
        Selection.setSelection(editMobile.text, editMobile.text.length)
        // Keeps the country code prefix in front of the mobile number
        editMobile.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit that breaks the prefix resets the whole field to "91-" and drops the
                // digits after it. Setting the text here fires the watcher again, but the new text
                // starts with the prefix, so it stops there.
                if (!s.toString().startsWith("91-")) {
                    editMobile.setText("91-");
                    Selection.setSelection(editMobile.text, editMobile.text.length);
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // The token is requested when the screen opens; callRegisterAPI does not wait for it and
        // reads whatever is stored at click time.
        FirebaseUtils.generatedToken(object : FirebaseUtils.OnTokenRegeneratedListener{
            override fun onTokenRegenerated(token: String) {
                UserPreference.getInstance(this@RegisterActivity).deviceToken = token
            }

        })

        intializeComponents()
    }

    private fun intializeComponents() {
        buttonRegister.setOnClickListener(this)
        textAlreadyAccount.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonRegister -> {
                hideKeyboard()
                if (isUserValidation()) {
                    callRegisterAPI()
                }
            }
            R.id.textAlreadyAccount -> {
                hideKeyboard()
                // This goes to login through the overridden onBackPressed, not a plain pop.
                onBackPressed()
            }
        }
    }

    // item may be null, hence the safe call; true is returned for every item, so the event is
    // always consumed.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    private fun callRegisterAPI() {
        val request = RegisterUserRequest()
        val data = request.Data()
        data.name = editFullName.text.toString()
        data.email = editEmail.text.trim().toString()
        data.password = editPassword.text.toString()
        data.deviceToken = UserPreference.getInstance(this@RegisterActivity).deviceToken
        data.deviceType = DEVICE_TYPE
        data.usertype = USER_TYPE_PARENT
        // For example "91-9876543210".split("-") gives ["91", "9876543210"], so phoneCode is "91"
        // and phone is "9876543210".
        data.phoneCode = editMobile.text.toString().split("-")[0]
        data.phone = editMobile.text.toString().split("-")[1]

        request.setData(data)

        val observable = APIHelper.provideService(UserService::class.java).registerUser(request)
        showProgressDialog()
        setDisposable(RxJava2ApiCallHelper.call(observable, object : RxJava2APICallback<JsonObject>() {
            override fun onSuccess(jsonObject: JsonObject) {
                hideProgressDialog()
                // Only status and message are read from the reply; a successful registration does
                // not log the user in.
                val generalResponse = Gson().fromJson(jsonObject, GeneralResponse::class.java)
                showToast(generalResponse.message)
                if (generalResponse.status == SUCCESS) {
                    onBackPressed()
                }
            }

            override fun onFailed(throwable: Throwable) {
                hideProgressDialog()
                // A throwable with no message is logged as an empty string.
                LOGD(this@RegisterActivity, TAG, throwable.message ?: "")
                showToast(R.string.something_went_wrong)
            }
        }))
    }

    private fun openAfterLogin() {
        startActivity(DashboardActivity.getActivityIntent(mBaseAppCompatActivity))
        finish()
    }

    // Instead of popping the stack, this starts a fresh LoginActivity and finishes. Login finished
    // itself when it opened this screen, so a plain back would not return to it.
    override fun onBackPressed() {
        startActivity(LoginActivity.getActivityIntent(mBaseAppCompatActivity))
        finish()
    }

    // Checks run in order and stop at the first failure, each focusing the field at fault and
    // showing one toast; network is checked first.
    private fun isUserValidation(): Boolean {
        if (isNetworkAvailable().not()) {
            showNoNetworkToast()
            return false
        } else if (TextUtils.isEmpty(editFullName.text.trim()) && TextUtils.isEmpty(editMobile.text)
                && TextUtils.isEmpty(editEmail.text) && TextUtils.isEmpty(editPassword.text)) {
            showToast(R.string.enter_all)
            return false
        } else if (TextUtils.isEmpty(editFullName.text.trim())) {
            editFullName.requestFocus()
            showToast(R.string.enter_fullname)
            return false
        } else if (TextUtils.isEmpty(editMobile.text.trim().split("-")[1])) {
            editMobile.requestFocus()
            showToast(R.string.enter_mobile_number)
            return false
        }else if( editMobile.text.trim().split("-")[1].length !=10) {
            editMobile.requestFocus()
            showToast(R.string.enter_valid_mobile_number)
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
