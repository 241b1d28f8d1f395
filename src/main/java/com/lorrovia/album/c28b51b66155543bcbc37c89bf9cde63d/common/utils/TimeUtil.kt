package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils

import java.text.SimpleDateFormat
import java.util.Locale

object TimeUtil {
    /** A duration in ms as "HH:mm:ss". */
    fun checkTime(millis: Long): String {
        val seconds = millis.coerceAtLeast(0) / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    /** "yyyy-MM-dd HH:mm:ss" (or a plain epoch in ms) as epoch ms; 0 when empty or unreadable. */
    fun getDate(date: String?): Long {
        if (date.isNullOrBlank()) return 0
        date.toLongOrNull()?.let { return it }
        return runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date)?.time }.getOrNull() ?: 0
    }
}
