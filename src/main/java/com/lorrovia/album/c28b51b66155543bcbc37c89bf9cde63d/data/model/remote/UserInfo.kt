package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

/** The user as the server returns it. */
data class UserInfo(
    val id: String = "",
    val nickname: String? = null,
    var gender: String? = null,
    var phone: String? = null,
    val comicModuleExpiry: String? = null,
    val vip: Boolean = false,
    val comicVip: Boolean = false,
    val novelVip: Boolean = false,
    val shortVideoVip: Boolean = false,
    val privateZoneVip: Boolean = false,
    /** true: the server rates this user a risk (App.isNoRisk is its negation). */
    val risk: Boolean = false,
    /** "Ad-free until" time in ms, 0 for none. */
    val noAdTime: Long = 0
)
