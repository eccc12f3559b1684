/*
 * Drives the parent's child screens under Robolectric against the local backend: the dashboard's
 * child list, the add form, the edit form and the tracking map. Tests first register and store a
 * logged-in parent with signIn, often store a child over the backend with addChild, then launch an
 * activity and wait with idleUntil for replies to reach the views. What the app sent is read back
 * per endpoint with server.received, so assertions cover both the screen and the request fields.
 * Place picks and permission answers are fed in through Robolectric shadows, not real system
 * screens.
 */
package com.prilavo.android

import android.Manifest.permission
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.android.gms.maps.model.LatLng
import com.prilavo.android.R.id.*
import com.prilavo.android.activity.AddChildActivity
import com.prilavo.android.activity.DashboardActivity
import com.prilavo.android.activity.EditChildActivity
import com.prilavo.android.activity.TrackChildActivity
import com.zenneza.android.constant.LOCATION_UPDATE_INTERVAL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class ChildTest : AppTest() {

    /**
     * Assigned by each test that uses list(); list() reads through it, so a test must reassign it
     * after launching a new dashboard.
     */
    private lateinit var dashboard: DashboardActivity

    /**
     * The dashboard's child RecyclerView; childCount counts only laid-out rows, so a count of 1
     * means one row was bound.
     */
    private fun list() = dashboard.findViewById<RecyclerView>(mRecyclerView)

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Clicking the field must start the place picker for a result, otherwise
     * nextStartedActivityForResult is null and the test fails; the chosen Place is then handed
     * back with RESULT_OK under PlacePicker.EXTRA_PLACE.
     */
    private fun Activity.pick(field: Int, place: Place) {
        click(field)
        val picker = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.action)
        shadowOf(this).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(PlacePicker.EXTRA_PLACE, place))
    }

    /**
     * Signs in a new parent, stores a child linked to the given driver id and opens tracking with
     * the activity's own intent builder; the two tracking tests differ only in the id passed here.
     */
    private fun track(driverId: String): TrackChildActivity {
        val child = addChild(signIn(), driverId)
        return launch(TrackChildActivity::class.java, TrackChildActivity.getActivityIntent(app, child))
    }

    @Test
    fun childListShowsRowsOrHidesAndAddOpensForm() {
        val user = signIn()
        dashboard = launch(DashboardActivity::class.java)
        // With no child stored, the list is expected to be hidden (GONE) rather than shown empty.
        idleUntil { list().visibility == View.GONE }
        dashboard.click(fabAddChild)
        assertEquals(AddChildActivity::class.java.name, nextStarted()!!.component!!.className)

        // A fresh dashboard is launched after storing the child, so its load picks up the new row.
        addChild(user, "101")
        dashboard = launch(DashboardActivity::class.java)
        idleUntil { list().childCount == 1 }
        val row = list().getChildAt(0)
        assertEquals("Riya", row.findViewById<TextView>(textChildName).text.toString())
        // The school is shown as name and street joined by a comma with no space, as stored.
        assertEquals("Park School,12 Main St", row.findViewById<TextView>(textChildSchool).text.toString())
        // The track label inside a row opens tracking, while a click on the whole row opens the
        // edit form.
        row.findViewById<View>(textTrack).performClick()
        assertEquals(TrackChildActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun addChildWithPlacesAndDriverRefreshesList() {
        signIn()
        dashboard = launch(DashboardActivity::class.java)
        idleUntil { list().visibility == View.GONE }
        // Built with buildActivity rather than launch so the controller can recreate the activity
        // below.
        val form = Robolectric.buildActivity(AddChildActivity::class.java).setup()
        form.get().type(editChildFullName, "Riya")
        form.get().type(editChildAge, "7")
        form.get().pick(editChildHome, Place("Home", "1 Lake Road", LatLng(23.01, 72.51)))
        // Recreating between the two picks checks that the home place survives the state save and
        // restore; the editChildHome assertion after the second pick depends on it.
        val a = form.recreate().get()
        a.pick(editChildSchool, Place("Park School", "12 Main St", LatLng(23.04, 72.55)))
        assertEquals("Home,1 Lake Road", a.text(editChildHome))
        // The driver search row stays hidden until the link is tapped.
        a.click(textLinkDriver)
        assertTrue(a.visible(linearSearchDriver))
        // append keeps any prefix the field already holds; the request below still carries the
        // bare id 101.
        a.findViewById<EditText>(editChildDriver).append("101")
        a.click(imageSearchDriver)
        // The driver card shows only after the lookup reply arrives, hence the wait.
        idleUntil { a.visible(cardDriverDetails) }
        assertEquals("Ravi Kumar", a.text(textDriverName))
        a.click(buttonAddChild)
        idleUntil { a.isFinishing }
        // Coordinates are compared as strings, so the app must send them with exactly this
        // formatting.
        val sent = server.received("addchild")[0]
        assertEquals("101", sent["driver_id"].asString)
        assertEquals("23.01", sent["home_latitude"].asString)
        assertEquals("72.55", sent["school_longitude"].asString)
        // The dashboard still behind the form must refresh its list after the add, without being
        // relaunched.
        idleUntil { list().childCount == 1 }
    }

    @Test
    fun childFormChecksAndDriverPrefix() {
        signIn()
        val a = launch(AddChildActivity::class.java)
        // Each step changes the form and clicks save; the messages show the order of checks: all
        // empty, then name, age, home, school. The third step sets the name but clears the age to
        // show that age is checked after name.
        a.checks(buttonAddChild,
                {} to R.string.enter_all,
                { a.type(editChildAge, "7") } to R.string.enter_fullname,
                { a.type(editChildFullName, "Riya"); a.type(editChildAge, "") } to R.string.enter_age,
                { a.type(editChildAge, "7") } to R.string.enter_home,
                { a.pick(editChildHome, Place("Home", "1 Lake Road", LatLng(23.01, 72.51))) } to R.string.enter_school)
        val driver = a.findViewById<EditText>(editChildDriver)
        // Typing the prefix makes the field add a hyphen after it.
        driver.setText("DRAI")
        assertEquals("DRAI-", driver.text.toString())
        // With only the prefix present, search sets an inline error on the field rather than a
        // toast.
        a.click(imageSearchDriver)
        assertEquals(string(R.string.empty_driver_id), driver.error)
        driver.append("999")
        // An id the backend does not know gives a toast and leaves the driver card hidden.
        assertEquals("Driver not found", toastAfter { a.click(imageSearchDriver) })
        assertFalse(a.visible(cardDriverDetails))
        // None of the refused attempts may reach addchild.
        assertTrue(server.received("addchild").isEmpty())
    }

    @Test
    fun rowOpensReadOnlyDetailsThatEditAndSave() {
        val user = signIn()
        val child = addChild(user, "101")
        dashboard = launch(DashboardActivity::class.java)
        idleUntil { list().childCount == 1 }
        // Tapping the row body opens the edit screen read-only: fields disabled and save button
        // hidden.
        list().getChildAt(0).performClick()
        val form = Robolectric.buildActivity(EditChildActivity::class.java, nextStarted()!!).setup()
        assertEquals("Riya", form.get().text(editChildFullName))
        assertEquals("Ravi Kumar", form.get().text(textDriverName))
        assertFalse(form.get().findViewById<View>(editChildFullName).isEnabled || form.get().visible(buttonAddChild))
        // The edit menu action unlocks the form before the home pick.
        shadowOf(form.get()).clickMenuItem(action_edit)
        form.get().pick(editChildHome, Place("New Home", "5 Hill Road", LatLng(23.05, 72.6)))
        // Edit is selected again after recreation; the home sent below is the one picked before
        // recreation, so it must survive the state restore.
        val a = form.recreate().get()
        shadowOf(a).clickMenuItem(action_edit)
        assertTrue(a.findViewById<View>(editChildFullName).isEnabled && a.visible(buttonAddChild))
        // A name of only a space is refused, so the name is trimmed before the empty check.
        a.checks(buttonAddChild, { a.type(editChildFullName, " ") } to R.string.enter_fullname)
        a.type(editChildFullName, "Riya Patel")
        assertEquals("Child updated", toastAfter { a.click(buttonAddChild) })
        val sent = server.received("updatechild")[0]
        // The child id comes from the list reply; the driver id is sent unchanged although it was
        // not edited.
        assertEquals(child.childId.toString(), sent["child_id"].asString)
        assertEquals("Riya Patel", sent["name"].asString)
        assertEquals("101", sent["driver_id"].asString)
        assertEquals("New Home,5 Hill Road", sent["home_address"].asString)
        assertEquals("23.05", sent["home_latitude"].asString)
        // A successful update returns the form to read-only.
        assertFalse(a.findViewById<View>(editChildFullName).isEnabled)

        // A child with no driver: saving must still send, with driver_id as an empty string.
        val noDriver = launch(EditChildActivity::class.java, EditChildActivity.getActivityIntent(app, addChild(user, "")))
        shadowOf(noDriver).clickMenuItem(action_edit)
        noDriver.click(buttonAddChild)
        // Waits on the request count since no toast is awaited here.
        idleUntil { server.received("updatechild").size == 2 }
        assertEquals("", server.received("updatechild")[1]["driver_id"].asString)
    }

    @Test
    fun trackMarksDriverHomeSchoolAndUserAndPollsWhileTripRuns() {
        // Location is granted before launch so the screen starts with permission.
        shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION)
        val a = track("101")
        val map = a.mapView!!.map()
        idleUntil { map.markers.size == 3 }
        // Markers are expected in the order driver, home, school; the driver position comes from
        // the getlocation reply, home and school from the stored child.
        assertEquals(listOf(R.drawable.marker_driver, R.drawable.marker_home, R.drawable.marker_school), map.markers.map { it.icon.resourceId })
        assertEquals(listOf(LatLng(23.0225, 72.5714), LatLng(23.01, 72.51), LatLng(23.04, 72.55)), map.markers.map { it.position })
        assertEquals(1, server.received("getlocation").size)
        // One fetch on open; advancing the main looper by one LOCATION_UPDATE_INTERVAL must cause
        // one more, so polling is timed on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LOCATION_UPDATE_INTERVAL))
        idleUntil { server.received("getlocation").size == 2 }

        // A GPS fix for the phone adds a fourth marker titled with the parent's name.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(gpsFix(23.02, 72.52))
        idleUntil { map.markers.size == 4 }
        assertEquals("Asha Patel", map.markers[3].title)

        // Calling the driver opens the dialer with the driver's number rather than placing the
        // call.
        a.click(imageDriverCall)
        val dial = nextStarted()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9876500001", dial.dataString)
    }

    @Test
    fun trackPermissionResultsAndStoppedTripIsNotPolled() {
        var a = track("102")
        // Without location permission the permission panel shows and no location is fetched.
        idleUntil { a.visible(llPermission) }
        assertTrue(server.received("getlocation").isEmpty())
        // First pass answers denied on the first screen; second pass launches a fresh screen with
        // the same intent and grants. Permissions are granted on the app before the callback so
        // any check inside it agrees with the result.
        for (result in intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                a = launch(TrackChildActivity::class.java, a.intent)
                idleUntil { a.visible(llPermission) }
            }
            a.click(btnCameraPermission)
            val request = shadowOf(a).lastRequestedPermission
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*request.requestedPermissions)
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { result })
        }
        assertFalse(a.visible(llPermission))
        idleUntil { server.received("getlocation").size == 1 }
        // Two intervals later there is still one fetch: for this driver the screen does not keep
        // polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * LOCATION_UPDATE_INTERVAL))
        assertEquals(1, server.received("getlocation").size)
        // The first pass's denial left a dialog with a message view; first picks it out among all
        // dialogs shown in the test.
        val denied = ShadowDialog.getShownDialogs().first { it.findViewById<TextView>(android.R.id.message) != null }
        assertEquals("Open setting and enable permission.", denied.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
