package com.prilavo.android

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prilavo.android.activity.MyApplication
import com.prilavo.android.api.response.Child
import com.prilavo.android.api.response.ChildResponse
import com.prilavo.android.api.response.LoginResponse
import com.prilavo.android.util.UserPreference
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.BackendServer
import java.io.IOException
import java.time.Duration

/**
 * Runs the app under Robolectric against a fresh backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: BackendServer

    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    val prefs: UserPreference get() = UserPreference.getInstance(app)

    @Before
    fun startServer() {
        server = BackendServer()
        System.setProperty("api.base.url", server.baseUrl())
    }

    @After
    fun stopServer() {
        server.stop()
        RxJavaPlugins.reset()
        // The app's subscribers register on the process-wide bus: give the next test a new one.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Runs the main looper, moving its clock on in small steps, until the condition holds, while
     * network calls finish on their own threads.
     */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Waits for the next toast after the given action. */
    fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        idleUntil { toast() != null }
        return toast()!!
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun EditText.type(text: String) = setText(text)

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Each step sets the form, then the button must show the step's message. */
    fun Activity.checks(button: Int, vararg steps: Pair<() -> Unit, Int>) {
        for ((set, message) in steps) {
            set()
            assertEquals(string(message), toastAfter { click(button) })
        }
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Posts one endpoint's data to the server directly, as the app would. */
    fun post(endpoint: String, vararg fields: Pair<String, String>): JsonObject {
        val data = JsonObject()
        fields.forEach { data.addProperty(it.first, it.second) }
        val body = JsonObject().apply { add("data", data) }
        val request = Request.Builder().url(server.baseUrl() + endpoint)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()
        return Gson().fromJson(OkHttpClient().newCall(request).execute().body()!!.string(), JsonObject::class.java)
    }

    /** A registered parent, stored as logged in. */
    fun signIn(email: String = "parent@example.com"): LoginResponse.Data {
        post("registeruser", "name" to "Asha Patel", "email" to email, "password" to "secret1",
                "phone_code" to "91", "phone" to "9876543210")
        val login = Gson().fromJson(post("login", "email" to email, "password" to "secret1"), LoginResponse::class.java)
        prefs.isUserLogin = true
        prefs.userData = login.data
        return login.data
    }

    /** The map that the stand-in MapView hands to its callbacks. */
    fun MapView.map(): GoogleMap {
        var map: GoogleMap? = null
        getMapAsync { map = it }
        idleUntil { map != null }
        return map!!
    }

    fun gpsFix(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        time = System.currentTimeMillis()
    }

    /** A child of the signed-in parent, stored on the server, as the list gives it. */
    fun addChild(user: LoginResponse.Data, driverId: String): Child {
        post("addchild", "user_id" to user.id.toString(), "name" to "Riya", "age" to "7",
                "home_address" to "Home,1 Lake Road", "home_latitude" to "23.01", "home_longitude" to "72.51",
                "school_address" to "Park School,12 Main St", "school_latitude" to "23.04", "school_longitude" to "72.55",
                "driver_id" to driverId)
        val list = post("childlist", "user_id" to user.id.toString())
        return Gson().fromJson(list, ChildResponse::class.java).data.last()
    }

    /** API calls made from now on get this reply instead of the server's. */
    fun replyToCalls(reply: Observable<*>) =
            RxJavaPlugins.setOnObservableAssembly { if (it.javaClass.simpleName == "BodyObservable") reply else it }

    /** API calls made from now on fail as some network errors do, with no message. */
    fun failCallsWithoutMessage() = replyToCalls(Observable.error<Any>(IOException()))

    fun string(id: Int): String = app.getString(id)

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
            Robolectric.buildActivity(type, intent).setup().get()
}
