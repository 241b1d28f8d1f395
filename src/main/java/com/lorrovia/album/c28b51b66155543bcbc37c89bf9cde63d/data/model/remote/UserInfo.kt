package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

/** The user as the server returns it. */
data class UserInfo(
    val id: String = "",
    val nickname: String? = null,
    var gender: String? = null,
    var phone: String? = null,
    val comicModuleExpiry: String? = null
)
