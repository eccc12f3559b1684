/*
 * Lists the signed-in user's children, which it fetches from the server, and has a button that
 * opens AddChildActivity. The list loads once when the view is created. It loads again each time a
 * sticky ChildRefresh event is received. The fragment registers with EventBus in onStart and
 * unregisters only in onDestroy, so it keeps receiving refresh events while stopped. Each load
 * builds a new adapter.
 */
package com.prilavo.android.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import com.demo.kotlin.util.isNetworkAvailable
import com.example.letsnurture.basemasterkotlinproject.api.APIHelper
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2APICallback
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2ApiCallHelper
import com.example.letsnurture.basemasterkotlinproject.api.service.UserService
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prilavo.android.R
import com.prilavo.android.activity.AddChildActivity
import com.prilavo.android.adapter.ChildAdapter
import com.prilavo.android.api.request.GetUserDetailsRequest
import com.prilavo.android.api.response.ChildResponse
import com.prilavo.android.base.BaseFragment
import com.prilavo.android.model.ChildRefresh
import com.prilavo.android.util.UserPreference
import kotlinx.android.synthetic.main.fragment_my_child.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChildFragment : BaseFragment() {
    companion object {

        fun newInstance(): ChildFragment {
            return ChildFragment()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the fragment becomes visible again, but unregistering happens
        // only in onDestroy. EventBus throws if a subscriber registers twice, so this check is
        // required.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
    /**
     * Because the event is sticky, one posted before this fragment registers is delivered as soon
     * as it registers. Removing it stops every later registration from reloading again. MAIN mode
     * lets the handler update views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefresh(childRefresh: ChildRefresh) {
        EventBus.getDefault().removeStickyEvent(childRefresh)
        Log.e("onRefresh","ChildRefresh")
        callChildAPI()
    }
    private fun initView() {
        fabAddChild.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View) {
                startActivity(AddChildActivity.getActivityIntent(mBaseAppCompatActivity))
            }
        })
        callChildAPI()
    }
    private fun callChildAPI() {
        // With no connection, nothing changes and the list keeps what it last showed.
        if (!isNetworkAvailable()) {
            showNoNetworkToast()
        } else {
            mRecyclerView.visibility = View.VISIBLE
            val getUserDetailsRequest = GetUserDetailsRequest()
            val data = getUserDetailsRequest.Data()
            val userData = UserPreference.getInstance(mBaseAppCompatActivity).getUserData()
            // If no user data is stored, the ?. call yields null, and toString() turns that into
            // the text "null", which is sent as the user id.
            data.setUserId(userData?.getId().toString())
            getUserDetailsRequest.setData(data)
            val childListService = APIHelper.provideService(UserService::class.java)
            val mApiObservable = childListService.childList(getUserDetailsRequest)
            showProgressDialog()
            // The Rx subscription is handed to setDisposable. Each callback must hide the progress
            // dialog that was opened above.
            setDisposable(RxJava2ApiCallHelper.call(mApiObservable, object : RxJava2APICallback<JsonObject>() {
                override fun onSuccess(body: JsonObject) {
                    hideProgressDialog()
                    val response = Gson().fromJson(body,ChildResponse::class.java)
                    // getData() must be non-null here or the !! throws. An empty list hides the
                    // RecyclerView instead of attaching an empty adapter.
                    if (response.getData()!!.size>0){
                        mRecyclerView.visibility = View.VISIBLE
                        val childList = response.getData()

                        // The layout manager and the adapter are recreated on every successful
                        // load, which replaces whatever the list showed before.
                        mRecyclerView.layoutManager = LinearLayoutManager(mBaseAppCompatActivity, LinearLayoutManager.VERTICAL, false)
                        val mAdapter = ChildAdapter(mBaseAppCompatActivity,childList)
                        mRecyclerView.adapter = mAdapter
                    }else{
                        mRecyclerView.visibility = View.GONE
                    }

                }

                // On failure, the generic error toast appears and the existing list stays as it
                // was.
                override fun onFailed(throwable: Throwable) {
                    hideProgressDialog()
                    showToast(R.string.something_went_wrong)
                }
            }))
        }
    }
    override fun getLayoutResource(): Int {
        return R.layout.fragment_my_child
    }
}
