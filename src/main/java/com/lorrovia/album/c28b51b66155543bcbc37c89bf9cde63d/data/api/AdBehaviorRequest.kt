package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

/** One ad event as the server keeps it: where and in which group, what happened, and the network's ad info. */
data class AdBehaviorRequest(
    val groupId: String,
    val triggerPoint: String,
    val behaviorType: String,   // AdBehavior.type
    val packageName: String,
    val lookAdNum: Int,
    val isPreAd: Boolean,
    val adUniqueId: String?,
    val adType: Int,
    val placementId: String?,
    val requestId: String?,
    val ecpm: String?
)
