/*
 * Exercises the dashboard's navigation drawer and the pages it hosts (profile, notifications,
 * settings, home map) plus the push message service, against the local backend. open() launches
 * the dashboard and waits until the child list fragment fills the container, the starting state
 * each drawer test relies on; select() then calls the navigation handler directly and drains the
 * main looper so the fragment swap has run before assertions. Backend effects are checked through
 * server.received and the stored UserPreference, while pickers, the cropper, dialogs and
 * notifications are reached through Robolectric shadows.
 */
package com.prilavo.android

import android.Manifest.permission
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.prilavo.android.R.id.*
import com.prilavo.android.activity.DashboardActivity
import com.prilavo.android.activity.LoginActivity
import com.prilavo.android.fcm.MyFirebaseMessagingService
import com.prilavo.android.fragment.ChildFragment
import com.prilavo.android.fragment.HomeFragment
import com.prilavo.android.fragment.NotificationFragment
import com.prilavo.android.fragment.ProfileFragment
import com.prilavo.android.fragment.SettingFragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.demo.kotlin.util.isNetworkAvailable
import io.reactivex.Observable
import com.google.firebase.messaging.RemoteMessage
import com.theartofdev.edmodo.cropper.CropImageActivity
import com.zenneza.android.constant.ZOOM_LEVEL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import android.support.v7.app.AlertDialog as SupportAlertDialog

class DashboardTest : AppTest() {

    /**
     * Assigned by open(); shown(), select() and headerTitle() all read it, so open() must run
     * first.
     */
    private lateinit var dashboard: DashboardActivity

    private fun open(): DashboardActivity {
        dashboard = launch(DashboardActivity::class.java)
        // The child list fragment is the default page; waiting for it means the first transaction
        // has committed.
        idleUntil { shown() is ChildFragment }
        return dashboard
    }

    /**
     * The fragment now in the container view, or null before any has been added.
     */
    private fun shown(): Fragment? = dashboard.supportFragmentManager.findFragmentById(container)

    /**
     * Calls onNavigationItemSelected with the real menu item instead of tapping the drawer, then
     * idles the activity's looper so the fragment swap and title change have run.
     */
    private fun select(item: Int) {
        dashboard.onNavigationItemSelected(dashboard.findViewById<NavigationView>(nav_view).menu.findItem(item))
        shadowOf(dashboard.mainLooper).idle()
    }

    /**
     * The name in the drawer header, read from its first header view.
     */
    private fun headerTitle() = dashboard.findViewById<NavigationView>(nav_view).getHeaderView(0).findViewById<TextView>(textTitle).text.toString()

    @Test
    fun drawerShowsEachFragmentAndBackReturnsToMyChild() {
        signIn()
        open()
        assertEquals("Asha Patel", headerTitle())
        assertEquals(string(R.string.my_child), dashboard.title)
        // Each drawer entry must both swap the fragment type and set the activity title to the
        // entry's string.
        for ((item, type, title) in listOf(Triple(nav_my_profile, ProfileFragment::class.java, R.string.my_profile),
                Triple(nav_notification, NotificationFragment::class.java, R.string.notification),
                Triple(nav_setting, SettingFragment::class.java, R.string.setting),
                Triple(nav_home, HomeFragment::class.java, R.string.home))) {
            select(item)
            assertEquals(type, shown()!!.javaClass)
            assertEquals(string(title), dashboard.title)
        }
        // Feedback and share start other apps instead of fragments: feedback through a chooser,
        // share as a send intent whose text ends with the app's package id.
        select(nav_feedback)
        assertEquals(Intent.ACTION_CHOOSER, nextStarted()!!.action)
        select(nav_share)
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=com.prilavo.android"))
        // Back from another page returns to the child list rather than closing the activity.
        dashboard.onBackPressed()
        idleUntil { shown() is ChildFragment }
        assertFalse(dashboard.isFinishing)
    }

    @Test
    fun settingsOpenPagesAndLogoutClearsUser() {
        val user = signIn()
        open()
        select(nav_setting)
        // Each settings link must open its page through a view intent with exactly this address.
        for ((link, url) in listOf(textPrivacy to "https://www.company-site.example/privacy-policy.html",
                textTerms to "https://www.company-site.example/terms-and-conditions.html")) {
            dashboard.click(link)
            val page = nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, page.action)
            assertEquals(url, page.dataString)
        }
        // Logout asks for confirmation first; the support AlertDialog's positive button confirms.
        dashboard.click(textLogout)
        (ShadowDialog.getLatestDialog() as SupportAlertDialog).getButton(SupportAlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { dashboard.isFinishing }
        // After confirming, the server gets a logout for the user's id, the stored user and login
        // flag are cleared and the login screen starts.
        assertEquals(user.id.toString(), server.received("logout")[0]["user_id"].asString)
        assertNull(prefs.userData)
        assertFalse(prefs.isUserLogin)
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun profileUpdatesNameAndUploadsCroppedPhoto() {
        signIn()
        open()
        select(nav_my_profile)
        assertEquals("Asha Patel", dashboard.text(editProfileFullName))
        assertEquals("parent@example.com", dashboard.text(editProfileEmail))
        // The mobile field joins the registered phone code and number with a hyphen.
        assertEquals("91-9876543210", dashboard.text(editProfileMobile))
        dashboard.type(editProfileFullName, "Asha P")
        // Email typed with surrounding spaces must be stored trimmed; the header name changes once
        // the update reply is stored.
        dashboard.type(editProfileEmail, " parent@example.com ")
        dashboard.click(buttonUpdate)
        idleUntil { headerTitle() == "Asha P" }
        assertEquals("Asha P", prefs.userData.name)
        assertEquals("parent@example.com", prefs.userData.email)

        // Storage and camera are granted up front so the gallery path runs without a permission
        // prompt.
        shadowOf(app).grantPermissions(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA)
        // A real PNG copied from the app's resources, so the cropper has a decodable image.
        val photo = File(app.cacheDir, "photo.png").apply { writeBytes(app.resources.openRawResource(R.drawable.marker_home).readBytes()) }
        dashboard.click(imageProfile)
        // The photo dialog's gallery choice must start ACTION_PICK for a result.
        ShadowDialog.getLatestDialog().findViewById<View>(tvGallery).performClick()
        val pick = shadowOf(dashboard).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // Returning the file Uri starts the cropper; running CropImageActivity for real and
        // passing its result code and intent back gives the dashboard a cropped image as on a
        // device.
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = shadowOf(dashboard).nextStartedActivityForResult.intent
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop).setup().get()
        shadowOf(dashboard).receiveResult(crop, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // Saving again uploads the photo; the stored profileImage is a URL served by the backend
        // whose bytes must equal the source photo's.
        dashboard.click(buttonUpdate)
        idleUntil { prefs.userData.profileImage != null }
        assertArrayEquals(photo.readBytes(), URL(prefs.userData.profileImage).readBytes())
    }

    @Test
    fun profileChecksPrefixAndPermissionResults() {
        signIn()
        open()
        select(nav_my_profile)
        // Checks run in this order: name, empty number after the code, too-short number, empty
        // email, malformed email. Each step fixes the field before, so only the next check fails.
        dashboard.checks(buttonUpdate,
                { dashboard.type(editProfileFullName, " ") } to R.string.enter_fullname,
                { dashboard.type(editProfileFullName, "Asha"); dashboard.type(editProfileMobile, "91-") } to R.string.enter_mobile_number,
                { dashboard.type(editProfileMobile, "91-98765") } to R.string.enter_valid_mobile_number,
                { dashboard.type(editProfileMobile, "91-9876543210"); dashboard.type(editProfileEmail, "") } to R.string.email_empty,
                { dashboard.type(editProfileEmail, "asha@") } to R.string.email_error)
        // Text that does not start with the code and hyphen is replaced by the prefix alone.
        dashboard.type(editProfileMobile, "98")
        assertEquals("91-", dashboard.text(editProfileMobile))
        // None of the refused attempts may reach userupdate.
        assertTrue(server.received("userupdate").isEmpty())
        dashboard.type(editProfileMobile, "91-9876543210")
        dashboard.type(editProfileEmail, "parent@example.com")
        // An id the backend does not know makes the update fail; the reply's message is toasted
        // and the stored user keeps id 999.
        prefs.userData = prefs.userData.apply { id = 999 }
        assertEquals("User not found", toastAfter { dashboard.click(buttonUpdate) })
        assertEquals(999, prefs.userData.id)

        // Two rounds, each on a fresh dashboard: camera is tapped and the permission request
        // answered, first denied, then granted with the permissions also granted on the app.
        for (result in intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)) {
            open()
            select(nav_my_profile)
            dashboard.click(imageProfile)
            ShadowDialog.getLatestDialog().findViewById<View>(tvCamera).performClick()
            val request = shadowOf(dashboard).lastRequestedPermission
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*request.requestedPermissions)
            dashboard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { result })
        }
        // The denied round leaves an alert titled with the open-setting string.
        assertEquals(string(R.string.open_setting), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // Drains every intent the latest dashboard started for a result; exactly one camera
        // capture means the grant starts the camera once.
        val started = generateSequence { shadowOf(dashboard).nextStartedActivityForResult?.intent?.action }.toList()
        assertEquals(1, started.count { it == android.provider.MediaStore.ACTION_IMAGE_CAPTURE })
    }

    @Test
    fun notificationsListTheUsersMessages() {
        val user = signIn()
        // Adding a child creates one notification for the user, whose message the list shows.
        addChild(user, "")
        open()
        select(nav_notification)
        val list = dashboard.findViewById<RecyclerView>(mRecyclerView)
        idleUntil { list.childCount == 1 }
        assertEquals("Riya was added", list.getChildAt(0).findViewById<TextView>(textMessage).text.toString())
        // From here every API call answers status 0 with null data; reopening notifications must
        // then hide the list.
        replyToCalls(Observable.just(JsonObject().apply { addProperty("status", "0"); add("data", JsonNull.INSTANCE) }))
        select(nav_notification)
        val again = dashboard.findViewById<RecyclerView>(mRecyclerView)
        idleUntil { again.visibility == View.GONE }
        // A fragment attached to no activity is expected to report no network.
        assertFalse(NotificationFragment().isNetworkAvailable())
    }

    @Test
    fun homeMapMarksLastLocationAndFollowsUpdates() {
        signIn()
        // Permission and a last known GPS fix are set before the map page opens, so the first
        // marker comes from the last known location.
        shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, gpsFix(23.0, 72.5))
        open()
        select(nav_home)
        // map() waits for the map callback on the fragment's MapView.
        val map = (shown() as HomeFragment).getMapView()!!.map()
        idleUntil { map.markers.size == 1 }
        assertEquals(LatLng(23.0, 72.5), map.markers[0].position)
        assertEquals(LatLng(23.0, 72.5), map.cameraPosition.target)
        // A new fix must move the camera to it at ZOOM_LEVEL.
        locations.simulateLocation(gpsFix(23.1, 72.6))
        idleUntil { map.cameraPosition.target == LatLng(23.1, 72.6) }
        assertEquals(ZOOM_LEVEL, map.cameraPosition.zoom)
    }

    @Test
    fun pushMessagePostsNotificationThatOpensDashboard() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // Two pushes: one with a data payload and both title and body, one with empty data and no
        // body.
        service.onMessageReceived(RemoteMessage("sender", mapOf("trip" to "1"), RemoteMessage.Notification("Bus update", "Riya is on the bus")))
        service.onMessageReceived(RemoteMessage("sender", mapOf(), RemoteMessage.Notification("Trip ended", null)))
        // Both are posted, so a missing body or empty data does not drop a notification; exactly
        // one carries the first title.
        val all = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        val posted = all.single { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "Bus update" }
        assertEquals("Riya is on the bus", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(2, all.size)
        // send() runs each notification's PendingIntent, which shows up as the next started
        // activity and must be the dashboard.
        for (notification in all) {
            notification.contentIntent.send()
            assertEquals(DashboardActivity::class.java.name, nextStarted()!!.component!!.className)
        }
    }
}
