package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AdConfig

/** The ad network's app id (from the server's ad config) and its placement of each ad format. */
object Config {
    /** The server's ad config; its id is the app id the ad SDK starts with. */
    var adConfig: AdConfig? = null

    @JvmName("updateAdConfig")
    fun setAdConfig(adConfig: AdConfig) {
        this.adConfig = adConfig
    }

    val appId: String get() = adConfig?.id.orEmpty()

    const val bannerAdId = "banner_001"
    const val rewardAdId = "reward_001"
    const val intersAdId = "inters_001"
    const val splashAdId = "splash_001"
    const val nativeAdId = "native_001"
}
