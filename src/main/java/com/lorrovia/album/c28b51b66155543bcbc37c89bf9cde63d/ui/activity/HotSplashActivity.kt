/*
 * Shows a splash ad when this screen comes up on resume, may follow it with an interstitial, and
 * then finishes. onResume starts the splash through AdShowManager and arms fallbackRunnable on
 * mainHandler. The ad callbacks either cancel that timer once an ad loads or shows, or call close.
 * After the splash closes, showIntersAdOrClose decides whether to re-arm the timer for an
 * interstitial. Every exit goes through close, which cancels the timer and calls finish only if
 * the activity is not already finishing or destroyed.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.SplashAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.mainHandler
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityHotSplashBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.SplashViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo

class HotSplashActivity : BaseActivity<ActivityHotSplashBinding, SplashViewModel>() {

    private val TAG = "HotSplashActivity"

    /**
     * Guards onResume so the ad flow starts once per instance, even if the activity is resumed
     * again later.
     */
    private var shown = false

    /**
     * In milliseconds: if no load or show callback cancels the timer within 10 s, fallbackRunnable
     * closes the screen.
     */
    private val FALLBACK_TIMEOUT = 10_000L

    private val adsViewModel: AdsViewModel by lazy {
        App.getAdsViewModel()
    }

    override fun getViewBinding(): ActivityHotSplashBinding =
        ActivityHotSplashBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<SplashViewModel> =
        SplashViewModel::class.java

    override fun shouldShowGlobalFab(): Boolean = false

    override fun onResume() {
        super.onResume()
        if (shown) return
        shown = true

        // Posting to openAds defers the ad request until the container is attached and its queued
        // work has run, so the splash has a view to render into.
        binding.openAds.post {
            showSplashAd()
        }

        // 兜底
        mainHandler.postDelayed(
            fallbackRunnable,
            FALLBACK_TIMEOUT
        )
    }

    // 保证关闭
    private val fallbackRunnable =
        Runnable {
            close()
        }

    private fun showSplashAd() {
        LogUtil.d(TAG, "showSplashAd")
        AdShowManager.showSplashAd(
            this,
            binding.openAds,
            object : SplashAdStateDelegate(
                adsViewModel,
                AdTrigger.RESUME_SPLASH.value
            ) {

                override fun onLoadSuccess(adEcpmInfo: AdEcpmInfo?) {
                    super.onLoadSuccess(adEcpmInfo)
                    LogUtil.d(TAG, "onLoadSuccess")
                    // 开屏加载成功，取消  关闭兜底
                    mainHandler.removeCallbacks(fallbackRunnable)
                }

                override fun onLoadFail(errMsg: String) {
                    super.onLoadFail(errMsg)
                    LogUtil.d(TAG, "onLoadFail: $errMsg")
                    close()
                }

                override fun onShowSuccess(adEcpmInfo: AdEcpmInfo?) {
                    super.onShowSuccess(adEcpmInfo)
                    LogUtil.d(TAG, "onShowSuccess")
                    mainHandler.removeCallbacks(fallbackRunnable)
                }


                override fun onShowFail(errMsg: String) {
                    super.onShowFail(errMsg)
                    LogUtil.d(TAG, "onShowFail: $errMsg")
                    close()
                }

                override fun onAdClose(closeType: Int, adEcpmInfo: AdEcpmInfo?) {
                    super.onAdClose(closeType, adEcpmInfo)
                    LogUtil.d(TAG, "onAdClose")
                    // The splash flow ends here either way: an interstitial follows, or the screen
                    // closes.
                    showIntersAdOrClose()
                }

            }
        )
    }

    private fun showIntersAdOrClose() {
        // 判断是否展示插屏广告
        if (AdShowManager.shouldShowIntersAd(App.isVip())) {
            showIntersAd()
        } else {
            close()
        }
    }

    private fun showIntersAd() {
        LogUtil.d(TAG, "showIntersAd")
        // 插屏加载
        mainHandler.postDelayed(fallbackRunnable, FALLBACK_TIMEOUT)
        AdShowManager.showIntersAd(
            this,
            object : IntersAdStateDelegate(
                adsViewModel,
                AdTrigger.RESUME_INTERS.value
            ) {
                override fun onAdShow(
                    adEcpmInfo: AdEcpmInfo?,
                    transId: String?
                ) {
                    super.onAdShow(adEcpmInfo, transId)
                    LogUtil.d(
                        TAG,
                        "inters onAdShow"
                    )
                    mainHandler.removeCallbacks(fallbackRunnable)
                }

                override fun onAdClose(
                    adEcpmInfo: AdEcpmInfo?,
                    transId: String?
                ) {
                    super.onAdClose(adEcpmInfo, transId)
                    LogUtil.d(
                        TAG,
                        "inters onAdClose"
                    )
                    close()
                }
            },
            App.isVip()
        )
    }

    private fun close() {
        mainHandler.removeCallbacks(fallbackRunnable)

        // Both the fallback and an ad callback can reach close, and this check keeps finish from
        // running again once it has started.
        if (!isFinishing && !isDestroyed) {
            finish()
        }
    }

    override fun onDestroy() {
        // Cancels any pending fallback so the shared handler no longer holds a runnable that
        // points at this destroyed activity.
        mainHandler.removeCallbacks(fallbackRunnable)
        super.onDestroy()
    }
}
