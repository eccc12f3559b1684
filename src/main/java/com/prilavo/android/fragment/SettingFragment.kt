/*
 * Settings screen with four clickable rows: change password, privacy policy, terms and logout.
 * initView registers the fragment itself as the click listener for all four, and onClick routes
 * each tap by view id. Change password opens an activity, the two legal rows open fixed web pages
 * through an ACTION_VIEW intent, and logout first goes through a confirmation dialog. Only the
 * dialog's positive button reaches callLogoutAPI, which sends the stored user id to the server. On
 * a SUCCESS status it clears the stored user details, starts the login screen and finishes the
 * host activity.
 */
package com.prilavo.android.fragment

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View

import com.demo.kotlin.util.isNetworkAvailable
import com.example.letsnurture.basemasterkotlinproject.api.APIHelper
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2APICallback
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2ApiCallHelper
import com.example.letsnurture.basemasterkotlinproject.api.service.UserService
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenneza.android.constant.SUCCESS
import com.prilavo.android.R
import com.prilavo.android.activity.ChangePasswordActivity
import com.prilavo.android.activity.LoginActivity
import com.prilavo.android.api.request.LogoutRequest
import com.prilavo.android.api.response.GeneralResponse
import com.prilavo.android.base.BaseFragment
import com.prilavo.android.util.UserPreference
import kotlinx.android.synthetic.main.fragment_setting.*

class SettingFragment : BaseFragment(), View.OnClickListener {

    companion object {
        fun newInstance(): SettingFragment = SettingFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // All four rows share this one listener, so adding a row needs both a registration here
        // and a matching branch in onClick.
        textChangePassword.setOnClickListener(this)
        textPrivacy.setOnClickListener(this)
        textTerms.setOnClickListener(this)
        textLogout.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Only the two web branches assign browserIntent, and any id not matched in the when does
        // nothing.
        var browserIntent: Intent
        when (v.id) {
            R.id.textChangePassword -> {
                startActivity(ChangePasswordActivity.getActivityIntent(mBaseAppCompatActivity))
            }
            R.id.textPrivacy -> {
                // ACTION_VIEW with an https Uri lets the system pick an app that can open it, and
                // startActivity throws ActivityNotFoundException if no such app exists.
                browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company-site.example/privacy-policy.html"))
                startActivity(browserIntent)
            }
            R.id.textTerms -> {
                browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company-site.example/terms-and-conditions.html"))
                startActivity(browserIntent)
            }
            R.id.textLogout -> {
                showLogout()
            }
        }
    }


    // The connectivity check runs first, so with no network neither the dialog nor the request
    // happens.
    private fun callLogoutAPI() {
        if (!isNetworkAvailable()) {
            showNoNetworkToast()
            return
        }
        // The progress dialog is shown before the request is built, so every later path must hide
        // it, and both callbacks below do.
        showProgressDialog()
        val request = LogoutRequest()
        val data = request.Data()
        // A missing user record makes this id the string "null", because toString() is called on a
        // nullable value.
        data.setUserId(UserPreference.getInstance(mBaseAppCompatActivity).userData?.id.toString())
        request.setData(data)

        val observable = APIHelper.provideService(UserService::class.java).userLogout(request)
        setDisposable(RxJava2ApiCallHelper.call(observable, object : RxJava2APICallback<JsonObject>() {
            override fun onSuccess(response: JsonObject) {
                // The response is parsed before the dialog is hidden, and the server message is
                // toasted whatever the status is.
                val mResponse = Gson().fromJson(response, GeneralResponse::class.java)
                hideProgressDialog()
                showToast(mResponse.getMessage())
                // Only status SUCCESS ends the session. Any other status just shows the server
                // message, and the user stays logged in.
                if (mResponse.getStatus() == SUCCESS) {
                    UserPreference.getInstance(mBaseAppCompatActivity).clearUserDetails()
                    // The login screen is started before finish(), so the host activity is removed
                    // and Back does not return to the logged-in screens.
                    startActivity(LoginActivity.getActivityIntent(mBaseAppCompatActivity))
                    mBaseAppCompatActivity.finish()
                }
            }

            // On a network or parsing failure the stored user details stay untouched, so the user
            // remains logged in.
            override fun onFailed(throwable: Throwable) {
                hideProgressDialog()
                showToast(R.string.something_went_wrong)
            }

        }))
    }


    private fun showLogout() {
        // The dialog is built with create() and then configured through setButton, which is why
        // each button's listener must cancel the dialog itself.
        val alertDialog = AlertDialog.Builder(mBaseAppCompatActivity).create()
        alertDialog.setTitle(R.string.app_name)
        alertDialog.setMessage("Are you sure want to quit?")
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Logout",
                DialogInterface.OnClickListener { dialog, which ->
                    alertDialog.cancel()
                    // The dialog is dismissed before the request starts, so the progress dialog is
                    // not shown on top of it.
                    callLogoutAPI()
                })

        // The negative button only dismisses the dialog and changes no state.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",

                DialogInterface.OnClickListener { dialog, which ->
                    alertDialog.cancel()
                }
        )

        alertDialog.show()

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // This layout supplies textChangePassword, textPrivacy, textTerms and textLogout through the
    // synthetic import.
    override fun getLayoutResource(): Int = R.layout.fragment_setting

}
