/*
 * Base for screens that show a MapView and need location access. onCreate sets the content view,
 * finds the map by the subclass's id and hands it to setUpGoogleMap. Each later lifecycle callback
 * calls super and then forwards the same event to the map. Permission handling starts in
 * requestLocationPermission, which either shows a rationale dialog or asks the system directly.
 * onRequestPermissionsResult then ends in onPermissionGranted, the rationale again, or a dialog
 * that leads to app settings. isLocationEnabled and openLocationRequestDialog check and prompt for
 * the device location setting separately.
 */
package com.prilavo.android.base

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils

import com.example.letsnurture.basemasterkotlinproject.base.BaseAppCompatActivity
import com.google.android.gms.maps.MapView

abstract class BaseAppCompatMapActivity : BaseAppCompatActivity() {

    /**
     * Null until onCreate runs, and it stays null if getMapViewId matches no view, so every
     * forward to it uses a safe call.
     */
    private var mMapView: MapView? = null

    protected val DEFAULT_ZOOM_LEVEL = 10f

    protected val DEFAULT_ZOOM_LEVEL_MIN = 6f

    protected val DEFAULT_ZOOM_LEVEL_MAX = 16f

    /**
     * The three codes tell the runtime permission request apart from the two settings screens
     * launched with startActivityForResult.
     */
    private val REQUEST_CODE_LOCATION_PERMISSION = 111

    private val REQUEST_CODE_PERMISSION_SETTING = 222

    private val REQUEST_CODE_LOCATION_SETTING = 333

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        mMapView = findViewById(getMapViewId())
        // Inside run the MapView is the receiver, so this onCreate is the map's own, given the
        // saved state. The map is created before setUpGoogleMap receives it.
        mMapView?.run {
            onCreate(savedInstanceState)
            setUpGoogleMap(this)
        }
    }

    /**
     * Check the permission
     *
     * @return true if permission has granted, false otherwise
     */
    fun hasLocationPermission(): Boolean {
        // Before API 23 permissions are granted at install time, so no runtime check applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true

        // Both fine and coarse location must be granted; if either is missing the result is false.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false
        }

        return true
    }

    /**
     * Check whether the location permission rationale should be shown
     *
     * @return true if the rationale should be shown, false otherwise
     */
    private fun shouldShowLocationRationale(): Boolean {
        // True if the system advises explaining either permission. That happens after an earlier
        // denial that did not choose not to be asked again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return true
        }

        return false
    }

    /**
     * request location permission dynamically
     */
    fun requestLocationPermission() {
        // The rationale dialog's Ok button makes the same requestPermissions call, so both
        // branches end in onRequestPermissionsResult.
        if (shouldShowLocationRationale()) {
            showPermissionRationale()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_CODE_LOCATION_PERMISSION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Results carrying any other request code are ignored here.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            // An empty grantResults array counts as a denial, and every requested permission must
            // be granted. For example, coarse granted and fine denied gives [0, -1], so the code
            // falls through to the rationale check.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                onPermissionGranted()
            } else if (shouldShowLocationRationale()) {
                showPermissionRationale()
            } else {
                onPermissionDenied()
            }
        }
    }

    /**
     * Called when permission has not granted by the user
     */
    private fun onPermissionDenied() {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Settings")
                .setMessage("Open setting and enable permission.")
                .setPositiveButton("Setting") { di, i ->
                    di.dismiss()
                    // Opens this app's details page in system settings by its package URI, where
                    // the permission can be enabled by hand.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.prilavo.android"))
                    startActivityForResult(intent, REQUEST_CODE_PERMISSION_SETTING)
                }
                .setNegativeButton("Cancel") { dialogInterface, i -> dialogInterface.dismiss() }
                .show()
    }

    /**
     * Called when need to show the permission rational dialog to the user
     */
    protected fun showPermissionRationale() {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Location Permission")
                .setMessage("Location permission is required to access your current location.")
                .setPositiveButton("Ok") { di, i ->
                    di.dismiss()
                    ActivityCompat.requestPermissions(this,
                            arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION),
                            REQUEST_CODE_LOCATION_PERMISSION)
                }
                .setNegativeButton("Cancel") { dialogInterface, i -> dialogInterface.dismiss() }
                .show()
    }

    protected abstract fun onPermissionGranted()

    /**
     * Is Location Setting enabled
     *
     * @return true if "Location Setting" is enable, false otherwise
     */
    fun isLocationEnabled(): Boolean {
        var locationMode = 0
        var locationProviders = ""
        // From KitKat the single LOCATION_MODE setting decides, and any mode other than off counts
        // as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                // A missing setting is treated as location disabled.
                return false
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            // Before KitKat the allowed-providers setting is read instead; any non-empty value
            // means at least one provider is on, and null counts as empty.
            locationProviders = Settings.Secure.getString(contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            return !TextUtils.isEmpty(locationProviders)
        }
    }

    /**
     * Request "Location Setting" request dialog
     */
    fun openLocationRequestDialog() {
        AlertDialog.Builder(this)
                .setTitle("Location Request")
                .setMessage("Enable your location.")
                .setCancelable(false)
                .setPositiveButton("Ok") { dialogInterface, i ->
                    dialogInterface.dismiss()
                    // Opens the system location settings screen. Callers can call
                    // isLocationEnabled again afterwards to see whether the user turned location
                    // on.
                    startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION_SETTING)
                }
                .setNegativeButton("Cancel") { dialogInterface, i -> dialogInterface.dismiss() }
                .show()
    }

    /**
     * This method will get this activity map view id
     *
     * @return int map view id
     */
    protected abstract fun getMapViewId(): Int

    /**
     * Read-only access for subclasses to the map found in onCreate; it is null before then.
     */
    val mapView: MapView?
        get() = mMapView

    override fun onDestroy() {
        super.onDestroy()
        mMapView?.onDestroy()
    }


    /**
     * MapView must receive each activity lifecycle event to manage its map, so every override
     * calls super and then passes the event on.
     */
    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
    }


    override fun onStart() {
        super.onStart()
        mMapView?.onStart()
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }


    override fun onStop() {
        super.onStop()
        mMapView?.onStop()
    }


    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // The map writes its state into the same bundle that a later onCreate passes back to
        // mMapView.onCreate.
        mMapView?.onSaveInstanceState(outState)
    }

    /**
     * This method is use to set up google map
     *
     * @param mapView map view
     */
    abstract fun setUpGoogleMap(mapView: MapView)

}
