package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils

object DeviceUtil {
    /** A device id is usable when it is not blank and not all zeros, dashes or "unknown". */
    fun isValidIdentity(id: String?): Boolean {
        if (id.isNullOrBlank()) return false
        if (id.equals("unknown", ignoreCase = true) || id.equals("null", ignoreCase = true)) return false
        return id.any { it != '0' && it != '-' }
    }
}
