/*
 * A single shared instance, tied to the application context, reads and writes one private
 * preferences file. Writes go through apply, so reads in this process see them at once while the
 * disk write happens in the background. The user record is stored as Gson JSON and rebuilt on each
 * read, so every getUserData call returns a new object, and changes to it are kept only after
 * setUserData is called with it.
 */
package com.prilavo.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.prilavo.android.api.response.LoginResponse;

import static com.zenneza.android.constant.ConstantsKt.getCONSTANT_FCM_TOKEN;
import static com.zenneza.android.constant.ConstantsKt.getIS_USER_LOGIN;
import static com.zenneza.android.constant.ConstantsKt.getUSER_DATA;
import static com.zenneza.android.constant.ConstantsKt.getUSER_PREFERENCE;

/**
 * The logged-in user, the logged-in flag and the device's push token, kept in the
 * USER_PREFERENCE shared preferences.
 */
public class UserPreference {

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static UserPreference instance;

    private final Context context;

    private final SharedPreferences preferences;

    /**
     * Private, so instances come only from getInstance.
     */
    private UserPreference(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(getUSER_PREFERENCE(), Context.MODE_PRIVATE);
    }

    public static synchronized UserPreference getInstance(Context context) {
        // One instance per application: a new process (or test) gets its own.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UserPreference(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isUserLogin() {
        // False when the flag was never written or has been removed by clearUserDetails.
        return preferences.getBoolean(getIS_USER_LOGIN(), false);
    }

    public void setUserLogin(boolean userLogin) {
        preferences.edit().putBoolean(getIS_USER_LOGIN(), userLogin).apply();
    }

    public LoginResponse.Data getUserData() {
        // With nothing stored, getString returns null and Gson's fromJson returns null for null
        // input, so callers get null before login and after clearUserDetails.
        return new Gson().fromJson(preferences.getString(getUSER_DATA(), null), LoginResponse.Data.class);
    }

    public void setUserData(LoginResponse.Data userData) {
        // Passing null stores the text "null", which getUserData reads back as null.
        preferences.edit().putString(getUSER_DATA(), new Gson().toJson(userData)).apply();
    }

    public String getDeviceToken() {
        // Null until a token has been stored.
        return preferences.getString(getCONSTANT_FCM_TOKEN(), null);
    }

    public void setDeviceToken(String deviceToken) {
        preferences.edit().putString(getCONSTANT_FCM_TOKEN(), deviceToken).apply();
    }

    /**
     * Logs the user out; the device token belongs to the device and stays.
     */
    public void clearUserDetails() {
        preferences.edit().remove(getUSER_DATA()).remove(getIS_USER_LOGIN()).apply();
    }
}
