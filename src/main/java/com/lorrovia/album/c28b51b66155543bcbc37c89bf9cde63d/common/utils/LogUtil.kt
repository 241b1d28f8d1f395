/*
 * Wraps android.util.Log; the one-argument forms log under the tag Album.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils

import android.util.Log

object LogUtil {
    private const val TAG = "Album"

    fun d(msg: String) = d(TAG, msg)
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    /**
     * Warnings have no default-tag form.
     */
    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun e(msg: String) = e(TAG, msg)
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
