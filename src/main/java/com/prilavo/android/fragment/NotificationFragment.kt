/*
 * Shows the user's notification list in a RecyclerView, loading it from the server as soon as the
 * view exists. onViewCreated calls initView, which calls callNotificationAPI. That method checks
 * connectivity, builds a request holding the stored user id, shows a progress dialog and hands the
 * result of RxJava2ApiCallHelper.call to setDisposable. On success the raw JsonObject is parsed
 * with Gson into NotificationResponse, and the list is either bound to an adapter or hidden. On
 * failure a generic error toast appears, and both paths hide the progress dialog.
 */
package com.prilavo.android.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.demo.kotlin.util.isNetworkAvailable
import com.example.letsnurture.basemasterkotlinproject.api.APIHelper
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2APICallback
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2ApiCallHelper
import com.example.letsnurture.basemasterkotlinproject.api.service.UserService
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prilavo.android.R
import com.prilavo.android.adapter.NotificationAdapter
import com.prilavo.android.api.request.GetUserDetailsRequest
import com.prilavo.android.api.response.NotificationResponse
import com.prilavo.android.base.BaseFragment
import com.prilavo.android.util.UserPreference
import kotlinx.android.synthetic.main.fragment_notification.*

class NotificationFragment : BaseFragment() {

    companion object {
        fun newInstance(): NotificationFragment = NotificationFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        callNotificationAPI()
    }

    private fun callNotificationAPI() {
        // Without a network this returns before the progress dialog is shown, so there is nothing
        // to hide and the RecyclerView keeps its current visibility.
        if (!isNetworkAvailable()) {
            showNoNetworkToast()
            return
        }
        mRecyclerView.visibility = View.VISIBLE
        val request = GetUserDetailsRequest()
        val data = request.Data()
        // If no user data is stored, userData?.id is null and toString() turns it into the string
        // "null", which is what the request then carries as the id.
        data.setUserId(UserPreference.getInstance(mBaseAppCompatActivity).userData?.id.toString())
        request.setData(data)

        // The service comes from APIHelper, and the progress dialog is shown only after the
        // observable exists.
        val observable = APIHelper.provideService(UserService::class.java).notificationList(request)
        showProgressDialog()
        setDisposable(RxJava2ApiCallHelper.call(observable, object : RxJava2APICallback<JsonObject>() {
            override fun onSuccess(response: JsonObject) {
                hideProgressDialog()
                // A new Gson instance parses each response, and data may come back null, which the
                // elvis check below treats as size 0.
                val mResponse = Gson().fromJson(response, NotificationResponse::class.java)
                // An empty or missing list hides the RecyclerView rather than showing an empty adapter.
                if ((mResponse.data?.size ?: 0) > 0) {
                    mRecyclerView.visibility = View.VISIBLE
                    val notificationList = mResponse.data
                    // A fresh vertical, non-reversed layout manager and a new adapter are set on
                    // every successful response.
                    mRecyclerView.layoutManager = LinearLayoutManager(mBaseAppCompatActivity, LinearLayoutManager.VERTICAL, false)
                    val notificationAdapter = NotificationAdapter(mBaseAppCompatActivity, notificationList)
                    mRecyclerView.adapter = notificationAdapter

                }else{
                    mRecyclerView.visibility = View.GONE

                }
            }

            // A failure leaves the RecyclerView visible, as it was set before the call, and shows
            // only a generic message.
            override fun onFailed(throwable: Throwable) {
                hideProgressDialog()
                showToast(R.string.something_went_wrong)
            }

        }))
    }



    override fun onDestroy() {
        super.onDestroy()
    }

    // This layout supplies mRecyclerView through the synthetic import.
    override fun getLayoutResource(): Int = R.layout.fragment_notification

}
