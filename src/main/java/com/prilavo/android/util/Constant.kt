/*
 * Groups four distinct integer codes, read as Constant.PERMISSIONS_REQUEST_CODE.<name> via a
 * companion object.
 */
package com.prilavo.android.util

class Constant {
    interface PERMISSIONS_REQUEST_CODE {
        companion object {
            /**
             * A plain val rather than const, so it cannot be an annotation argument.
             */
            val REQUEST_CODE_STORAGE = 3219
            val REQUEST_CODE_STORAGE_CAMERA = 3217
            val REQUEST_CODE_PICK_IMAGE_FROM_GALLERY = 3215
            val REQUEST_CODE_PICK_IMAGE_FROM_CAMERA = 3214
        }
    }
}
