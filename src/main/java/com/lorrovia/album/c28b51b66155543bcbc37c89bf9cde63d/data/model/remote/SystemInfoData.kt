package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

/** All configuration as the server sends it at start-up. */
data class AllConfig(val sys: SystemInfoData? = null, val advertisement: AdData? = null)

/** System information: the ad block, switches and the complaint entry. */
data class SystemInfoData(
    val ad: AdConfig? = null,
    val system: SystemConfig? = null,
    val complaintConfig: ComplaintConfig? = null
) {
    /** Interval of the timed interstitial, in seconds (0: off). */
    fun getMillisTime(isVip: Boolean): Long = ad?.let { if (isVip) it.vipIntersSeconds else it.intersSeconds } ?: 0L
}

/** A switch that is set apart for ordinary and VIP users. */
data class AdSwitch(val normal: Boolean = false, val vip: Boolean = false) {
    fun on(isVip: Boolean) = if (isVip) vip else normal
}

data class AdConfig(
    val id: String = "",
    val adBool: Boolean = false,
    val banner: AdSwitch? = null,
    val reward: AdSwitch? = null,
    val inters: AdSwitch? = null,
    val chapter: AdSwitch? = null,
    val native: AdSwitch? = null,
    val front: AdSwitch? = null,
    /** "global": the timed interstitial shows on any page; otherwise only on [intersPages]. */
    val intersMode: String? = null,
    val intersPages: List<String>? = null,
    val intersSeconds: Long = 0,
    val vipIntersSeconds: Long = 0,
    val combineInters: Boolean = false,
    /** Triggers that get an interstitial of their own. */
    val specialInters: List<String>? = null
)

data class SystemConfig(
    val searchBool: Boolean = false,
    val youliaoImgNv: String? = null,
    val youliaoImgNan: String? = null
)

data class ComplaintConfig(val serviceUrl: String? = null, val jumpType: Int? = null)
