/*
 * Shows a child passed in the launch intent and lets the user edit its name, age, home and school
 * addresses and linked driver, then sends the changes to the server. onCreate reads the child,
 * sets up the toolbar and the form, and the form starts read-only; the toolbar's edit item
 * switches editing on and off through enableView. Addresses come from the place picker through
 * onActivityResult, which fills the address text and the four coordinate fields, and a driver
 * lookup by id fills driverId. The update request bundles the form text, the coordinates and
 * driverId, and on success it posts a sticky ChildRefresh event and returns the form to read-only.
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
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.demo.kotlin.util.isNetworkAvailable
import com.example.letsnurture.basemasterkotlinproject.api.APIHelper
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2APICallback
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2ApiCallHelper
import com.example.letsnurture.basemasterkotlinproject.base.BaseAppCompatActivity
import com.example.letsnurture.basemasterkotlinproject.util.LOGD
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenneza.android.constant.DATA
import com.zenneza.android.constant.REQUEST_CODE_HOME_ADDRESS
import com.zenneza.android.constant.REQUEST_CODE_SCHOOL_ADDRESS
import com.zenneza.android.constant.SUCCESS
import com.prilavo.android.R
import com.prilavo.android.api.request.GetUserDetailsRequest
import com.prilavo.android.api.request.UpdateChildRequest
import com.prilavo.android.api.response.Child
import com.prilavo.android.api.response.GeneralResponse
import com.prilavo.android.api.response.LoginResponse
import com.prilavo.android.api.service.ChildService
import com.prilavo.android.model.ChildRefresh
import com.prilavo.android.util.UserPreference

import kotlinx.android.synthetic.main.activity_add_child.*

import org.greenrobot.eventbus.EventBus

class EditChildActivity : BaseAppCompatActivity() {
    companion object {
        /**
         * The child goes in as an extra under DATA, which onCreate reads back with
         * getSerializableExtra, so both sides must use the same key.
         */
        fun getActivityIntent(context: Context, child: Child): Intent {
            val intent = Intent(context, EditChildActivity::class.java)
            intent.putExtra(DATA, child)
            return intent
        }
    }
    /**
     * Set only by setDetailsToDisplay after a successful driver search.
     */
    lateinit var driverData : LoginResponse
    lateinit var child: Child

    /**
     * Coordinates are kept as strings. initView fills them from the child, picked places replace
     * them, and they go into the update request as they are.
     */
    lateinit var homeLatitude: String
    lateinit var homeLongitude: String
    lateinit var schoolLatitude: String
    lateinit var schoolLongitude: String
    private val TAG = RegisterActivity::class.java.simpleName
    /**
     * An empty string means no linked driver. imageRemove and a failed lookup both set it to
     * empty, and it is null only before initView runs.
     */
    var driverId:String?=null
    /**
     * Kept from onCreateOptionsMenu so enableView can retitle the edit item. While it is null, as
     * during onCreate, the retitle is skipped.
     */
    var menu: Menu?=null
    /**
     * Tracks whether the form is editable. enableView sets it, and the edit menu item passes its
     * negation back in.
     */
    var boolEnable:Boolean=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch without this extra makes the cast fail.
        child = intent.getSerializableExtra(DATA) as Child

        initToolBar()
        // initView must run before the restore below, because it sets the coordinates from the
        // child and the saved ones have to overwrite them.
        initView()
        // Places picked before recreation keep their coordinates, as their address text is restored.
        savedInstanceState?.getStringArray("coordinates")?.let {
            homeLatitude = it[0]; homeLongitude = it[1]; schoolLatitude = it[2]; schoolLongitude = it[3]
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The array order must match the indexes read in onCreate: home latitude, home longitude,
        // school latitude, school longitude.
        outState.putStringArray("coordinates", arrayOf(homeLatitude, homeLongitude, schoolLatitude, schoolLongitude))
    }

    private fun initView() {
        // Shows or hides the driver search row on each tap.
        textLinkDriver.setOnClickListener {
           if(linearSearchDriver.visibility==View.VISIBLE)
               linearSearchDriver.visibility=View.GONE
            else
               linearSearchDriver.visibility=View.VISIBLE
        }

        // The address fields take clicks but not focus, so a tap opens the place picker instead of
        // the keyboard, and their text changes only through onActivityResult.
        editChildHome.setEnabled(true);
        editChildHome.setClickable(true);
        editChildHome.setFocusable(false);
        editChildHome.setOnClickListener {
            // The request code tells onActivityResult which address field the picked place belongs
            // to.
            val intentBuilder = PlacePicker.IntentBuilder()
            startActivityForResult(intentBuilder.build(this), REQUEST_CODE_HOME_ADDRESS)
        }
        editChildSchool.setEnabled(true);
        editChildSchool.setClickable(true);
        editChildSchool.setFocusable(false);
        editChildSchool.setOnClickListener {
            val intentBuilder = PlacePicker.IntentBuilder()
            startActivityForResult(intentBuilder.build(this), REQUEST_CODE_SCHOOL_ADDRESS)
        }
        imageSearchDriver.setOnClickListener {
            hideKeyboard()
            // Takes the text after the first dash. For example, "DRAI-42" gives "42", while a bare
            // "DRAI-" gives "" and shows the error instead of searching.
            if (!TextUtils.isEmpty(editChildDriver.getText().toString().split("-")[1])) {
                callSearchDriverApi()
            }else{
                editChildDriver.setError(getString(R.string.empty_driver_id))
            }
        }

        buttonAddChild.setOnClickListener {
            hideKeyboard()
            if (isChildValidate()) {
                callApiToUpdateChild()
            }
        }

        imageRemove.setOnClickListener {
            hideKeyboard()
            // The next update then sends an empty driver id. Setting the field to "" makes the
            // watcher put the prefix back.
            driverId = ""
            editChildDriver.setText("")
            cardDriverDetails.visibility=View.GONE

        }

        // The prefix is written before the watcher is attached, so this write does not trigger it,
        // and the cursor is moved to the end.
        editChildDriver.setText("DRAI-")
        Selection.setSelection(editChildDriver.text, editChildDriver.text.length);
        // Keep the "DRAI-" prefix in front of the driver id at all times
        editChildDriver.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit that breaks the prefix replaces the whole text with "DRAI-", which also
                // drops the typed digits. For example, deleting the dash in "DRAI-42" leaves
                // "DRAI-". The reset re-enters this method, but the new text passes the check, so
                // it stops there.
                if (!s.toString().startsWith("DRAI-")) {
                    editChildDriver.setText("DRAI-");
                    Selection.setSelection(editChildDriver.text, editChildDriver.text.length);

                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        editChildFullName.setText(child.name)
        editChildAge.setText(child.age.toString())
        editChildHome.setText(child.homeAddress)
        editChildSchool.setText(child.schoolAddress)
        driverId = child.driverDetail?.id?.toString() ?: ""
        // The card is shown here and hidden again below when the child has no driver.
        cardDriverDetails.visibility=View.VISIBLE
        textDriverName.setText(child.driverDetail?.name)
        textDriverPhone.setText(child.driverDetail?.phone)
        homeLatitude=child.homeLatitude.toString()
        homeLongitude=child.homeLongitude.toString()
        schoolLatitude=child.schoolLatitude.toString()
        schoolLongitude=child.schoolLongitude.toString()


        if(child.driverDetail==null){
            cardDriverDetails.visibility=View.GONE

        }
        // The layout is shared with adding a child, so the button is relabeled for updating.
        buttonAddChild.text=getString(R.string.udpate)
        // The screen opens read-only until the edit menu item is chosen.
        enableView(false)

    }

    /**
     * Enables or disables the four inputs and switches the update button, driver link and remove
     * icon with them. textDelete stays hidden in both states.
     */
    private fun enableView(boolean:Boolean) {
        editChildFullName.isEnabled=boolean
        editChildAge.isEnabled=boolean
        editChildHome.isEnabled=boolean
        editChildSchool.isEnabled=boolean
        val item  = menu?.findItem(R.id.action_edit)
       if(boolean) {
           boolEnable=true
           buttonAddChild.visibility=View.VISIBLE
           textLinkDriver.visibility=View.VISIBLE
           textDelete.visibility=View.GONE
           imageRemove.visibility=View.VISIBLE

           item?.title="Cancel"
       }else{
           boolEnable=false
           buttonAddChild.visibility=View.GONE
           textLinkDriver.visibility=View.GONE
           textDelete.visibility=View.GONE
           imageRemove.visibility=View.GONE
           item?.title="Edit"


       }

    }

    /**
     * Sends the form text, the current coordinates and driverId for this child's id, together with
     * the id of the stored user.
     */
    private fun callApiToUpdateChild() {
        val request = UpdateChildRequest()
        val data = request.Data()
        data.childId = child.childId.toString()
        data.name = editChildFullName.text.toString()
        data.age = editChildAge.text.toString()
        data.homeAddress = editChildHome.text.toString()
        data.schoolAddress = editChildSchool.text.toString()
        data.homeLatitude = homeLatitude
        data.homeLongitude = homeLongitude
        data.schoolLatitude = schoolLatitude
        data.schoolLongitude = schoolLongitude
        data.driverId = driverId
        data.userId = UserPreference.getInstance(this).getUserData()?.id.toString()
        request.data = data

        val subscribe = APIHelper.provideService(ChildService::class.java).updateChild(null,request)
        // The progress dialog stays up until one of the two callbacks hides it.
        showProgressDialog()
        setDisposable(RxJava2ApiCallHelper.call(subscribe, object : RxJava2APICallback<JsonObject>() {
            override fun onSuccess(t: JsonObject) {
                hideProgressDialog()
                val generalResponse = Gson().fromJson(t, GeneralResponse::class.java)
                // On success, the sticky event lets screens that register later still receive the
                // refresh, and the form goes back to read-only. Otherwise only the server message
                // is shown, and the form stays editable.
                if (generalResponse.status == SUCCESS) {
                    EventBus.getDefault().postSticky(ChildRefresh(true))
                    showToast(generalResponse.message)
                    enableView(false)
                }else{
                    showToast(generalResponse.message)
                }

            }

            // A failed call is only logged, and the form keeps its edits.
            override fun onFailed(e: Throwable) {
                hideProgressDialog()
                LOGD(this@EditChildActivity, TAG, e.message.toString())
            }
        }))
    }


    private fun isChildValidate(): Boolean {
        if (!isNetworkAvailable()) {
            showNoNetworkToast()
            return false
        }

        // The enter_all message appears only when all four fields are empty. Otherwise the checks
        // below run in order (name, age, home, school) and focus the first empty field.
        if (TextUtils.isEmpty(editChildFullName.text.trim())
                && TextUtils.isEmpty(editChildAge.text)
                && TextUtils.isEmpty(editChildHome.text)
                && TextUtils.isEmpty(editChildSchool.text)) {
            showToast(R.string.enter_all)
            return false
        }

        if (TextUtils.isEmpty(editChildFullName.text.trim())) {
            editChildFullName.requestFocus()
            showToast(R.string.enter_fullname)
            return false
        }

        if (TextUtils.isEmpty(editChildAge.text.trim())) {
            editChildAge.requestFocus()
            showToast(R.string.enter_age)
            return false
        }

        if (TextUtils.isEmpty(editChildHome.text.trim())) {
            editChildHome.requestFocus()
            showToast(R.string.enter_home)
            return false
        }

        if (TextUtils.isEmpty(editChildSchool.text.trim())) {
            editChildSchool.requestFocus()
            showToast(R.string.enter_school)
            return false
        }
        return true
    }


    private fun callSearchDriverApi() {
        val request = GetUserDetailsRequest()
        val data = request.Data()
        // Uses the same split as the click check, so only the part after "DRAI-" is sent.
        data.userId = editChildDriver.getText().toString().split("-")[1]
        request.data = data
        val subscribe = APIHelper.provideService(ChildService::class.java).getDriverDetails(request)
        progressSearchDriver.visibility=View.VISIBLE

        setDisposable(RxJava2ApiCallHelper.call(subscribe, object : RxJava2APICallback<JsonObject>() {
            override fun onSuccess(t: JsonObject) {
                progressSearchDriver.visibility=View.GONE
                // The same JSON is parsed twice, first for status and message, then as
                // LoginResponse for the driver data.
                val generalResponse = Gson().fromJson(t, GeneralResponse::class.java)
                if (generalResponse.status == SUCCESS) {
                    val loginResponse = Gson().fromJson(t, LoginResponse::class.java)
                    setDetailsToDisplay(loginResponse)
                }else{
                    // A failed lookup unlinks any previous driver.
                    driverId = ""
                    cardDriverDetails.visibility=View.GONE
                    showToast(generalResponse.message)
                }

            }

            // The previous driver link is left unchanged on a network failure.
            override fun onFailed(e: Throwable) {
                progressSearchDriver.visibility=View.GONE
                LOGD(this@EditChildActivity, TAG, e.message.toString())
            }
        }))
    }

    private fun setDetailsToDisplay(loginResponse: LoginResponse) {
        driverData = loginResponse
        // Replaces any earlier driver link with the found driver, which takes effect on the next
        // update.
        driverId = loginResponse.data?.id.toString()
        cardDriverDetails.visibility=View.VISIBLE
        textDriverName.setText(loginResponse.data?.name)
        textDriverPhone.setText(loginResponse.data?.phone)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the address text and coordinates unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_HOME_ADDRESS || requestCode == REQUEST_CODE_SCHOOL_ADDRESS) {
                    val place = PlacePicker.getPlace(this, data)
                if (requestCode == REQUEST_CODE_HOME_ADDRESS) {
                    // The field shows "name,address", and the coordinates are taken from the
                    // place's latLng.
                    editChildHome.setText(place.name.toString() + "," + place.address.toString())
                     homeLatitude = place.latLng.latitude.toString()
                     homeLongitude = place.latLng.longitude.toString()

                } else if (requestCode == REQUEST_CODE_SCHOOL_ADDRESS) {
                    editChildSchool.setText(place.name.toString() + "," + place.address.toString())
                     schoolLatitude = place.latLng.latitude.toString()
                     schoolLongitude = place.latLng.longitude.toString()

                }
            }
        }
    }

    /**
     * The same layout as adding a child, which is why initView relabels the button.
     */
    override fun getLayoutResId() = R.layout.activity_add_child

    private fun initToolBar() {
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setTitle(R.string.title_child_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater?.inflate(R.menu.dashboard, menu)
        // Stored so enableView can later change the edit item's title.
        this.menu=menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {

            android.R.id.home ->  onBackPressed()
            // Each tap toggles between read-only and editing.
            R.id.action_edit ->  enableView(!boolEnable)

        }



        // Returns true for every item, including unhandled ones.
        return true
    }

}
