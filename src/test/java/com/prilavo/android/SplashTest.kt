/*
 * Checks where the splash screen leads. When logged out it must start FirebaseInstanceIDService,
 * whose command run here has to leave a device token in prefs, and must also start LoginActivity.
 * After signIn it must start DashboardActivity instead.
 */
package com.prilavo.android

import com.prilavo.android.activity.DashboardActivity
import com.prilavo.android.activity.LoginActivity
import com.prilavo.android.activity.SplashActivity
import com.prilavo.android.fcm.FirebaseInstanceIDService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SplashTest : AppTest() {

    @Test
    fun loggedOutOpensLoginAndStoresAPushToken() {
        launch(SplashActivity::class.java)
        idleUntil { shadowOf(app).peekNextStartedService() != null }
        val service = shadowOf(app).nextStartedService
        assertEquals(FirebaseInstanceIDService::class.java.name, service.component!!.className)
        // Robolectric records a started service without running it, so the recorded intent is put
        // through create and one startCommand before the stored token is checked.
        Robolectric.buildService(FirebaseInstanceIDService::class.java, service).create().startCommand(0, 1)
        assertNotNull(prefs.deviceToken)
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun loggedInOpensDashboard() {
        signIn()
        launch(SplashActivity::class.java)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
