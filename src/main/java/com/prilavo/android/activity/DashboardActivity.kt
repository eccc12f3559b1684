/*
 * Hosts the main navigation drawer and swaps the screen shown in the container. onCreate installs
 * the toolbar, links it to the drawer with a toggle, and selects the first menu item, which loads
 * that item's fragment. It also fills the drawer header with the stored user's name and profile
 * image. The activity registers with EventBus in onStart and unregisters in onDestroy, and a
 * sticky UserRefresh event refreshes the header in between. The back key closes an open drawer
 * first; with ChildFragment showing it falls through to the inherited handling; otherwise it
 * returns to the first menu item.
 */
package com.prilavo.android.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.view.MenuItem
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.letsnurture.basemasterkotlinproject.base.BaseAppCompatActivity
import com.prilavo.android.R
import com.prilavo.android.fragment.ChildFragment
import com.prilavo.android.fragment.HomeFragment
import com.prilavo.android.fragment.NotificationFragment
import com.prilavo.android.fragment.ProfileFragment
import com.prilavo.android.fragment.SettingFragment
import com.prilavo.android.model.UserRefresh
import com.prilavo.android.util.CircularImageView
import com.prilavo.android.util.UserPreference
import kotlinx.android.synthetic.main.activity_dashboard.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DashboardActivity : BaseAppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {


    private val TAG = DashboardActivity::class.java.simpleName


    /**
     * onStart runs each time the activity becomes visible, so the isRegistered check stops a
     * second registration; the matching unregister is in onDestroy, not onStop.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        intialComponents()
        setUserData()
    }

    /**
     * Because it is sticky, a UserRefresh posted before registration is still delivered on
     * register, and MAIN keeps the view updates on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefresh(userRefresh: UserRefresh) {
        setUserData()
    }

    /**
     * The !! throws if no user data has been stored, so this activity must only start after user
     * data exists.
     */
    private fun setUserData() {
        val data = UserPreference.getInstance(mBaseAppCompatActivity).userData!!

        nav_view.getHeaderView(0).findViewById<TextView>(R.id.textTitle).text = data.name
        Glide.with(mBaseAppCompatActivity).load(data.profileImage).into(nav_view.getHeaderView(0).findViewById<CircularImageView>(R.id.headerImage))
    }

    private fun intialComponents() {
        /* Setup drawer */
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)

        // A null tint list keeps the menu icons in their own colours.
        nav_view.itemIconTintList = null

        /* Select first menu item by default and show Fragment accordingly */
        nav_view.menu.getItem(0).isChecked = true
        // Calling the handler directly does not check the item, so the check mark is set on the
        // line above.
        onNavigationItemSelected(nav_view.menu.getItem(0))
    }

    /**
     * Example: with a ProfileFragment showing and the drawer closed, back reselects the first menu
     * item rather than leaving the activity.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else if (supportFragmentManager.findFragmentById(R.id.container) is ChildFragment) {
            super.onBackPressed()
        } else {
            nav_view.menu.getItem(0).isChecked = true
            onNavigationItemSelected(nav_view.menu.getItem(0))
        }
    }

    /**
     * Returns true for every item, and the drawer is closed after each one, including the two that
     * only start another activity.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Only the five fragment branches assign these. Feedback and share start external intents
        // and leave the title and fragment unchanged.
        val fragment: Fragment
        val fragmentName: String
        val id = item.itemId

        when (id) {
            R.id.nav_my_child -> {
                setTitle(R.string.my_child)
                fragment = ChildFragment.newInstance()
                fragmentName = ChildFragment::class.java.simpleName
                replaceFragment(fragment, false, fragmentName)
            }
            R.id.nav_my_profile -> {
                setTitle(R.string.my_profile)
                fragment = ProfileFragment.newInstance()
                fragmentName = ProfileFragment::class.java.simpleName
                replaceFragment(fragment, false, fragmentName)
            }
            R.id.nav_notification -> {
                setTitle(R.string.notification)
                fragment = NotificationFragment.newInstance()
                fragmentName = NotificationFragment::class.java.simpleName
                replaceFragment(fragment, false, fragmentName)
            }
            R.id.nav_setting -> {
                setTitle(R.string.setting)
                fragment = SettingFragment.newInstance()
                fragmentName = SettingFragment::class.java.simpleName
                replaceFragment(fragment, false, fragmentName)
            }
            R.id.nav_home -> {
                setTitle(R.string.home)
                fragment = HomeFragment.newInstance()
                fragmentName = HomeFragment::class.java.simpleName
                replaceFragment(fragment, false, fragmentName)
            }
            R.id.nav_feedback -> {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                // The chooser lets the user pick which app sends the mail to this address.
                emailIntent.data = Uri.parse("mailto: info@app.example")
                startActivity(Intent.createChooser(emailIntent, "Send feedback"))
            }
            R.id.nav_share -> {

                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                // The link is built from this app's package name, so it points at this app's store
                // page.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + packageName)
                sendIntent.type = "text/plain"
                startActivity(sendIntent)

            }
        }

        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Unregisters before super, pairing with the registration in onStart.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_dashboard
    }


    companion object {
        fun getActivityIntent(context: Context): Intent {
            return Intent(context, DashboardActivity::class.java)
        }
    }
}
