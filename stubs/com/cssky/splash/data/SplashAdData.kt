// Stand-in for the splash SDK's (com.cssky.splash) page data; the real SDK is not served by any registry.
package com.cssky.splash.data

import java.io.Serializable

/** What the "watch N ads" page shows: how many ads, its images, title, button cool-down and floating entry. */
data class SplashAdData(
    val numberOfAds: Int,
    val imageJson: List<String>?,
    val progressImageJson: List<String>?,
    val imageAdCountJson: List<String>?,
    val titleOfAds: String?,
    val isMinor: Boolean,
    val buttonCooldown: Long,
    val floatingTrafficDownloadUrl: String?,
    val floatingTrafficIcon: String?,
    val adultPromptText: String?
) : Serializable
