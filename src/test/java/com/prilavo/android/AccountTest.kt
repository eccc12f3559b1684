/*
 * Robolectric tests of the account screens (register, login, push token, forgot password and
 * change password) against a server object that records each request body by endpoint. Each test
 * drives an activity with helpers such as type, click, checks and toastAfter, then checks both
 * what the screen shows and what server.received returns for an endpoint. Between
 * failCallsWithoutMessage and RxJavaPlugins.reset, calls end in the generic error toast, as the
 * assertions show; after the reset, calls behave normally again.
 */
package com.prilavo.android

import android.app.Activity
import android.net.ConnectivityManager
import com.prilavo.android.R.id.*
import com.prilavo.android.activity.ChangePasswordActivity
import com.prilavo.android.activity.DashboardActivity
import com.prilavo.android.activity.ForgotPasswordActivity
import com.prilavo.android.activity.LoginActivity
import com.prilavo.android.activity.RegisterActivity
import com.prilavo.android.fcm.FirebaseInstanceIDService
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTest() {

    /**
     * Fills every register field with valid values so only the email differs between calls; the
     * mobile text uses the code-dash-number form the screen splits.
     */
    private fun Activity.fillRegister(email: String) {
        type(editFullName, "Asha Patel")
        type(editMobile, "91-9876543210")
        type(editEmail, email)
        type(editPassword, "secret1")
    }

    @Test
    fun registerReachesServerAndReturnsToLogin() {
        // The first attempt pads the email with spaces; the assertions below show it is trimmed
        // before sending.
        val first = launch(RegisterActivity::class.java)
        first.fillRegister(" asha@example.com ")
        first.click(buttonRegister)
        idleUntil { first.isFinishing }
        // received lists the bodies sent to one endpoint in order; index 0 is this test's first
        // registration.
        val sent = server.received("registeruser")[0]
        assertEquals("asha@example.com", sent["email"].asString)
        // "91-9876543210" is split at the dash into phone_code "91" and phone "9876543210".
        assertEquals("9876543210", sent["phone"].asString)
        assertEquals("91", sent["phone_code"].asString)
        assertEquals("2", sent["user_type"].asString)
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)

        // The same email a second time is rejected: the server's message is shown as a toast and
        // the screen stays open.
        val again = launch(RegisterActivity::class.java)
        again.fillRegister("asha@example.com")
        assertEquals("Email is already registered", toastAfter { again.click(buttonRegister) })
        assertFalse(again.isFinishing)
    }

    @Test
    fun registerChecksAndMobilePrefix() {
        val a = launch(RegisterActivity::class.java)
        // Each pair is an input step and the message expected when the button is pressed after it;
        // each step fixes the previous problem, so the next rule in the screen's order shows.
        // "91-12345" has too few digits to pass.
        a.checks(buttonRegister,
                {} to R.string.enter_fullname,
                { a.type(editFullName, "Asha") } to R.string.enter_mobile_number,
                { a.type(editMobile, "91-12345") } to R.string.enter_valid_mobile_number,
                { a.type(editMobile, "91-9876543210") } to R.string.email_empty,
                { a.type(editEmail, "asha@") } to R.string.email_error,
                { a.type(editEmail, "asha@example.com") } to R.string.password_empty,
                { a.type(editPassword, "1234") } to R.string.password_error)
        // Text without the 91- prefix is not taken; the field is left holding only the prefix.
        a.type(editMobile, "9876543210")
        assertEquals("91-", a.text(editMobile))
        // None of the failed attempts reached the server.
        assertTrue(server.received("registeruser").isEmpty())
    }

    @Test
    fun loginStoresUserAndOpensDashboard() {
        // After signIn, clearing the stored details leaves the app logged out, so the login screen
        // starts from nothing.
        signIn("asha@example.com")
        prefs.clearUserDetails()
        val a = launch(LoginActivity::class.java)
        a.type(editEmail, "asha@example.com")
        a.type(editPassword, "wrong1")
        // A wrong password shows the server's message and changes neither the screen nor the login
        // flag.
        assertEquals("Invalid email or password", toastAfter { a.click(buttonLogin) })
        assertFalse(a.isFinishing || prefs.isUserLogin)

        // Spaces around the email are trimmed before the call, so this matches the account.
        a.type(editEmail, " asha@example.com ")
        a.type(editPassword, "secret1")
        a.click(buttonLogin)
        idleUntil { a.isFinishing }
        assertTrue(prefs.isUserLogin)
        // The stored record is the user from the login reply.
        assertEquals("Asha Patel", prefs.userData.name)
        assertEquals(DashboardActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun loginChecksNoNetworkAndFailedCall() {
        val a = launch(LoginActivity::class.java)
        // With both fields empty the screen asks for everything, then checks email before
        // password; 17 characters falls outside the accepted password length, like the 4-character
        // "1234" on the register screen.
        a.checks(buttonLogin,
                {} to R.string.enter_all,
                { a.type(editPassword, "secret1") } to R.string.email_empty,
                { a.type(editEmail, "asha") } to R.string.email_error,
                { a.type(editEmail, "asha@example.com"); a.type(editPassword, "") } to R.string.password_empty,
                { a.type(editPassword, "12345678901234567") } to R.string.password_error)

        a.type(editPassword, "secret1")
        // Removing the active network makes the screen show the no-internet toast without sending
        // any request; the saved network is restored afterwards.
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        assertEquals(string(R.string.no_internet_message), toastAfter { a.click(buttonLogin) })
        assertTrue(server.received("login").isEmpty())

        shadowOf(manager).setActiveNetworkInfo(network)
        // With the server stopped, the call fails and the generic error toast shows.
        server.stop()
        assertEquals(string(R.string.something_went_wrong), toastAfter { a.click(buttonLogin) })
    }

    @Test
    fun refreshedPushTokenIsStoredAndSentAtLogin() {
        signIn()
        prefs.clearUserDetails()
        // Running the token service stores a fresh token, read just below as the expected value.
        Robolectric.buildService(FirebaseInstanceIDService::class.java).create().startCommand(0, 1)
        val token = prefs.deviceToken
        // Login runs twice, once with the token stored and once with it cleared to null; both
        // times the request carries the same token, so login obtains it again when none is stored.
        for (stored in listOf(token, null)) {
            prefs.deviceToken = stored
            val a = launch(LoginActivity::class.java)
            a.type(editEmail, "parent@example.com")
            a.type(editPassword, "secret1")
            a.click(buttonLogin)
            idleUntil { a.isFinishing }
            assertEquals(token, server.received("login").last()["device_token"].asString)
        }
        // After the null round the token is back in preferences, so login saved the one it
        // obtained.
        assertEquals(token, prefs.deviceToken)
    }

    @Test
    fun forgotPasswordShowsServerMessageAndCloses() {
        signIn()
        val a = launch(ForgotPasswordActivity::class.java)
        // This screen checks only the email: first empty, then malformed.
        a.checks(buttonSubmit,
                {} to R.string.email_empty,
                { a.type(editEmail, "parent@") } to R.string.email_error)
        a.type(editEmail, "nobody@example.com")
        // An unknown email shows the server's message and keeps the screen open.
        assertEquals("Email is not registered", toastAfter { a.click(buttonSubmit) })
        assertFalse(a.isFinishing)
        a.type(editEmail, "parent@example.com")
        failCallsWithoutMessage()
        assertEquals(string(R.string.something_went_wrong), toastAfter { a.click(buttonSubmit) })
        // Calls are normal again: success shows the server's message and closes the screen.
        RxJavaPlugins.reset()
        assertEquals("Password reset instructions were sent to parent@example.com", toastAfter { a.click(buttonSubmit) })
        assertTrue(a.isFinishing)
    }

    @Test
    fun changePasswordSendsStoredEmailAndNewPasswordLogsIn() {
        signIn()
        val a = launch(ChangePasswordActivity::class.java)
        // An empty new password or confirmation gives password_empty, a short value in either
        // gives password_error, and two valid but different values give change_password_error.
        a.checks(buttonUpdate,
                {} to R.string.password_empty,
                { a.type(editPassword, "newpass1") } to R.string.password_empty,
                { a.type(editPassword, "new"); a.type(editConPassword, "newpass1") } to R.string.password_error,
                { a.type(editPassword, "newpass1"); a.type(editConPassword, "new") } to R.string.password_error,
                { a.type(editConPassword, "newpass2") } to R.string.change_password_error)
        a.type(editConPassword, "newpass1")
        failCallsWithoutMessage()
        assertEquals(string(R.string.something_went_wrong), toastAfter { a.click(buttonUpdate) })
        RxJavaPlugins.reset()
        a.click(buttonUpdate)
        idleUntil { a.isFinishing }
        // The email sent is the signed-in user's stored one; the screen itself has no email field.
        assertEquals("parent@example.com", server.received("changepassword")[0]["email"].asString)
        // Logging in directly with the new password returns status "1", so the change took effect
        // on the server.
        assertEquals("1", post("login", "email" to "parent@example.com", "password" to "newpass1")["status"].asString)
    }
}
