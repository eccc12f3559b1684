/*
 * Top-level shared values: string codes, preference and data keys, a map zoom level and request
 * codes.
 */
package com.zenneza.android.constant

val DEVICE_TYPE = "1"

val COUNTRY_CODE = "91"

val LOCATION_UPDATE_INTERVAL = 10000L

val LATITUDE = "latitude"
val LONGITUDE = "longitude"

val DATA = "data"

val USER_PREFERENCE = "user_preference"
val USER_DATA = "user_data"
val CONSTANT_FCM_TOKEN = "fcm_token"
val IS_INTRO_SCREEN = "is_intro_screen"
val IS_USER_LOGIN = "is_user_login"

val SUCCESS = "1"
val FAIL = "0"
val USER_TYPE_PARENT = "2"
val TRIP_START = "1"
val TRIP_STOP = "2"


val ZOOM_LEVEL = 18f

/**
 * The two address request codes hold different values, so a code identifies exactly one of them.
 */
val REQUEST_CODE_SCHOOL_ADDRESS = 2
val REQUEST_CODE_HOME_ADDRESS = 1
