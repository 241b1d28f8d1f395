package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils

import android.os.Handler
import android.os.Looper

/** The main thread's handler; getMainHandler() (MainHandlerAccess.kt) returns the same one. */
val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
