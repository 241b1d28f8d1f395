// Stand-in for the ad network SDK's (com.cssky.adadapter) ad formats; the real SDK is not served by any registry.
package com.cssky.adadapter

/** The ad formats, with the id the network reports in AdEcpmInfo.adType. */
enum class AdType(val id: Int) {
    BANNER(1),
    REWARD(2),
    INTERSTITIAL(3),
    SPLASH(4),
    FEED(5)
}
