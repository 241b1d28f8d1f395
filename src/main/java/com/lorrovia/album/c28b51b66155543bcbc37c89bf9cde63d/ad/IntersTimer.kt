/*
 * Runs a single countdown whose length in seconds comes from app config for the current VIP
 * status, and tries to show an interstitial ad when it expires. In global mode the ad is requested
 * straight from onFinish unless global interstitials are disabled or the VIP tab is visible.
 * Otherwise onFinish only arms the adShowReadied flag and calls showAd, which maps the current
 * screen to a place name and asks AppDataManager whether that place allows an ad. The flag stays
 * armed until an ad is requested or cancel runs, so a later call to the public showAd can still
 * fire it.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad

import android.os.CountDownTimer

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.VipFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

object IntersTimer {

    private const val TAG = "IntersTimer"

    /**
     * Lazy, so App.adsViewModel is first read when an ad is requested, not when this object is
     * created.
     */
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    private var countDownTimer: CountDownTimer? = null

    // 是否准备好开始展示
    private var adShowReadied = false

    /**
     * start does not reset adShowReadied, so a flag armed by an earlier countdown survives a
     * restart.
     */
    fun start() {
        // 时间 秒
        val time = AppDataManager.getSystemInfoData()?.getMillisTime(App.isVip) ?: 0L
        LogUtil.d(TAG, "start -> time: $time")
        // A missing config or a value of 0 returns here, before the cancel below, so any timer
        // already running keeps going.
        if (time <= 0) {
            return
        }
        countDownTimer?.cancel()
        // For example, a time of 30 gives a 30000 ms countdown; ticks come every 1000 ms and are
        // only logged.
        countDownTimer = object :
            CountDownTimer(time * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                LogUtil.d(TAG, "onTick: $millisUntilFinished")
            }

            override fun onFinish() {
                LogUtil.d(TAG, "onFinish")
                // The mode and enable checks run when the timer finishes, not when it starts, so
                // config read at that moment decides.
                val isGlobalIntersMode = AppDataManager.isGlobalIntersMode(App.isVip)
                if (isGlobalIntersMode) {
                    // 全局模式
                    if (!AppDataManager.globalIntersEnable(App.isVip)) {
                        return
                    }
                    // VIP Tab 不弹广告
                    if (isVipTabShowing()) {
                        return
                    }
                    // Global mode uses the GLOBAL_TIME trigger and skips the per-place check in
                    // showAd.
                    AdShowManager.showIntersAd(
                        activity = App.currentActivity,
                        delegate = object : IntersAdStateDelegate(
                            adsViewModel,
                            AdTrigger.GLOBAL_TIME.value,
                            isTimerTrigger = true
                        ) {},
                        isVip = App.isVip
                    )
                } else {
                    // The flag must be set before showAd, or showAd does nothing; if the place is
                    // refused, the flag stays set for a later call.
                    adShowReadied = true
                    showAd()
                }
            }
        }
        countDownTimer?.start()
    }

    /**
     * Only MainActivity's current fragment is checked; any other activity, or no activity, gives
     * false.
     */
    private fun isVipTabShowing(): Boolean {
        val activity = App.currentActivity
        if (activity is MainActivity) {
            return activity.getCurrentFragment() is VipFragment
        }
        return false
    }

    /**
     * Disarms a pending page-mode ad and drops the timer, so the next start builds a new one.
     */
    fun cancel() {
        adShowReadied = false
        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun showAd() {
        if (adShowReadied) {
            val activity = App.currentActivity
            // With no current activity, place stays empty and that empty name is still passed to
            // shouldShowIntersAd.
            var place = ""
            var className: String?
            if (activity != null) {
                className = activity::class.java.simpleName
                LogUtil.d(TAG, "className: $className")
                // The simple class name is matched by substring and the first matching branch
                // wins, e.g. NovelDetailsActivity gives detail.
                place = when {
                    className.contains("ComicClassActivity") || className.contains(
                        "NovelClassActivity"
                    ) -> {
                        "category"
                    }

                    className.contains("ComicDetailsActivity") || className.contains(
                        "NovelDetailsActivity"
                    ) -> {
                        "detail"
                    }

                    className.contains("ReadingNovelActivity") -> {
                        "read"
                    }

                    // The profile check runs after the home check, so it wins if both match; any
                    // other fragment gives an empty place.
                    activity is MainActivity -> {
                        LogUtil.d(TAG, "MainActivity")
                        var place = ""
                        if (activity.getCurrentFragment()
                                ?.javaClass?.simpleName?.contains(
                                    "ComicFragment"
                                ) == true
                        ) {
                            place = "home"
                        }

                        if (activity.getCurrentFragment()?.javaClass?.simpleName?.contains(
                                "MineFragment"
                            ) == true
                        ) {
                            place = "profile"
                        }
                        place
                    }

                    className.contains("NovelSearchActivity") || className.contains(
                        "ComicSearchActivity"
                    ) || className.contains("VideoSearchActivity") -> {
                        "search"
                    }

                    else -> {
                        ""
                    }
                }
            }

            val show = AppDataManager.shouldShowIntersAd(place, App.isVip)
            if (show) {
                // The flag is cleared before the request, so repeated showAd calls do not request
                // a second ad from the same countdown.
                adShowReadied = false
                AdShowManager.showIntersAd(
                    activity = App.currentActivity,
                    delegate = object : IntersAdStateDelegate(
                        adsViewModel,
                        AdTrigger.PAGE_TIME.value,
                        isTimerTrigger = true
                    ) {},
                    isVip = App.isVip
                )
            }
        }
    }
}
