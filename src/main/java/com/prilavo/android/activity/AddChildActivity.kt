/*
 * Runs a screen where a parent enters a child's name and age, picks home and school places on a
 * map, optionally looks up a driver by id, and sends it all to the server through ChildService.
 * Tapping a place field starts PlacePicker, and onActivityResult writes the chosen address into
 * the field and its coordinates into the lateinit fields. Those fields are saved and restored
 * across recreation and read when the request is built. Pressing the add button runs
 * isChildValidate, then callApiToAddChild, which on success posts a sticky ChildRefresh event and
 * closes the screen.
 */
package com.prilavo.android.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import com.demo.kotlin.util.isNetworkAvailable
import com.example.letsnurture.basemasterkotlinproject.api.APIHelper
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2APICallback
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2ApiCallHelper
import com.example.letsnurture.basemasterkotlinproject.base.BaseAppCompatActivity
import com.example.letsnurture.basemasterkotlinproject.util.LOGD
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenneza.android.constant.REQUEST_CODE_HOME_ADDRESS
import com.zenneza.android.constant.REQUEST_CODE_SCHOOL_ADDRESS
import com.zenneza.android.constant.SUCCESS
import com.prilavo.android.R
import com.prilavo.android.api.request.AddChildRequest
import com.prilavo.android.api.request.GetUserDetailsRequest
import com.prilavo.android.api.response.GeneralResponse
import com.prilavo.android.api.response.LoginResponse
import com.prilavo.android.api.service.ChildService
import com.prilavo.android.model.ChildRefresh
import com.prilavo.android.util.UserPreference

import kotlinx.android.synthetic.main.activity_add_child.*

import org.greenrobot.eventbus.EventBus

class AddChildActivity : BaseAppCompatActivity() {

    private val TAG = RegisterActivity::class.java.simpleName
    /**
     * Latitude and longitude are always assigned together, so checking one of them with
     * isInitialized also covers the other.
     */
    lateinit var homeLatitude: String
    lateinit var homeLongitude: String
    lateinit var schoolLatitude: String
    lateinit var schoolLongitude: String

    /**
     * Holds the last driver found by callSearchDriverApi, assigned in setDetailsToDisplay.
     */
    lateinit var driverData: LoginResponse

    override fun getLayoutResId(): Int {
        return R.layout.activity_add_child
    }

    companion object {
        /**
         * Builds a plain explicit intent with no extras, so callers only need a Context to open
         * this screen.
         */
        fun getActivityIntent(context: Context): Intent {
            return Intent(context, AddChildActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolBar()
        initView()
        // The picked places' coordinates come back with their restored address text.
        savedInstanceState?.getStringArray("home")?.let { homeLatitude = it[0]; homeLongitude = it[1] }
        savedInstanceState?.getStringArray("school")?.let { schoolLatitude = it[0]; schoolLongitude = it[1] }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only coordinates that were actually picked are saved; an unset lateinit field would
        // throw if read here.
        if (::homeLatitude.isInitialized) outState.putStringArray("home", arrayOf(homeLatitude, homeLongitude))
        if (::schoolLatitude.isInitialized) outState.putStringArray("school", arrayOf(schoolLatitude, schoolLongitude))
    }

    private fun initView() {
        // Each tap flips the driver search row between shown and hidden.
        textLinkDriver.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (linearSearchDriver.visibility == View.VISIBLE) {
                    linearSearchDriver.visibility = View.GONE
                } else {
                    linearSearchDriver.visibility = View.VISIBLE
                }
            }
        })

        editChildHome.setEnabled(true);
        editChildHome.setClickable(true);
        // Not focusable, so a tap never raises the keyboard and the address can only come from the
        // picker; the request code tells onActivityResult which field to fill.
        editChildHome.setFocusable(false);
        editChildHome.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val builder: PlacePicker.IntentBuilder = PlacePicker.IntentBuilder()
                startActivityForResult(
                        builder.build(this@AddChildActivity),
                        REQUEST_CODE_HOME_ADDRESS)
            }

        })

        editChildSchool.setEnabled(true);
        editChildSchool.setClickable(true);
        editChildSchool.setFocusable(false);
        editChildSchool.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val builder: PlacePicker.IntentBuilder = PlacePicker.IntentBuilder()
                startActivityForResult(builder.build(this@AddChildActivity),
                        REQUEST_CODE_SCHOOL_ADDRESS)
            }

        })

        imageSearchDriver.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideKeyboard()
                // The id is the text between the first and second dash, so "DRAI-42" gives "42",
                // while the bare prefix gives an empty string and shows the error instead.
                if (!TextUtils.isEmpty(editChildDriver.text.toString().split("-")[1])) {
                    callSearchDriverApi()
                } else {
                    editChildDriver.setError(getString(R.string.empty_driver_id))
                }
            }

        })

        buttonAddChild.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideKeyboard()
                if (isChildValidate()) {
                    callApiToAddChild()
                }
            }

        })

        imageRemove.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideKeyboard()
                // Clearing the text makes the watcher below put the "DRAI-" prefix back at once.
                editChildDriver.setText("")
                cardDriverDetails.visibility = View.GONE
            }

        })

        editChildDriver.setText("DRAI-")
        Selection.setSelection(editChildDriver.text, editChildDriver.text.length);
        // Keeps the driver id prefix in place and the cursor after it
        editChildDriver.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // If an edit removes any part of the prefix, the whole field is reset, which also
                // drops any id typed after it. The reset text starts with the prefix, so the
                // nested change does not loop.
                if (!s.toString().startsWith("DRAI-")) {
                    editChildDriver.setText("DRAI-")
                    Selection.setSelection(editChildDriver.getText(), editChildDriver.getText().length)
                }
            }
        })
    }

    private fun callApiToAddChild() {
        val request = AddChildRequest()
        val data = request.Data()
        data.name = editChildFullName.text.toString()
        data.age = editChildAge.text.toString()
        data.homeAddress = editChildHome.text.toString()
        data.schoolAddress = editChildSchool.text.toString()
        // These four coordinates are assigned only in onActivityResult, after a place is picked,
        // and kept across recreation.
        data.homeLatitude = homeLatitude
        data.homeLongitude = homeLongitude
        data.schoolLatitude = schoolLatitude
        data.schoolLongitude = schoolLongitude
        // Because of the enforced prefix the text is rarely empty, so "DRAI-" alone sends an empty
        // driverId rather than none.
        if (editChildDriver.visibility == View.VISIBLE && !TextUtils.isEmpty(editChildDriver.text)) {
            data.driverId = editChildDriver.text.toString().split("-")[1]
        }
        val userData = UserPreference.getInstance(this@AddChildActivity).getUserData()
        // With no stored user, the safe call gives null and toString turns it into the text
        // "null".
        data.userId = userData?.id.toString()
        request.data = data

        val observable = APIHelper.provideService(ChildService::class.java)
                .addChild(
                        null,
                        request
                )
        showProgressDialog()
        // The subscription is handed to setDisposable so its lifetime is managed with the
        // activity's.
        setDisposable(RxJava2ApiCallHelper.call(
                observable,
                object : RxJava2APICallback<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        hideProgressDialog()
                        // The JSON is read as GeneralResponse only for status and message; any
                        // server message is shown as a toast whether or not the status matches
                        // SUCCESS.
                        val generalResponse = Gson().fromJson(response, GeneralResponse::class.java)
                        if (generalResponse.status == SUCCESS) {
                            showToast(generalResponse.message)
                            // A sticky post stays in EventBus, so a screen that registers after
                            // this one finishes still gets the refresh request.
                            EventBus.getDefault().postSticky(ChildRefresh(true))
                            finish()
                        } else {
                            showToast(generalResponse.message)
                        }
                    }

                    override fun onFailed(throwable: Throwable) {
                        hideProgressDialog()
                        // Failures are only logged; besides the dialog being hidden, the user sees
                        // no message.
                        LOGD(this@AddChildActivity, TAG, throwable.message.toString())
                    }
                }
        ))
    }

    private fun isChildValidate(): Boolean {
        // Network is checked first, so no field errors appear while offline.
        if (!isNetworkAvailable()) {
            showNoNetworkToast()
            return false
        } else if (TextUtils.isEmpty(editChildFullName.text.trim()) && TextUtils.isEmpty(editChildAge.text) && TextUtils.isEmpty(
                        editChildHome.text
                ) && TextUtils.isEmpty(editChildSchool.text)
        ) {
            showToast(R.string.enter_all)
            return false
        } else if (TextUtils.isEmpty(editChildFullName.text.trim())) {
            editChildFullName.requestFocus()
            showToast(R.string.enter_fullname)
            return false
        } else if (TextUtils.isEmpty(editChildAge.text.trim())) {
            editChildAge.requestFocus()
            showToast(R.string.enter_age)
            return false
        } else if (TextUtils.isEmpty(editChildHome.text.trim())) {
            editChildHome.requestFocus()
            showToast(R.string.enter_home)
            return false
        } else if (TextUtils.isEmpty(editChildSchool.text.trim())) {
            editChildSchool.requestFocus()
            showToast(R.string.enter_school)
            return false
        }
        return true
    }

    private fun callSearchDriverApi() {
        val request = GetUserDetailsRequest()
        val data = request.Data()
        // Uses the same split as the click handler, which has already rejected an empty id.
        data.userId = editChildDriver.text.toString().split("-")[1]
        request.data = data

        val observable = APIHelper.provideService(ChildService::class.java)
                .getDriverDetails(
                        request
                )
        // A small inline spinner is used here instead of the blocking dialog, so the form stays
        // usable during the lookup.
        progressSearchDriver.visibility = View.VISIBLE
        setDisposable(RxJava2ApiCallHelper.call(
                observable,
                object : RxJava2APICallback<JsonObject>() {
                    override fun onSuccess(response: JsonObject) {
                        progressSearchDriver.visibility = View.GONE
                        val generalResponse = Gson().fromJson(response, GeneralResponse::class.java)
                        if (generalResponse.status == SUCCESS) {
                            // The same JSON is parsed a second time as LoginResponse to read the
                            // driver's data block.
                            val driverDetails =
                                    Gson().fromJson(response, LoginResponse::class.java)
                            setDetailsToDisplay(driverDetails)
                        } else {
                            showToast(generalResponse.message)
                        }
                    }

                    override fun onFailed(throwable: Throwable) {
                        progressSearchDriver.visibility = View.GONE
                        LOGD(this@AddChildActivity, TAG, throwable.message.toString())
                    }
                }
        ))
    }

    private fun setDetailsToDisplay(driverDetails: LoginResponse) {
        driverData = driverDetails
        cardDriverDetails.visibility = View.VISIBLE
        // Name and phone come through safe calls, so a missing data block leaves both views empty.
        textDriverName.text = driverDetails.data?.name
        textDriverPhone.text = driverDetails.data?.phone
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or any other request code leaves the fields and coordinates
        // unchanged.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == REQUEST_CODE_HOME_ADDRESS || requestCode == REQUEST_CODE_SCHOOL_ADDRESS)) {
            val place: Place = PlacePicker.getPlace(this, data)
            if (requestCode == REQUEST_CODE_HOME_ADDRESS) {
                // The field shows name and address joined by a comma, for example "City School,12
                // Main St", and the coordinates are stored as decimal strings.
                editChildHome.setText(place.getName().toString() + "," + place.getAddress())
                homeLatitude = place.latLng.latitude.toString()
                homeLongitude = place.latLng.longitude.toString()
            } else if (requestCode == REQUEST_CODE_SCHOOL_ADDRESS) {
                editChildSchool.setText(place.getName().toString() + "," + place.getAddress())
                schoolLatitude = place.latLng.latitude.toString()
                schoolLongitude = place.latLng.longitude.toString()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the toolbar's up arrow is handled, and it acts like the back button; every item
        // still returns true, marking it as consumed.
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

    /**
     * The toolbar has to be configured before setSupportActionBar so that the up arrow enabled
     * afterwards uses the back icon set here.
     */
    private fun initToolBar() {
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setTitle(R.string.title_add_child)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
