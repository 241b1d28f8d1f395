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
    val noAdTime: Long = 0,
    /** Images of the worn avatar frame, nameplate and wall; null when none is worn. */
    val headImgAssetImg: String? = null,
    val nameplateAssetImg: String? = null,
    val backgroundAssetImg2: String? = null,
    /** Coins. */
    val balance: Int = 0,
    /** The user id as shown to the user. */
    val showUserId: String? = null
)
