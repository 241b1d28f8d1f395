// Stand-in for the ad network SDK's (com.cssky.adadapter) per-ad info; the real SDK is not served by any registry.
package com.cssky.adadapter.model

/** What the network tells about one shown ad: its id, format, placement, request and price. */
class AdEcpmInfo {
    var adUniqueId: String? = null
    var adType: Int = 0
    var placementId: String? = null
    var requestId: String? = null
    var ecpm: String? = null

    override fun toString() =
        "AdEcpmInfo(adUniqueId=$adUniqueId, adType=$adType, placementId=$placementId, requestId=$requestId, ecpm=$ecpm)"
}
