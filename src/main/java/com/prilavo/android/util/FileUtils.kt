package com.prilavo.android.util

import android.content.Context
import android.net.Uri
import java.io.File

object FileUtils {

    fun getUri(file: File?): Uri = Uri.fromFile(file)

    /**
     * The file behind a Uri: a file Uri gives its path, a content Uri is copied into the cache.
     */
    fun getFile(context: Context, uri: Uri): File {
        if (uri.scheme == "file") {
            return File(uri.path)
        }
        val file = File.createTempFile("image", ".jpg", context.cacheDir)
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }
}
