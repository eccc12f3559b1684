/*
 * Shows a Google map that follows the device's GPS position. When location permission is missing,
 * a panel asks for it. The base class supplies the MapView through setUpGoogleMap. When the map is
 * ready, it either shows the permission panel or calls onPermissionGranted directly.
 * onPermissionGranted places one marker at the last known fix and starts GPS updates. Those
 * updates reach onLocationChanged, which only moves the camera. onDestroy stops the updates.
 */
package com.prilavo.android.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.zenneza.android.constant.ZOOM_LEVEL
import com.prilavo.android.R
import com.prilavo.android.base.BaseMapFragment
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseMapFragment(),LocationSource.OnLocationChangedListener {
    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    // This is assigned only in onMapReady. onPermissionGranted and onLocationChanged throw
    // UninitializedPropertyAccessException if they run before the map is ready.
    private lateinit var mGoogleMap: GoogleMap
    // A single listener is kept in a field so that removeUpdates in onDestroy receives the same
    // object that was registered.
    private val locationListener = LocationListener { onLocationChanged(it) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        btnCameraPermission.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                // requestLocationPermission comes from the base class. The panel stays visible
                // until permission is granted or the user taps cancel.
                requestLocationPermission()
            }
        })
        tvCancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                llPermission.visibility = View.GONE
            }
        })
    }

    @SuppressLint("MissingPermission")
    override fun onPermissionGranted() {
        llPermission.visibility = View.GONE
        val mLocMgr = mBaseAppCompatActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // If GPS has no cached fix, this is null and no marker is placed. Later updates only move
        // the camera and never add a marker.
        val location = mLocMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        // Passing 0 ms and 0 m asks for every fix the GPS provider produces.
        mLocMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener)
        if(location!=null){
            val userLng = location.longitude
            val userLat = location.latitude

            mGoogleMap.addMarker(MarkerOptions().position(LatLng(userLat,userLng)))
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), ZOOM_LEVEL))
        }
    }

    override fun onLocationEnable() {
        showToast("Location Enabled")

    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_home
    }

    override fun getMapViewId(): Int {
        return R.id.mapViewHome
    }

    override fun setUpGoogleMap(mapView: MapView) {
        mapView.getMapAsync(object: OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                mGoogleMap = googleMap
                mGoogleMap.uiSettings.isZoomControlsEnabled = true
                mGoogleMap.uiSettings.isZoomGesturesEnabled = true
                mGoogleMap.uiSettings.isMapToolbarEnabled = true
                mGoogleMap.uiSettings.isMyLocationButtonEnabled = true
                // Without permission, the map still shows but is not centred, and the panel
                // invites the user to grant access.
                if (!hasLocationPermission()) {
                    llPermission.visibility = View.VISIBLE
                }else{
                    onPermissionGranted()
                }
            }

        })
    }
    override fun onLocationChanged(location: Location?) {
        if(location!=null){
            val latLng = LatLng(location.latitude, location.longitude)
            // The current zoom is kept, so panning does not undo any zoom the user set.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mGoogleMap.cameraPosition.zoom))
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        (mBaseAppCompatActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(locationListener)
    }
}
