/*
 * Drives AdShowManager's reward, banner and interstitial entry points under Robolectric and checks
 * both what the app does on screen and the ad behaviour objects that BackendServer stores. setUp
 * gives every test the same starting state: a seeded server, an ad configuration with all three
 * slots switched on, a signed-in user, no risk flag, no ad-free time, no private-zone VIP and the
 * ad SDK started. Each test then changes one of those inputs and asserts on the banner container's
 * children, the floating button style, toasts or the stored behaviour types.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import backend.objects
import com.cssky.adadapter.model.AdEcpmInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.BannerAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.FabStyle
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.GlobalFabManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AdConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AdSwitch
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.SystemInfoData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.UserInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * These activities are empty, so anything the ad gates do differently on them can come only from
 * their class; the tests use them as a private-zone page and a recharge page.
 */
class PrivateZoneActivity : AppCompatActivity()
class VIPPayActivity : AppCompatActivity()

/** AdShowManager's gates as the app calls them, and what reaches the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AdGatesTest {
    private lateinit var server: BackendServer
    private val on = AdSwitch(normal = true)

    @Before
    fun setUp() {
        // startBackend resets the server to its seed, so adBehaviors stored by an earlier test
        // never reach the counts below.
        server = startBackend()
        AppDataManager.systemInfoData = SystemInfoData(ad = AdConfig(id = "7", adBool = true, banner = on, reward = on, inters = on))
        App.instance.userInfo = UserInfo(id = "u1")
        // These are process-wide App fields that some tests change, so each one is reset here
        // before every test.
        App.isNoRisk = true
        App.noAdTime = 0
        App.isPrivateZoneVip = false
        GlobalFabManager.clearTempStyle()
        App.instance.initADSDK {}
    }

    private fun <T : Activity> page(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()
    /**
     * Runs only the tasks already due on the main looper without moving its clock, unlike
     * waitUntil, which advances it in 50 ms steps.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun events() = server.objects("adBehaviors")
    /**
     * Sorted so that the assertions do not depend on the order in which the reports arrive.
     */
    private fun types() = events().map { it.get("behaviorType").asString }.sorted()
    /**
     * Returns the container; a child count of 0 means the gate added no banner.
     */
    private fun banner(activity: Activity) = FrameLayout(activity).also {
        AdShowManager.showBannerAd(activity, it, object : BannerAdStateDelegate(App.adsViewModel, AdTrigger.MINE_BOTTOM.value) {}, false)
        idle()
    }

    private fun inters(activity: Activity) =
        AdShowManager.showIntersAd(activity, IntersAdStateDelegate(App.adsViewModel, AdTrigger.RESUME_INTERS.value), false)

    @Test
    fun rewardAdRunsRequestShowRewardCloseAndReportsEach() {
        val seen = mutableListOf<String>()
        val delegate = object : RewardAdStateDelegate(App.adsViewModel, AdTrigger.OUT_REWARDED.value) {
            override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) { super.onAdShow(adEcpmInfo, transId); seen += "show" }
            override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo); seen += "reward"
            }
            override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) { super.onAdClose(adEcpmInfo, transId); seen += "close" }
        }
        AdShowManager.showRewardAd(page(AppCompatActivity::class.java), delegate, false)
        // The wait label names the three stored events request, show and close; they arrive as
        // types 1, 2 and 4, so the onReward callback adds no report of its own.
        waitUntil("request, show and close stored") { events().size == 3 }
        assertEquals(listOf("show", "reward", "close"), seen)
        assertTrue(delegate.isRewardArrived())
        assertEquals(listOf("1", "2", "4"), types())
        assertEquals(setOf("out_rewarded"), events().map { it.get("triggerPoint").asString }.toSet())
        assertEquals(1, events().map { it.get("groupId").asString }.toSet().size)
    }

    @Test
    fun finishingPageOrRiskUserGetsNoRewardAdButTheToast() {
        val finishing = page(AppCompatActivity::class.java).apply { finish() }
        val risky = page(AppCompatActivity::class.java)
        // Each pass tests one gate on its own: first a finishing page with no risk flag, then a
        // live page with the risk flag set.
        for ((activity, noRisk) in listOf(finishing to true, risky to false)) {
            App.isNoRisk = noRisk
            ShadowToast.reset()
            AdShowManager.showRewardAd(activity, RewardAdStateDelegate(App.adsViewModel, AdTrigger.OUT_REWARDED.value), false)
            idle()
            assertEquals("广告获取中，请稍后再试！", ShadowToast.getTextOfLatestToast())
        }
        // Gives any report sent from another thread time to reach the server before checking that
        // none was made.
        Thread.sleep(300)
        assertTrue(server.calls.none { it == "ad/behavior/add" })
    }

    @Test
    fun adFreeTimeAndPrivateZoneVipSkipBannersAndInterstitials() {
        val plain = page(AppCompatActivity::class.java)
        val zone = page(PrivateZoneActivity::class.java)
        App.noAdTime = System.currentTimeMillis() + 60_000
        // With noAdTime a minute ahead, the banner container stays empty and the interstitial
        // leaves the style at VIP; a shown interstitial sets VIP_NO_AD instead, as the
        // floating-button test shows.
        assertEquals(0, banner(plain).childCount)
        inters(plain)
        assertEquals(FabStyle.VIP, GlobalFabManager.style)

        // Clears the ad-free window first, so that only the private-zone flag can explain the
        // empty banner below.
        App.noAdTime = 0
        App.isPrivateZoneVip = true
        assertEquals(0, banner(zone).childCount)
        inters(zone)
        assertEquals(FabStyle.VIP, GlobalFabManager.style)
        // private-zone VIP is ad free on private-zone pages only
        assertEquals(1, banner(plain).childCount)
    }

    @Test
    fun rechargePageNeverGetsAnInterstitial() {
        inters(page(VIPPayActivity::class.java))
        assertEquals(FabStyle.VIP, GlobalFabManager.style)
        idle()
        assertTrue(server.calls.none { it == "ad/behavior/add" })
    }

    @Test
    fun interstitialSetsTheFloatingButtonStyleUntilItCloses() {
        inters(page(AppCompatActivity::class.java))
        // The style changes as soon as showIntersAd returns, with no idling in between, and goes
        // back to VIP only after the close event, the third one stored, has been reported.
        assertEquals(FabStyle.VIP_NO_AD, GlobalFabManager.style)
        waitUntil("request, show and close stored") { events().size == 3 }
        assertEquals(FabStyle.VIP, GlobalFabManager.style)
    }

    @Test
    fun bannerReportsRequestShowClickAndCloseOnceEachUnderOneGroup() {
        val activity = page(AppCompatActivity::class.java)
        // The gate wraps the banner in a box whose first child is the ad and whose second child is
        // its close button.
        val box = banner(activity).getChildAt(0) as ViewGroup
        box.getChildAt(0).performClick() // the ad
        box.getChildAt(1).performClick() // its close button
        waitUntil("four banner events stored") { events().size == 4 }
        // Types 1, 2, 4 and 5 are request, show and close as in the reward test, plus the click,
        // each stored once.
        assertEquals(listOf("1", "2", "4", "5"), types())
        assertEquals(1, events().map { it.get("groupId").asString }.toSet().size)
        assertEquals(1, events().map { it.get("adUniqueId").asString }.toSet().size)
    }
}
