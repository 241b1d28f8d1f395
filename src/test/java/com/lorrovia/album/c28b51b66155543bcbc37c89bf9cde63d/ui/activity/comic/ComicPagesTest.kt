/*
 * Drives PrivateZoneComicActivity and WebActivity under Robolectric against a BackendServer
 * started before each test, with a user signed in after it. Tests compare what the pages show with
 * the server's stored objects: the comics for the grid and the adBehaviors for interstitials.
 * Loads finish asynchronously, so the tests poll with waitUntil, and idle advances the main looper
 * so posted work runs. App.isVip is global state that a test may set; notVip clears it after each
 * test so the next one starts as a non-VIP.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.content.Intent
import android.os.Looper
import backend.BackendServer
import backend.objects
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.signIn
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.WebActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.PrivateZoneComicAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.PrivateZoneExitDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.waitUntil
import org.junit.After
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
import java.time.Duration

/** The private zone's comic grid and the in-app web page, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ComicPagesTest {
    /**
     * Reassigned in setUp before every test; the ids and interstitials helpers query it.
     */
    private lateinit var server: BackendServer
    private val app = App.instance

    @Before
    fun setUp() {
        server = startBackend()
        signIn("box-p")
    }

    @After
    fun notVip() {
        // Only isVip is reset here; the gender written to App.instance.userInfo and
        // MainActivity.goVip keep whatever the last test left.
        App.isVip = false
    }

    /**
     * Runs main-looper tasks due within the next 100 ms of virtual time, such as the layout pass
     * that creates view holders before a click.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /**
     * Ids of every comic whose types field equals the argument exactly, as a set so that order and
     * repeats don't matter when compared with the grid.
     */
    private fun ids(types: String) = server.objects("comics").filter { it.get("types").asString == types }.map { it.get("id").asString }.toSet()
    /**
     * The cast fails at once if the recycler holds some other adapter.
     */
    private fun grid(page: PrivateZoneComicActivity) = page.binding.recyclerView.adapter as PrivateZoneComicAdapter
    /**
     * Presses back, then takes the latest exit dialog still showing; last throws
     * NoSuchElementException if back finished the page instead, as it does for a VIP.
     */
    private fun exitDialog(page: PrivateZoneComicActivity): PrivateZoneExitDialog {
        page.onBackPressedDispatcher.onBackPressed()
        return ShadowDialog.getShownDialogs().last { it is PrivateZoneExitDialog && it.isShowing } as PrivateZoneExitDialog
    }
    /**
     * Counts recorded ad behaviors with the change_info_inters trigger and behaviorType 4.
     */
    private fun interstitials() = server.objects("adBehaviors").count {
        it.get("triggerPoint").asString == "change_info_inters" && it.get("behaviorType").asString == "4"
    }

    @Test
    fun theGridFollowsTheGenderAndReloadsWhenItChanges_anItemOpensItsDetailsAsAPrivateZoneReader() {
        // Gender is set before the activity starts, so the first load must give exactly the 耽美
        // comics.
        App.instance.userInfo.gender = "女"
        val start = Robolectric.buildActivity(PrivateZoneComicActivity::class.java).setup()
        val page = start.get()
        assertEquals("私密专区", page.binding.topView.title.text)
        // The grid's list may hold null entries, hence mapNotNull before comparing.
        waitUntil("耽美") { grid(page).list.mapNotNull { it?.id }.toSet() == ids("耽美") }

        App.instance.userInfo.gender = "男"
        // pause then resume runs onPause and onResume again, where the grid must reload for the
        // new gender and switch to the 韩漫 comics.
        start.pause().resume()
        waitUntil("韩漫") { grid(page).list.mapNotNull { it?.id }.toSet() == ids("韩漫") }
        // Without this idle, findViewHolderForAdapterPosition(0) can still be null because no
        // layout pass has bound the holders.
        idle()
        page.binding.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = shadowOf(page).nextStartedActivity
        assertEquals(ComicDetailsActivity::class.java.name, details.component!!.className)
        // The extras are read in the order id, clickSource, source: the first item's id, then the
        // private zone name twice.
        assertEquals(listOf(grid(page).list[0]!!.id, "私密专区", "私密专区"), listOf("id", "clickSource", "source").map { details.getStringExtra(it) })
        assertTrue(details.getBooleanExtra("isPrivateZone", false))
    }

    @Test
    fun aVipLeavesAtOnce_othersGetTheExitDialogWhoseButtonsDoWhatItsCodeSays() {
        // As a VIP, back finishes the page at once and no exit dialog appears.
        App.isVip = true
        var page = Robolectric.buildActivity(PrivateZoneComicActivity::class.java).setup().get()
        page.onBackPressedDispatcher.onBackPressed()
        assertTrue(page.isFinishing)

        App.isVip = false
        // Each button gets a fresh activity, since every press finishes the page it was on.
        for (button in listOf("activateNow", "close", "imgBg")) {
            page = Robolectric.buildActivity(PrivateZoneComicActivity::class.java).setup().get()
            val dialog = exitDialog(page).binding
            // goVip is cleared first, so a true value after the click can only come from that
            // click.
            MainActivity.goVip = false
            when (button) {
                "activateNow" -> dialog.activateNow.performClick()
                "close" -> dialog.close.performClick()
                else -> dialog.imgBg.performClick()
            }
            assertTrue(page.isFinishing)
            val next = shadowOf(page).nextStartedActivity
            // close only finishes the page; the other two also set MainActivity.goVip and start
            // MainActivity.
            if (button == "close") assertNull(next) else assertTrue(MainActivity.goVip && next.component!!.className == MainActivity::class.java.name)
        }
    }

    @Test
    fun theWebPageTitleFollowsTitleThenPayModeThenCode_loadsItsUrl_andOffersAnInterstitialOutsidePayMode() {
        val url = app.getString(R.string.api_base_url) + "help"
        // A title's index is its code: code 0 expects 客服 and code 5 expects 会员订阅服务协议.
        val titles = listOf("客服", "用户协议", "隐私协议", "版权声明", "关于我们", "会员订阅服务协议")
        for ((code, title) in titles.withIndex()) {
            val page = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("code", code).putExtra("url", url)).setup().get()
            assertEquals(title, page.binding.topView.title.text)
            assertEquals(url, shadowOf(page.binding.webView).lastLoadedUrl)
        }
        // An explicit title wins over the code's title, and is_pay true keeps this page from
        // adding an interstitial.
        val named = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("code", 1).putExtra("title", "帮助").putExtra("is_pay", true)).setup().get()
        assertEquals("帮助", named.binding.topView.title.text)
        // With no title, code 1 names the page; showInters false must add no interstitial.
        val quiet = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("code", 1).putExtra("showInters", false)).setup().get()
        assertEquals("用户协议", quiet.binding.topView.title.text)
        // The six come from the loop, while the two later pages add none; idling and counting
        // again catches a seventh that arrives late.
        waitUntil("an interstitial for each of the six") { interstitials() == 6 }
        idle()
        assertEquals(6, interstitials())
    }
}
