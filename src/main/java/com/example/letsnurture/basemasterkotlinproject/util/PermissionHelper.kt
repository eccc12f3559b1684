package com.example.letsnurture.basemasterkotlinproject.util

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity

import com.prilavo.android.R

/**
 * This class used to handle all kind of permission related work
 */

class PermissionHelper {
    companion object {
        //check if permission is granted or not
        fun hasPermission(context: Context, permission: String): Boolean {
            // Below API 23 (M), permissions are granted at install time, so this is always true
            // there.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                true
            else
                (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
        }

        //check if multiple permissions are granted or not
        fun hasPermissions(context: Context, permissions: Array<out String>): Boolean {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                true
            else
                permissions.none { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        }

        //request multiple permissions
        fun requestPermissions(activity: AppCompatActivity, permissions: Array<out String>, requestCode: Int) {
            val nonGrantedPermissions = getNonGrantedPermissions(activity, permissions)
            // Only permissions still denied are requested. When all are granted, no request is
            // made and no result callback follows.
            if (nonGrantedPermissions.isNotEmpty())
                ActivityCompat.requestPermissions(activity, nonGrantedPermissions, requestCode)
        }

        //request multiple permissions
        fun requestPermissions(fragment: Fragment, permissions: Array<out String>, requestCode: Int) {
            // The !! throws when the fragment is not attached to a context.
            val nonGrantedPermissions = getNonGrantedPermissions(fragment.context!!, permissions)
            if (nonGrantedPermissions.isNotEmpty())
                fragment.requestPermissions(nonGrantedPermissions, requestCode)
        }

        //get non granted permissions
        private fun getNonGrantedPermissions(context: Context, permissions: Array<out String>): Array<out String> {
            // Keeps the input order. For example, [CAMERA, LOCATION] with only CAMERA granted
            // gives [LOCATION].
            return permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }.toTypedArray()
        }


        //To check if all permissions require showing rationale message from user or not.
        fun shouldShowPermissionRationale(activity: AppCompatActivity, permissions: Array<out String>): Boolean {
            // True only when every permission needs a rationale. If any one does not, the result
            // is false. An empty array gives true.
            return !permissions.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        }

        //To check if all permissions require showing rationale message from user or not.
        fun shouldShowPermissionRationale(fragment: Fragment, permissions: Array<out String>): Boolean {
            // Same rule as the activity version, asked through the fragment.
            return !permissions.any { !fragment.shouldShowRequestPermissionRationale(it) }
        }

        //Open Setting screen, so user can do manually permission grant
        fun openSettingScreen(activity: AppCompatActivity, requestCode: Int) {
            // Opens the app details screen for the package in this URI. The result comes back in
            // onActivityResult with requestCode.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, //it opens Application details window
                    Uri.parse("package:com.prilavo.android"))
            activity.startActivityForResult(intent, requestCode)
        }

        //Open Setting screen, so user can do manually permission grant
        fun openSettingScreen(fragment: Fragment, requestCode: Int) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, //it opens Application details window
                    Uri.parse("package:com.prilavo.android"))
            fragment.startActivityForResult(intent, requestCode)
        }

        //Show the setting screen so user can grant the permission
        fun showAlertForPermissionRequired(fragment: Fragment, msg: String, requestCode: Int) {
            // Only a positive button is set. Dismissing the dialog any other way opens no settings
            // screen.
            val dialog = AlertDialog.Builder(fragment.context).create()
            dialog.setTitle(fragment.context?.getString(R.string.open_setting))
            dialog.setMessage(msg)
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, fragment.context?.getString(R.string.str_settings),
                    { _, _ ->
                        openSettingScreen(fragment, requestCode)
                    })
            dialog.show()
        }

        //Show the setting screen so user can grant the permission
        fun showAlertForPermissionRequired(activity: AppCompatActivity, msg: String, requestCode: Int) {
            val dialog = AlertDialog.Builder(activity).create()
            dialog.setTitle(activity.getString(R.string.open_setting))
            dialog.setMessage(msg)
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.str_settings),
                    { _, _ ->
                        openSettingScreen(activity, requestCode)
                    })
            dialog.show()
        }

        //show the rational dialog when user denied at least one permission and does not check never ask again.
        // so when user will try again it can again asking for permission
        fun showRationalDialog(activity: AppCompatActivity, msg: String, permissions: Array<out String>, requestCode: Int) {
            val dialog = AlertDialog.Builder(activity).create()
            dialog.setTitle(activity.getString(R.string.str_retry))
            dialog.setMessage(msg)
            // Retry goes through requestPermissions again, so permissions granted in the meantime
            // are not asked for again.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.str_retry),
                    { _, _ ->
                        PermissionHelper.requestPermissions(activity, permissions, requestCode)
                    })
            dialog.show()
        }

        //show the rational dialog when user denied at least one permission and does not check never ask again.
        // so when user will try again it can again asking for permission
        fun showRationalDialog(fragment: Fragment, msg: String, permissions: Array<out String>, requestCode: Int) {
            val dialog = AlertDialog.Builder(fragment.context).create()
            dialog.setTitle(fragment.context?.getString(R.string.str_retry))
            dialog.setMessage(msg)
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, fragment.context?.getString(R.string.str_retry),
                    { _, _ ->
                        PermissionHelper.requestPermissions(fragment, permissions, requestCode)
                    })
            dialog.show()
        }
    }
}
