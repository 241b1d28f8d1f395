/*
 * Opens MainActivity under Robolectric against BackendServer, with a freshly signed-in user for
 * each test, and follows the dialogs, ads and tab changes that the screen runs on its own. Tests
 * first edit the server's seed data (version, config, button settings) and reload the
 * configuration where needed. They then drive dialog buttons, ad-state callbacks and back presses,
 * and check the shown dialogs, toasts, started intents, SharedPreferences values and the ad close
 * events the server stored.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import backend.BackendServer
import backend.objects
import backend.strings
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic.ComicFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.VipFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.IntersTimer
import com.google.gson.JsonParser
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.signIn
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.AdsMainDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ChangeTabVipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.CouponDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.UpdataDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.RoleRetainDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NightComicNewDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.waitUntil
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The main screen's own flows as the app opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainFlowsTest {
    private lateinit var server: BackendServer
    private lateinit var userId: String
    private val app = App.instance

    @Before
    fun setUp() {
        server = startBackend()
        // signIn returns the user id, which is used below to find this user's stored record.
        userId = signIn("box-x")
    }

    /**
     * Fetches the configuration again, so that edits made to server.db before this call apply to
     * screens opened afterwards.
     */
    private fun loadConfig() = runBlocking { SystemRepository().loadAllConfiguration() }
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Moves the main looper's clock forward by ms and runs whatever falls due; with 0 it runs only
     * what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Gives the most recently shown dialog of class T that is still showing, or null.
     */
    private inline fun <reified T : Dialog> shown(): T? = ShadowDialog.getShownDialogs().lastOrNull { it is T && it.isShowing } as T?
    private inline fun <reified T : Dialog> await(): T { waitUntil(T::class.simpleName!!) { shown<T>() != null }; return shown<T>()!! }
    /**
     * Lists the trigger points of stored behaviour type 4, the close event, so a test can wait
     * until a given interstitial has been shown and closed.
     */
    private fun closed() = server.objects("adBehaviors")
        .filter { it.get("behaviorType").asString == "4" }.map { it.get("triggerPoint").asString }
    private fun version() = server.db.getAsJsonObject("version")
    /**
     * Marks the coupon as already shown; tests call it to keep the coupon dialog out of their
     * flow.
     */
    private fun couponSeen() = SpUtil.putBoolean(app, "KEY_COUPON_SHOW", true)

    @Test
    fun updateOpensTheLinkOrToastsAnInvalidOne() {
        var dialog = open().let { await<UpdataDialog>() }
        dialog.binding.update.performClick()
        // The seeded apkPath gives an absolute link under api_base_url, which opens with
        // ACTION_VIEW and closes the dialog; a bare "app.apk" only shows a toast and leaves the
        // dialog open.
        val link = app.getString(R.string.api_base_url) + "img/app.apk"
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.also { assertEquals(link, it.dataString) }.action)
        assertFalse(dialog.isShowing)

        version().addProperty("apkPath", "app.apk")
        dialog = open().let { await<UpdataDialog>() }
        dialog.binding.update.performClick()
        idle()
        assertEquals("下载地址无效", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun closeIsReportedAndNothingNewerShowsNoDialog_forcedUpdateStaysThenFinishes() {
        val dialog = open().let { await<UpdataDialog>() }
        dialog.binding.close.performClick()
        assertFalse(dialog.isShowing)
        val user = server.objects("users").first { it.get("id").asString == userId }
        // Closing the dialog stores the version id official-1 on the user; the next open checks
        // again (the second version-update call) and shows no dialog.
        waitUntil("close reported") { user.strings("closedUpdates").any { it.asString == "official-1" } }
        open()
        waitUntil("second check") { server.calls.count { it == "system/version-update" } == 2 }
        // The extra 100 ms lets any dialog from the second check appear before the test asserts
        // that none did.
        idle(100)
        assertNull(shown<UpdataDialog>())

        version().addProperty("isForceUpdate", true)
        val page = open()
        val forced = await<UpdataDialog>()
        forced.binding.update.performClick()
        // A forced update stays open after update is tapped, and closing it finishes the page.
        assertTrue(forced.isShowing)
        forced.binding.close.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun nightComicThenInterstitialThenCouponOnce_couponOpensVip() {
        val start = Robolectric.buildActivity(MainActivity::class.java).setup()
        val page = start.get()
        val night = await<NightComicNewDialog>()
        assertTrue((night.binding.nativeAdView as ViewGroup).childCount > 0)
        night.binding.close.performClick()
        val coupon = await<CouponDialog>()
        waitUntil("night-comic interstitial closed") { "night_comic" in closed() }
        idle(2_000)
        // After two seconds of app time the countdown reads 00:59:5x, so it started from one hour.
        assertTrue(coupon.binding.timeHour.text.startsWith("限时倒计时：00:59:5"))
        assertTrue(SpUtil.getBoolean(app, "KEY_COUPON_SHOW"))
        assertTrue(SpUtil.getLong(app, "KEY_COUPON_TIME", 0) > 0)
        coupon.binding.couponPrice.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The coupon click starts MainActivity again with goVip set; the next resume clears the
        // flag and switches to the VIP tab.
        assertTrue(MainActivity.goVip)
        start.pause().resume()
        assertFalse(MainActivity.goVip)
        assertTrue(page.getCurrentFragment() is VipFragment)

        open()
        idle(100)
        // On a second open the night comic dialog does not show again, and AdsMainDialog shows
        // instead.
        assertNull(shown<NightComicNewDialog>())
        assertTrue(shown<AdsMainDialog>() != null)
    }

    @Test
    fun couponComesWhenNoInterstitialCanShow() {
        server.db.getAsJsonObject("config").getAsJsonObject("sys").getAsJsonObject("ad")
            .getAsJsonObject("inters").addProperty("normal", false)
        loadConfig()
        open()
        await<NightComicNewDialog>().binding.close.performClick()
        await<CouponDialog>()
    }

    @Test
    fun watchAdsCountIsKeptAndClosesPastTheTotal_earlyCloseDoesNotCount() {
        couponSeen()
        // An enabled button setting is what gives the screen its adsDialog in this test.
        server.db.getAsJsonObject("config").getAsJsonObject("advertisement").getAsJsonArray("buttonSettings")
            .add(JsonParser.parseString("""{"button1Text":"看视频","button2Text":"开会员","enabled":1}"""))
        loadConfig()
        var page = open()
        var dialog = page.adsDialog!!
        dialog.binding.sure.performClick()
        waitUntil("first ad counted") { dialog.binding.sure.text == "看视频（1/3）" }
        // LOOK_ADS starts at 1 and the button shows one less, so a value of 2 reads "1/3"; this
        // direct onAdClose, with no reward before it, leaves the value at 2.
        MainActivityRewardAdState("g", 2, page, page.adsViewModel, "main_rewarded", null).onAdClose(null, null)
        assertEquals(2, SpUtil.getInt(app, "LOOK_ADS", 1))

        page = open()
        dialog = page.adsDialog!!
        assertEquals("看视频（1/3）", dialog.binding.sure.text)
        dialog.binding.sure.performClick()
        waitUntil("second") { SpUtil.getInt(app, "LOOK_ADS", 1) == 3 }
        dialog.binding.sure.performClick()
        waitUntil("past the total") { !dialog.isShowing }
        // Two more ads take LOOK_ADS to 3 and then to 4, past the total of 3, so the dialog closes
        // and stays hidden on the next open.
        assertEquals(4, SpUtil.getInt(app, "LOOK_ADS", 1))
        val next = open().adsDialog!!
        idle()
        assertFalse(next.isShowing)
    }

    @Test
    fun freeVipChainToastsEachStepAndStopsOnAnIncompleteAd() {
        val page = open()
        page.showFreeVipRewardAd(0, 3)
        waitUntil("final toast") { ShadowToast.showedToast("今日免费会员已全部领完，明日再来碰碰运气~") }
        // Each completed ad in the chain shows a toast for its step, 1/3 and then 2/3, and the
        // final toast comes after the third ad.
        assertTrue(ShadowToast.showedToast("完成广告即可获取Vip资格 1/3"))
        assertTrue(ShadowToast.showedToast("完成广告即可获取Vip资格 2/3"))
        // A close at step 0 without a completed ad stops the chain with its own toast.
        MainActivityFreeVipRewardAdState(0, 3, page, page.adsViewModel).onAdClose(null, null)
        waitUntil("stop toast") { ShadowToast.showedToast("需看完全部广告，才能解锁免费会员资格") }
    }

    @Test
    fun earnTabHearsShowAndCloseWithTransId_normalTypesOnlyAnEarnedReward() {
        val page = open()
        page.goSDK()
        val web = shadowOf((page.fragments[R.id.navigation_earn] as Fragment).view as WebView)
        // For home_task, the page's JavaScript receives the close event with the ad's transId, and
        // a show callback sends home.reward.show.
        page.onH5RewardAd("t1", "home_task", JSONObject("{\"k\":1}"))
        waitUntil("close event") { web.lastEvaluatedJavascript?.contains("home.reward.close") == true }
        assertTrue(web.lastEvaluatedJavascript!!.contains("\"transId\":\""))
        MainActivityReward2H5AdState("t1", "home_task", page, JSONObject(), null, null).onAdShow(null, null)
        assertTrue(web.lastEvaluatedJavascript!!.contains("home.reward.show"))

        page.onH5RewardAd("t2", "normal_sign", JSONObject("{\"k\":2}"))
        waitUntil("reward event") { web.lastEvaluatedJavascript?.contains("\"normal_sign\"") == true }
        MainActivityReward2H5AdState("t3", "normal_more", page, JSONObject(), null, null).onAdClose(null, null)
        // For a normal_ type only an earned reward is sent to the page, so a bare close sends
        // nothing that names normal_more.
        assertFalse(web.lastEvaluatedJavascript!!.contains("normal_more"))
    }

    @Test
    fun roleRetainOnBackAndTabChangeVipOfferButtonsDoWhatTheirListenersSay() {
        couponSeen()
        val page = open()
        page.adsDialog!!.dismiss()
        page.onBackPressedDispatcher.onBackPressed()
        var retain = await<RoleRetainDialog>()
        assertTrue(retain.binding.nativeAdView.childCount > 0)
        retain.binding.btnEnter.performClick()
        // btnEnter only closes the dialog; btnClose, below, closes it and runs the
        // role_retain_inters interstitial, after which the next back press finishes the page.
        assertFalse(retain.isShowing)

        val again = open().also { it.adsDialog!!.dismiss() }
        again.onBackPressedDispatcher.onBackPressed()
        retain = await()
        retain.binding.btnClose.performClick()
        assertFalse(retain.isShowing)
        waitUntil("retain interstitial") { "role_retain_inters" in closed() }
        again.onBackPressedDispatcher.onBackPressed()
        assertTrue(again.isFinishing)

        SpUtil.putLong(app, "KEY_COUPON_TIME", System.currentTimeMillis())
        page.tabOf(R.id.navigation_mine)!!.select()
        val offer = await<ChangeTabVipDialog>()
        assertTrue((offer.binding.nativeAdView as ViewGroup).childCount > 0)
        offer.binding.btnAnimation.performClick()
        assertFalse(offer.isShowing)
    }

    @Test
    fun tabsSwitchByShowAndHideWithAnInterstitialOnChange() {
        couponSeen()
        val page = open()
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        assertTrue(page.getCurrentFragment() is ComicFragment)
        page.tabOf(R.id.navigation_earn)!!.select()
        val earn = page.fragments.getValue(R.id.navigation_earn)
        assertTrue(page.getCurrentFragment() === earn && earn.isVisible)
        // Tabs switch by show and hide: the comic fragment stays attached but hidden, and the tab
        // change itself brings the navigation_changed interstitial.
        assertTrue(page.fragments.getValue(R.id.navigation_comic).isHidden)
        waitUntil("tab interstitial") { "navigation_changed" in closed() }
    }

    @Test
    fun timedInterstitialShowsOnAnAllowedPageButNotOnTheVipTab() {
        couponSeen()
        val ad = server.db.getAsJsonObject("config").getAsJsonObject("sys").getAsJsonObject("ad")
        ad.addProperty("intersMode", "global")
        ad.addProperty("intersSeconds", 5)
        loadConfig()
        val page = open()
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        page.goVip()
        IntersTimer.start()
        // Six seconds of app time pass the 5 s interval; on the VIP tab no global_time event is
        // stored, while on the earn tab the timed interstitial shows and closes.
        idle(6_000)
        assertFalse(server.objects("adBehaviors").any { it.get("triggerPoint").asString == "global_time" })
        page.goSDK()
        IntersTimer.start()
        idle(6_000)
        waitUntil("timed interstitial") { "global_time" in closed() }
    }
}
