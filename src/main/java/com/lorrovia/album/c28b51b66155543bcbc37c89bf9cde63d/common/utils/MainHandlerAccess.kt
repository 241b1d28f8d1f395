/*
 * Returns the same lazily created main-thread Handler as mainHandler.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils

import android.os.Handler

fun getMainHandler(): Handler = mainHandler
