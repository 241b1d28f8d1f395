package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.IntersTimer
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import android.webkit.WebView
import com.cssky.adadapter.AdManager
import com.cssky.adadapter.AdType
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.Config
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.DeviceIDManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.HotSplashActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.UserInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

class App : Application() {

    /** The signed-in user; its id stays empty until login. */
    var userInfo: UserInfo = UserInfo()

    /** Id of the current app session record on the server (set by open/close app). */
    var recordsId: String? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(ForegroundTracker())
        DeviceIDManager.startCollectDeviceId()
    }

    /** Starts the ad SDK with the server's ad config (Config); a second call only answers [onReady] again. */
    fun initADSDK(onReady: () -> Unit) {
        AdManager.init(
            this, Config.appId, mapOf(
                AdType.BANNER to Config.bannerAdId,
                AdType.REWARD to Config.rewardAdId,
                AdType.INTERSTITIAL to Config.intersAdId,
                AdType.SPLASH to Config.splashAdId,
                AdType.FEED to Config.nativeAdId
            ), onReady
        )
    }

    /** Lets the ad SDK's web ads run in [webView]. */
    fun initWebAd(webView: WebView) {
        AdManager.initWebAd(webView)
    }

    /** Asks the server for the user's private-zone layer; [onDone] runs on the main thread whatever the outcome. */
    fun fetchPrivateZoneLayer(onDone: (() -> Unit)? = null) {
        MainScope().launch {
            try {
                val layer = SystemRepository().privateZoneLayer()
                privateZoneLayer = layer.layer
                privateZoneLayerDesc = layer.layerDesc.orEmpty()
                privateZoneEntranceEnabled = layer.entranceEnabled
                isPrivateZoneVip = layer.privateZoneVip
            } catch (e: Exception) {
                LogUtil.e("App", "fetchPrivateZoneLayer failed: ${e.message}")
            }
            onDone?.invoke()
        }
    }

    /**
     * Tracks the page on top and the app's trips to the background: the timed interstitial runs only
     * while the app is in front, and a return from the background shows the warm-start splash ad.
     */
    private class ForegroundTracker : ActivityLifecycleCallbacks {
        private var started = 0
        private var wasInBackground = false

        /** Pages that a warm-start splash ad must not cover. */
        private val noHotSplashPages = setOf(
            "SplashActivity", "SplashAdsActivity", "HotSplashActivity", "PrivatePayActivity", "VIPPayActivity"
        )

        override fun onActivityStarted(activity: Activity) {
            if (started++ == 0) {
                IntersTimer.start()
                if (wasInBackground && isNoRisk && !isVip && activity.javaClass.simpleName !in noHotSplashPages) {
                    activity.startActivity(Intent(activity, HotSplashActivity::class.java))
                }
            }
        }

        override fun onActivityStopped(activity: Activity) {
            if (--started == 0) {
                wasInBackground = true
                IntersTimer.cancel()
            }
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
            // a timed interstitial that waits for an allowed page shows once one comes up
            IntersTimer.showAd()
        }

        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            if (currentActivity === activity) currentActivity = null
        }
    }

    companion object {
        @get:JvmName("instance")
        lateinit var instance: App

        fun getInstance(): App = instance

        /** Login token, kept in SP "TOKEN" across starts. */
        var token: String
            get() = SpUtil.getString(instance, "TOKEN")
            set(value) = SpUtil.putString(instance, "TOKEN", value)

        var currentActivity: Activity? = null

        /** The app-wide ad model: every ad delegate reports through it. */
        @get:JvmName("adsViewModel")
        val adsViewModel: AdsViewModel by lazy { AdsViewModel() }

        fun getAdsViewModel() = adsViewModel

        @get:JvmName("isVipFlag")
        var isVip = false
        @get:JvmName("isComicVipFlag")
        var isComicVip = false
        @get:JvmName("isNovelVipFlag")
        var isNovelVip = false
        var shortVideoVip = false
        @get:JvmName("isPrivateZoneVipFlag")
        var isPrivateZoneVip = false
        @get:JvmName("isNoRiskFlag")
        var isNoRisk = true
        /** Server-side "ad-free until" time in ms; 0 when the user has none. */
        var noAdTime = 0L
        /** Private-zone layer of the user: "RISK" sends the user to the private-zone wall. */
        var privateZoneLayer: String? = null
        private var privateZoneLayerDesc: String = ""
        private var privateZoneEntranceEnabled = false

        fun isVip() = isVip
        fun isComicVip() = isComicVip
        fun isNovelVip() = isNovelVip
        fun isShortVideoVip() = shortVideoVip
        fun isPrivateZoneVip() = isPrivateZoneVip
        fun isNoRisk() = isNoRisk
        fun isNoAdTime() = noAdTime > System.currentTimeMillis()
        fun hasUserInfo() = instance.userInfo.id.isNotEmpty()
        fun isPrivateZoneEntranceEnabled() = privateZoneEntranceEnabled
        fun getPrivateZoneLayerDesc() = privateZoneLayerDesc
        fun getChannel(): String = SpUtil.getString(instance, "KEY_CHANNEL")

        /** Takes the user the server returned, with its VIP, risk and ad-free flags. */
        fun setUser(user: UserInfo) {
            instance.userInfo = user
            isVip = user.vip
            isComicVip = user.comicVip
            isNovelVip = user.novelVip
            shortVideoVip = user.shortVideoVip
            isPrivateZoneVip = user.privateZoneVip
            isNoRisk = !user.risk
            noAdTime = user.noAdTime
        }
    }
}
