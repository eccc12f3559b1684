/*
 * Shows where a child's driver is on a map, along with the child's home and school markers and the
 * device's own GPS position. onCreate reads the Child from the intent and fills the toolbar and
 * driver fields. When the map is ready and location permission is held, onPermissionGranted starts
 * GPS updates and makes the first track call. Each successful response redraws the driver marker,
 * and while the trip status equals TRIP_START, the handler schedules the next poll. onDestroy
 * cancels any pending poll and the GPS listener. mGoogleMap must be assigned before the track and
 * location callbacks touch it.
 */
package com.prilavo.android.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.MenuItem
import android.view.View

import com.demo.kotlin.util.isNetworkAvailable
import com.example.letsnurture.basemasterkotlinproject.api.APIHelper
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2APICallback
import com.example.letsnurture.basemasterkotlinproject.api.RxJava2ApiCallHelper
import com.example.letsnurture.basemasterkotlinproject.api.service.UserService
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenneza.android.constant.DATA
import com.zenneza.android.constant.LOCATION_UPDATE_INTERVAL
import com.zenneza.android.constant.SUCCESS
import com.zenneza.android.constant.TRIP_START
import com.zenneza.android.constant.ZOOM_LEVEL
import com.prilavo.android.R
import com.prilavo.android.api.request.GetDriverDetailsRequest
import com.prilavo.android.api.response.Child
import com.prilavo.android.api.response.DriverLocationResponse
import com.prilavo.android.api.response.GeneralResponse
import com.prilavo.android.base.BaseAppCompatMapActivity
import com.prilavo.android.util.UserPreference
import kotlinx.android.synthetic.main.activity_track_child.*

class TrackChildActivity : BaseAppCompatMapActivity(), View.OnClickListener, LocationSource.OnLocationChangedListener {

    private val TAG: String = TrackChildActivity::class.java.simpleName
    // This is a lateinit property assigned only in the map-ready callback, so any read before that
    // throws UninitializedPropertyAccessException.
    private lateinit var mGoogleMap: GoogleMap
    lateinit var child: Child
    lateinit var handler: Handler
    lateinit var marker: Marker
    // The first driver fix zooms to ZOOM_LEVEL, and later fixes keep whatever zoom the user has
    // set.
    var isFirstDriverUpdate: Boolean = true
    // One listener instance is kept so that requestLocationUpdates and removeUpdates receive the
    // same object, because removal only matches that instance.
    private val locationListener = LocationListener { onLocationChanged(it) }

    companion object {
        /**
         * onCreate reads this extra with getSerializableExtra and casts it, so the Child passed
         * here must come back as a Serializable.
         */
        fun getActivityIntent(context: Context, child: Child): Intent {
            val intent = Intent(context, TrackChildActivity::class.java)
            intent.putExtra(DATA, child)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing, casting null to the non-null Child type throws.
        child = intent.getSerializableExtra(DATA) as Child
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.title = child.name
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // This call must come after child is set, because it reads the driver details.
        intializeComponents()
    }

    private fun intializeComponents() {
        btnCameraPermission.setOnClickListener(View.OnClickListener {
            requestLocationPermission()
        })
        tvCancel.setOnClickListener(View.OnClickListener {
            llPermission.visibility = View.GONE
        })
        textDriverName.text = child.driverDetail?.name
        textDriverPhone.text = child.driverDetail?.phone

        // The no-argument Handler binds to the looper of the thread creating it, the main thread
        // here, so polls run on the UI thread.
        handler = Handler()
        imageDriverCall.setOnClickListener(this)
    }

    override fun setUpGoogleMap(mapView: MapView) {
        mapView.getMapAsync(OnMapReadyCallback {
            mGoogleMap = it
            mGoogleMap.uiSettings.isZoomControlsEnabled = true
            mGoogleMap.uiSettings.isZoomGesturesEnabled = true
            mGoogleMap.uiSettings.isMapToolbarEnabled = false


            // Without permission, only the panel is shown, and tapping btnCameraPermission calls
            // requestLocationPermission.
            if (!hasLocationPermission()) {
                llPermission.visibility = View.VISIBLE
            } else {
                onPermissionGranted()
            }

        })
    }

    // With a minimum time of 0 and a distance of 0, the listener is called for every GPS fix.
    @SuppressLint("MissingPermission")
    override fun onPermissionGranted() {
        llPermission.visibility = View.GONE
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener)
        // The first call shows a progress dialog, while later polls from runnableCode run
        // silently.
        callTrackAPI(true)
    }

    // The !! throws if the child has no school coordinates. An anchor of 0.5, 0.5 centres the icon
    // on the point.
    private fun addSchoolAddress() {
        val schoolLongitude = child.schoolLongitude!!.toDouble()
        val schoolLatitude = child.schoolLatitude!!.toDouble()
        val mLatLngSchool = LatLng(schoolLatitude, schoolLongitude)
        val markerSchoolOptions = MarkerOptions()
                .position(mLatLngSchool)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_school))
                .anchor(0.5f, 0.5f)

        mGoogleMap.addMarker(markerSchoolOptions.title(child.schoolAddress))
    }

    // This works like addSchoolAddress, but uses the home coordinates and icon, and it throws when
    // they are null.
    private fun addHomeAddress() {
        val homeLongitude = child.homeLongitude!!.toDouble()
        val homeLatitude = child.homeLatitude!!.toDouble()
        val mLatLngHome = LatLng(homeLatitude, homeLongitude)
        val markerOptionsHome = MarkerOptions()
                .position(mLatLngHome)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_home))
                .anchor(0.5f, 0.5f)

        mGoogleMap.addMarker(markerOptionsHome.title(child.homeAddress))
    }

    // Polls the driver location again while the trip is running
    private val runnableCode = Runnable {
        callTrackAPI(false)
    }

    fun getRunnableCode(): Runnable {
        return runnableCode
    }

    // When there is no network, this returns before scheduling anything, so a running poll chain
    // stops there.
    private fun callTrackAPI(showProgress: Boolean) {
        if (!isNetworkAvailable()) {
            showNoNetworkToast()
            return
        }

        if (showProgress)
            showProgressDialog()

        var getDriverDetailsRequest = GetDriverDetailsRequest()
        val data = getDriverDetailsRequest.Data()
        // When driverDetail is null, the safe call yields null and toString turns it into the text
        // "null".
        data.driver_id = child.driverDetail?.id.toString()
        getDriverDetailsRequest.data = data

        val service: UserService = APIHelper.provideService(UserService::class.java)
        val call = service.getChildLocation(getDriverDetailsRequest)

        val disposable = RxJava2ApiCallHelper.call(call,
                object : RxJava2APICallback<JsonObject>() {

                    // The JSON is parsed twice, first as GeneralResponse to read the status and
                    // then as DriverLocationResponse for the location. A non-success status draws
                    // nothing and schedules no further poll.
                    override fun onSuccess(jsonObject: JsonObject) {
                        hideProgressDialog()
                        val generalResponse: GeneralResponse = Gson().fromJson<GeneralResponse>(jsonObject, GeneralResponse::class.java)
                        if (generalResponse.status == SUCCESS) {
                            val response = Gson().fromJson<DriverLocationResponse>(jsonObject, DriverLocationResponse::class.java)
                            // Only a started trip reschedules, so any other status draws the
                            // marker once and ends polling.
                            if (response.data.trip_status == TRIP_START) {
                                handler.postDelayed(getRunnableCode(), LOCATION_UPDATE_INTERVAL)
                            }
                            updateDriverMarker(response)

                        }
                    }

                    // A failure schedules no retry, so polling stops until the activity is opened
                    // again.
                    override fun onFailed(throwable: Throwable) {
                        (throwable as java.lang.Throwable).printStackTrace()
                        hideProgressDialog()
                        showToast(R.string.something_went_wrong)
                    }
                })

        setDisposable(disposable)
    }

    // clear() removes every marker, including device markers from onLocationChanged and earlier
    // home and school markers, which is why home and school are re-added after the driver. For
    // example, if the user zoomed to 12, the next update recentres on the driver at zoom 12.
    private fun updateDriverMarker(response: DriverLocationResponse) {
        mGoogleMap.clear()
        val driverLongitude = response.data.longitude.toDouble()
        val driverLatitude = response.data.latitude.toDouble()
        val mLatLngDriver = LatLng(driverLatitude, driverLongitude)
        val markerDriverOptions = MarkerOptions().position(mLatLngDriver)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_driver))
                .anchor(0.5f, 0.5f)
        mGoogleMap.addMarker(markerDriverOptions.title(child.driverDetail?.name))

        if (isFirstDriverUpdate) {
            isFirstDriverUpdate = false
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLngDriver, ZOOM_LEVEL))
        } else {
            val cameraPosition = mGoogleMap.cameraPosition
            val currentZoom = cameraPosition.zoom
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLngDriver, currentZoom))
        }

        addHomeAddress()
        addSchoolAddress()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.imageDriverCall -> {
                // ACTION_DIAL only opens the dialer with the number filled in, and the !! throws
                // if the child has no driver details.
                val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + child.driverDetail!!.phone))
                ContextCompat.startActivity(this,callIntent,null)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_track_child
    }

    override fun getMapViewId(): Int {
        return R.id.mapViewHome
    }

    // This returns true for every item, so all menu selections are treated as handled.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    // Each fix adds a new marker without removing the previous one, so they build up until the
    // next driver update clears the map.
    override fun onLocationChanged(location: Location?) {
        location?.let {
            val markerOptions = MarkerOptions().position(LatLng(location.latitude, location.longitude))
            val userData = UserPreference.getInstance(mBaseAppCompatActivity).userData
            mGoogleMap.addMarker(markerOptions.title(userData?.name))
        }
    }

    // Removing the callback keeps a pending poll from touching the map after destroy, and
    // removeUpdates stops GPS delivery to the listener.
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnableCode)
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(locationListener)
    }
}
