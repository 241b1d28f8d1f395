// Stand-in for the ad network SDK (com.cssky.adadapter.AdManager); the real SDK is not served by any registry.
// An ad network is not rebuilt: no ad content is fetched. Each show call answers through its listener on the main
// thread in the order a real network does (show, then reward for reward ads, then close), each callback with an
// AdEcpmInfo of a fresh adUniqueId and the placement of its format. Banner, feed and splash ads put a small plain
// "AD" placeholder into the given container, with a close ("×") or skip button.
package com.cssky.adadapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.cssky.adadapter.listener.BannerAdListener
import com.cssky.adadapter.listener.FeedAdListener
import com.cssky.adadapter.listener.InterstitialAdListener
import com.cssky.adadapter.listener.RewardAdListener
import com.cssky.adadapter.listener.SplashAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import java.util.UUID

object AdManager {
    private const val NOT_READY = -1
    private const val SPLASH_SECONDS = 5L

    private val main = Handler(Looper.getMainLooper())
    private var appId: String? = null
    private var placements: Map<AdType, String> = emptyMap()

    val isInitialized: Boolean get() = appId != null

    /** Sets the app and its placements; a second call only answers [onReady] again. */
    fun init(context: Context, appId: String, placements: Map<AdType, String>, onReady: () -> Unit) {
        if (!isInitialized) {
            this.appId = appId
            this.placements = placements
        }
        main.post(onReady)
    }

    /** Web ads run in the given page: the network's page script needs JavaScript. */
    fun initWebAd(webView: WebView) {
        webView.settings.javaScriptEnabled = true
    }

    /** Preloading: no ad content is fetched here, so there is nothing to keep ready. */
    fun loadRewardAd(activity: Activity) {}

    fun loadInterstitialAd(activity: Activity) {}

    fun showBannerAd(activity: Activity, container: ViewGroup, listener: BannerAdListener) {
        if (!isInitialized) return post { listener.onAdLoadError(NOT_READY, "sdk not initialised") }
        val info = info(AdType.BANNER)
        placeholder(activity, container, "×", { listener.onAdClick(info, info.requestId) }) {
            listener.onAdClose(info, info.requestId)
        }
        post { listener.onAdShow(info, info.requestId) }
    }

    fun showFeedAd(activity: Activity, container: ViewGroup, listener: FeedAdListener) {
        if (!isInitialized) return post { listener.onAdLoadError(NOT_READY, "sdk not initialised") }
        val info = info(AdType.FEED)
        placeholder(activity, container, "×", { listener.onAdClick(info, info.requestId) }) {
            listener.onAdClose(info, info.requestId)
        }
        post { listener.onAdShow(info, info.requestId) }
    }

    /** The app-wide feed placement (dialogs): the same placeholder. */
    fun showGlobalFeedAd(activity: Activity, container: ViewGroup, listener: FeedAdListener) =
        showFeedAd(activity, container, listener)

    /** Reward ad: shown, played to the end, rewarded, then closed. [customExt] goes back in the reward's extras. */
    fun showRewardAd(activity: Activity, listener: RewardAdListener, customExt: String?) {
        if (!isInitialized) return post { listener.onAdLoadError(NOT_READY, "sdk not initialised") }
        val info = info(AdType.REWARD)
        val transId = info.requestId
        post { listener.onAdShow(info, transId) }
        post { listener.onVideoComplete(info, transId) }
        post { listener.onReward(info, transId, true, 0, Bundle().apply { putString("customExt", customExt) }) }
        post { listener.onAdClose(info, transId) }
    }

    fun showInterstitialAd(activity: Activity, listener: InterstitialAdListener) {
        if (!isInitialized) return post { listener.onAdLoadError(NOT_READY, "sdk not initialised") }
        val info = info(AdType.INTERSTITIAL)
        post { listener.onAdShow(info, info.requestId) }
        post { listener.onAdClose(info, info.requestId) }
    }

    /** Splash ad at [height] px (0: the container's own): skippable, closes itself after a few seconds. */
    fun showSplashAd(activity: Activity, container: ViewGroup, height: Int, listener: SplashAdListener) {
        if (!isInitialized) return post { listener.onLoadFail("sdk not initialised") }
        val info = info(AdType.SPLASH)
        var open = true
        val close = { type: Int ->
            if (open) {
                open = false
                container.removeAllViews()
                listener.onAdClose(type, info)
            }
        }
        post { listener.onLoadSuccess(info) }
        post {
            placeholder(activity, container, "跳过", { listener.onAdClick(info) }) { close(SplashAdListener.CLOSE_SKIP) }
            if (height > 0) container.getChildAt(0).layoutParams.height = height
            listener.onShowSuccess(info)
            main.postDelayed({ close(SplashAdListener.CLOSE_END) }, SPLASH_SECONDS * 1000)
        }
    }

    private fun info(type: AdType) = AdEcpmInfo().apply {
        adUniqueId = UUID.randomUUID().toString().replace("-", "")
        adType = type.id
        placementId = placements[type]
        requestId = UUID.randomUUID().toString()
        ecpm = "0"
    }

    private fun post(block: () -> Unit) {
        main.post(block)
    }

    /** A plain grey "AD" box (click: [onClick]) with a [closeLabel] button that removes it (then [onClose]). */
    private fun placeholder(activity: Activity, container: ViewGroup, closeLabel: String, onClick: () -> Unit, onClose: () -> Unit) {
        val box = LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(Color.LTGRAY)
        }
        box.addView(TextView(activity).apply {
            text = "AD"
            gravity = Gravity.CENTER
            setOnClickListener { onClick() }
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        box.addView(TextView(activity).apply {
            text = closeLabel
            setPadding(16, 8, 16, 8)
            setOnClickListener {
                container.removeView(box)
                onClose()
            }
        })
        container.removeAllViews()
        container.addView(box, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        container.visibility = View.VISIBLE
    }
}
