/*
 * Shows the splash layout for one second, then routes by the stored login flag. A logged-out user
 * has the push-token service started and is sent to login; a logged-in user goes straight to the
 * dashboard. Either way the splash finishes, so back does not return to it. The delayed step is
 * posted on a Handler field whose pending callbacks onDestroy clears.
 */
package com.prilavo.android.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.example.letsnurture.basemasterkotlinproject.base.BaseAppCompatActivity
import com.prilavo.android.R
import com.prilavo.android.fcm.FirebaseInstanceIDService
import com.prilavo.android.util.UserPreference

class SplashActivity : BaseAppCompatActivity() {

    private val TAG: String = SplashActivity::class.java.simpleName

    /**
     * Delay in milliseconds before leaving the splash.
     */
    private val TIMER: Long = 1000

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so run
     * executes on the main thread.
     */
    private val handler = Handler()

    override fun getLayoutResId(): Int {
        return R.layout.activity_splash
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intializeComponents()
    }

    private fun intializeComponents() {
        handler.postDelayed(object : Runnable{
            override fun run() {
                // The login flag is read when the timer fires, not in onCreate.
                if(UserPreference.getInstance(this@SplashActivity).isUserLogin.not()) {
                    startService(Intent(mBaseAppCompatActivity, FirebaseInstanceIDService::class.java))
                    startActivity(LoginActivity.getActivityIntent(mBaseAppCompatActivity))
                } else {
                    startActivity(DashboardActivity.getActivityIntent(mBaseAppCompatActivity))
                }
                finish()
            }
        },TIMER)
    }

    // Leaving the splash early cancels the pending screen change.
    override fun onDestroy() {
        // Passing null removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
