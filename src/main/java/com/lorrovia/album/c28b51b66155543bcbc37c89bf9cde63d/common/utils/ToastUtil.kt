/*
 * Shows toasts by posting each one through mainHandler to App.instance; null or empty text shows
 * nothing.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils

import android.widget.Toast
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App

object ToastUtil {
    fun showMessage(msg: String?) {
        if (msg.isNullOrEmpty()) return
        mainHandler.post { Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show() }
    }

    fun showMessage(msg: String?, duration: Long) {
        if (msg.isNullOrEmpty()) return
        mainHandler.post {
            // Any duration above 2000 ms picks the long toast; 2000 or less, including zero or
            // negative, picks the short one.
            Toast.makeText(App.instance, msg, if (duration > 2000L) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }
}
