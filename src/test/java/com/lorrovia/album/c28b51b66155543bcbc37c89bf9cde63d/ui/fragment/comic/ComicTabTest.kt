/*
 * Robolectric tests open MainActivity for a signed-in user and work through the comic tab's first
 * label page. They cover timed interstitials, label switching, banners, the grid with its ad
 * cells, reward-ad dialogs, the private zone entrance and customer service. A test changes a
 * config value by writing it into the server's config.sys and pulling it in with loadConfig, so
 * the change must come before the screen or click that reads it. idle advances the main looper's
 * clock, which is how timed and posted work is run. closed lists the trigger points of adBehaviors
 * whose behaviorType is "4".
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import backend.BackendServer
import backend.objects
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.signIn
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.WebActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicDetailsActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicSearchActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.PrivateZoneActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.PrivateZoneComicActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NightComic1Dialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NightComic2Dialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NightComicNewDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.VipFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The comic home tab as the main screen opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ComicTabTest {
    private lateinit var server: BackendServer
    private val app = App.instance

    @Before
    fun setUp() {
        server = startBackend()
        signIn("box-c")
        SpUtil.putBoolean(app, "KEY_COUPON_SHOW", true)
    }

    /**
     * runBlocking waits until the configuration has loaded before the test goes on.
     */
    private fun loadConfig() = runBlocking { SystemRepository().loadAllConfiguration() }
    private fun sys() = server.db.getAsJsonObject("config").getAsJsonObject("sys")
    /**
     * Finds the user by boxId box-c, the box id setUp signed in with.
     */
    private fun me() = server.list("users").map { it.asJsonObject }.first { it.get("boxId").asString == "box-c" }
    /**
     * With 0 ms only tasks already due run; a larger value also moves the clock forward and runs
     * what falls due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun start(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { ShadowDialog.getShownDialogs().forEach { it.dismiss() } }
    private fun open() = start().get()
    /**
     * getValue throws if the main screen holds no comic fragment.
     */
    private fun comic(page: MainActivity) = page.fragments.getValue(R.id.navigation_comic) as ComicFragment
    private inline fun <reified T : android.app.Dialog> shown(): T {
        waitUntil(T::class.simpleName!!) { ShadowDialog.getShownDialogs().any { it is T && it.isShowing } }
        // After the wait, it returns the newest showing dialog of type T.
        return ShadowDialog.getShownDialogs().last { it is T && it.isShowing } as T
    }
    private fun closed() = server.objects("adBehaviors")
        .filter { it.get("behaviorType").asString == "4" }.map { it.get("triggerPoint").asString }

    /** The GIRL page of [page], once its first page of comics is in. */
    private fun girl(page: MainActivity): ComicLabelFragment = comic(page).labelFragmentList[0].also { label ->
        waitUntil("label page") { label.view != null && (label.binding.recyclerView.adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun opensOnTheComicTabWhoseTimedInterstitialPageIsHome() {
        // With a 5-second interval set, idling 6000 ms passes it, and the page_time interstitial
        // is then logged.
        sys().getAsJsonObject("ad").addProperty("intersSeconds", 5)
        loadConfig()
        val page = open()
        assertTrue(page.getCurrentFragment() is ComicFragment && comic(page).isVisible)
        assertTrue(page.tabOf(R.id.navigation_comic)!!.isSelected)
        idle(6_000)
        waitUntil("timed interstitial on the home page") { "page_time" in closed() }
    }

    @Test
    fun girlPageByDefault_boyForAMan_theOtherLabelSwitches_theTopBarFollowsTheScroll() {
        var page = open()
        val girl = girl(page)
        assertEquals(0, comic(page).binding.viewPager.currentItem)
        girl.binding.nestedScroll.scrollTo(0, 250)
        idle()
        assertEquals(250, girl.scroll)
        // A 250 px scroll leaves the label bar at half alpha.
        assertEquals(0.5f, comic(page).binding.labelLl.alpha, 0.01f)
        comic(page).binding.comicLabelBoy.performClick()
        idle(500)
        // Tapping the boy label moves the pager to page 1 once 500 ms have passed.
        assertEquals(1, comic(page).binding.viewPager.currentItem)

        // With the gender set to 男 before a new main screen opens, the comic tab starts on page 1.
        App.instance.userInfo.gender = "男"
        page = open()
        assertEquals(1, comic(page).binding.viewPager.currentItem)
    }

    @Test
    fun bannersBySortWeight_every7thCellIsAFullWidthAd_moreLoadsAtTheBottom_anItemOpensItsDetails() {
        val girl = girl(open())
        val banners = girl.binding.bannerLl
        waitUntil("banners") { banners.childCount == 3 }
        // Banners appear as b2, b3, b1, not in the order of their ids.
        assertEquals(listOf("b2", "b3", "b1"), (0 until 3).map { banners.getChildAt(it).contentDescription })
        val grid = girl.binding.recyclerView
        assertEquals(11, grid.adapter!!.itemCount)
        val spans = (grid.layoutManager as GridLayoutManager).spanSizeLookup
        // Index 6, the seventh cell, spans both grid columns while every other cell takes one.
        assertEquals(listOf(1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 1), (0 until 11).map { spans.getSpanSize(it) })
        idle(100)
        // After 100 ms the full-width cell has been filled with a child view.
        assertTrue((grid.findViewHolderForAdapterPosition(6)!!.itemView as ViewGroup).childCount > 0)

        // Scrolling far past the end loads the next page, which brings the count from 11 to 12,
        // and fills the bottom ad view.
        girl.binding.nestedScroll.scrollTo(0, 100_000)
        waitUntil("second page") { grid.adapter!!.itemCount == 12 }
        waitUntil("ad at the end") { girl.binding.bottomAdView.childCount > 0 }

        idle(100)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = shadowOf(app).nextStartedActivity
        assertEquals(ComicDetailsActivity::class.java.name, details.component!!.className)
        // The first grid cell is comic c2; the details screen is told it was opened from 少女 on 首页.
        assertEquals(listOf("c2", "少女", "首页"), listOf("id", "clickSource", "source").map { details.getStringExtra(it) })
    }

    @Test
    fun reservationCountsCompletedRewardAdsAndClosesWhenAllAreDone() {
        val girl = girl(open())
        girl.binding.nightReserve.performClick()
        val dialog = shown<NightComicNewDialog>()
        assertEquals("(0/3)", dialog.binding.progressTv.text)
        for (n in 1..3) {
            dialog.binding.bgImg.performClick()
            // Each click completes one reward ad and advances the counter; for example, after the
            // second ad it reads (2/3).
            waitUntil("reward ad $n") { dialog.binding.progressTv.text == "($n/3)" }
        }
        // After the third ad the dialog has closed itself, and the tap on the reserve button was
        // logged.
        assertFalse(dialog.isShowing)
        assertTrue(server.list("behaviors").any { it.asJsonObject.get("triggerPoint").asString == "click_night_reserve" })
    }

    @Test
    fun nightDialog1RewardOpensDialog2WhichOpensTheVipTab_anEarlyCloseToasts() {
        // The controller is kept so the same screen can later be paused and resumed.
        val start = start()
        val girl = girl(start.get())
        girl.binding.nightComic.performClick()
        shown<NightComic1Dialog>().binding.body.performClick()
        shown<NightComic2Dialog>().binding.body.performClick()
        // Dialog 2 sets MainActivity.goVip and starts MainActivity again.
        assertTrue(MainActivity.goVip)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Pausing and resuming the existing screen makes it act on goVip and show the VIP tab.
        start.pause().resume()
        assertTrue(start.get().getCurrentFragment() is VipFragment)

        // Calling onAdClose directly, with no reward given, leads to the early-close toast.
        ComicLabelNightDialog1RewardClick(girl, App.adsViewModel).onAdClose(null, null)
        idle()
        assertEquals("观看完广告，即可免费申领全套资源哦~", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun privateZoneEntranceOnlyWhenEnabled_itsVipGetsTheComics_othersTheWall() {
        val page = open()
        val entrance = comic(page).binding.privateZone
        // The entrance becomes visible only after the config that enables it has loaded.
        waitUntil("entrance") { entrance.visibility == View.VISIBLE }
        entrance.performClick()
        assertEquals(PrivateZoneActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Switching to the VIP tab and back makes the comic tab pick up the user's changed
        // private-zone fields.
        me().addProperty("privateZoneVip", true)
        page.tabOf(R.id.navigation_vip)!!.select()
        page.tabOf(R.id.navigation_comic)!!.select()
        waitUntil("private-zone VIP") { App.isPrivateZoneVip() }
        entrance.performClick()
        assertEquals(PrivateZoneComicActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        me().addProperty("privateZoneLayer", "RISK")
        page.tabOf(R.id.navigation_vip)!!.select()
        page.tabOf(R.id.navigation_comic)!!.select()
        // With the layer set to RISK, the entrance is hidden even for a private-zone VIP.
        waitUntil("entrance hidden") { entrance.visibility == View.GONE }
    }

    @Test
    fun customerServiceFollowsTheJumpType_anEmptyUrlToasts_theSearchBarOpensTheSearch() {
        val page = open()
        val bar = comic(page).binding
        val url = app.getString(R.string.api_base_url) + "img/service.png"
        // Jump type 2 opens the service URL in WebActivity with code 0; types 1 and 3 send an
        // ACTION_VIEW intent for it with FLAG_ACTIVITY_NEW_TASK.
        for (jumpType in 1..3) {
            sys().getAsJsonObject("complaintConfig").addProperty("jumpType", jumpType)
            loadConfig()
            bar.customer.performClick()
            val intent = shadowOf(app).nextStartedActivity
            if (jumpType == 2) {
                assertEquals(WebActivity::class.java.name, intent.component!!.className)
                assertEquals(0, intent.getIntExtra("code", -1))
                assertEquals(url, intent.getStringExtra("url"))
            } else {
                assertEquals(Intent.ACTION_VIEW to url, intent.action to intent.dataString)
                assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
            }
        }
        // With an empty service URL, a tap only shows the no-service toast.
        sys().getAsJsonObject("complaintConfig").addProperty("serviceUrl", "")
        loadConfig()
        bar.customer.performClick()
        idle()
        assertEquals("暂无客服，请稍后再试。", ShadowToast.getTextOfLatestToast())

        bar.searchRl.performClick()
        assertEquals(ComicSearchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
