/*
 * Abstract fragment base that hosts a Google MapView and guides the user through granting location
 * permission and turning on device location. onCreateView finds the MapView in the layout supplied
 * by the base class, starts it and hands it to the subclass through setUpGoogleMap. The lifecycle
 * overrides then forward each fragment callback to that same view. Permission handling starts in
 * requestLocationPermission and ends in onRequestPermissionsResult, which either calls the
 * subclass's onPermissionGranted, shows the rationale again, or offers the app settings screen.
 * isLocationEnabled and openLocationRequestDialog are separate helpers for the device location
 * switch.
 */
package com.prilavo.android.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.maps.MapView

/**
 * [BaseMapFragment] is used to show [MapView]
 */
abstract class BaseMapFragment : BaseFragment() {

    val DEFAULT_ZOOM_LEVEL_MAX_ = 15.0f

    protected val DEFAULT_ZOOM_LEVEL = 15.0f
    protected val DEFAULT_ZOOM_LEVEL_LARGE = 45.0f
    protected val DEFAULT_ZOOM_LEVEL_MIN = 8.0f
    protected val DEFAULT_ZOOM_LEVEL_MAX = 15.0f

    private var mMapView: MapView? = null

    /**
     * These request codes tell the permission request and the two settings screens apart when
     * their results come back; only 111 is matched here, in onRequestPermissionsResult.
     */
    private val REQUEST_CODE_LOCATION_PERMISSION = 111
    private val REQUEST_CODE_PERMISSION_SETTING = 222
    private val REQUEST_CODE_LOCATION_SETTING = 333

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout comes from BaseFragment; when it returns null, no map view is looked up and
        // mMapView keeps its earlier value.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null) {
            // The cast throws if getMapViewId() does not name a MapView in the inflated layout. A
            // map view from an earlier view of this fragment is destroyed before it is replaced.
            mMapView?.onDestroy()
            mMapView = view.findViewById(getMapViewId()) as MapView
            mMapView?.let {
                // The MapView must receive onCreate with the saved bundle before the subclass sets
                // it up.
                it.onCreate(savedInstanceState)
                setUpGoogleMap(it)
            }
        }
        return view
    }


    abstract fun setUpGoogleMap(mapView: MapView)

    /**
     * @return [R.id] of MapView from ancestral view
     */
    protected abstract fun getMapViewId(): Int


    //Map View

    /**
     * @return mapView
     */
    fun getMapView(): MapView? {
        return mMapView
    }

    //Permissions


    fun hasLocationPermission(): Boolean {
        // Below API 23, permissions are granted at install. Otherwise both fine and coarse must be
        // granted.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true else ContextCompat.checkSelfPermission(mBaseAppCompatActivity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mBaseAppCompatActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * True when either permission should get an explanation, which the framework reports after an
     * earlier denial that did not ask it to stop prompting.
     */
    private fun shouldShowLocationRationale(): Boolean {
        return shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * Shows the rationale dialog first when one is due; otherwise it asks for both permissions at
     * once, and the answer arrives in onRequestPermissionsResult.
     */
    fun requestLocationPermission() {
        if (shouldShowLocationRationale()) {
            showPermissionRationale()
        } else {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE_LOCATION_PERMISSION)
        }
    }

    protected fun showPermissionRationale() {
        // The dialog cannot be dismissed by tapping outside it; Ok repeats the same request as
        // requestLocationPermission, while Cancel only closes it and no callback runs.
        AlertDialog.Builder(mBaseAppCompatActivity).setCancelable(false).setTitle("Location Permission").setMessage("Location permission is required to access your current location.").setPositiveButton("Ok") { dialogInterface, i ->
            dialogInterface.dismiss()
            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE_LOCATION_PERMISSION)
        }.setNegativeButton("Cancel") { dialogInterface, i -> dialogInterface.dismiss() }.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION)
            // Both coarse and fine location must be granted. An empty array, which arrives when the
            // request is interrupted, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
                onPermissionGranted()
            else
                if (shouldShowLocationRationale()) {
                    showPermissionRationale()
                } else {
                    onPermissionDenied()
                }
    }

    protected abstract fun onPermissionGranted()

    /**
     * Reached after a denial when no rationale is due; Setting opens the system app-details screen
     * for the package written in the URI, where the user can grant the permission by hand.
     */
    private fun onPermissionDenied() {
        AlertDialog.Builder(mBaseAppCompatActivity).setCancelable(false).setTitle("Settings").setMessage("Open setting and enable permission.").setPositiveButton("Setting") { dialogInterface, i ->
            dialogInterface.dismiss()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.prilavo.android"))
            startActivityForResult(intent, REQUEST_CODE_PERMISSION_SETTING)
        }.setNegativeButton("Cancel") { dialogInterface, i -> dialogInterface.dismiss() }.show()
    }

    //Location

    fun isLocationEnabled(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // A missing setting is treated as disabled.
                Settings.Secure.getInt(mBaseAppCompatActivity.contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                false
            }
        } else {
            // Before KitKat the setting is a list of allowed providers; a null or empty list means
            // no provider is on.
            val locationProviders = Settings.Secure.getString(mBaseAppCompatActivity.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            !TextUtils.isEmpty(locationProviders)
        }
    }

    /**
     * Ok opens the system location source settings under REQUEST_CODE_LOCATION_SETTING; Cancel
     * only closes the dialog.
     */
    fun openLocationRequestDialog() {
        AlertDialog.Builder(mBaseAppCompatActivity).setTitle("Location Request").setMessage("Enable your location.").setCancelable(false).setPositiveButton("Ok") { dialogInterface, i ->
            dialogInterface.dismiss()
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTING)
        }
                .setNegativeButton("Cancel") { dialogInterface, i -> dialogInterface.dismiss() }.show()
    }

    protected abstract fun onLocationEnable()

    override fun onDestroy() {
        super.onDestroy()
        // Each lifecycle override calls super first and then forwards the same event to the map
        // view, which the MapView needs in order to draw and release its resources; a null map
        // view, as when no layout was created, skips the call.
        mMapView?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
    }

    override fun onStart() {
        super.onStart()
        mMapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mMapView?.onStop()
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map view writes its own state into the fragment's bundle, which onCreateView later
        // passes back to it through onCreate.
        mMapView?.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView?.onLowMemory()
    }
}
