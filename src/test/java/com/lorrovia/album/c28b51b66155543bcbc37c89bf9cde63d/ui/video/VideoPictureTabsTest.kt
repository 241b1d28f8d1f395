/*
 * Drives the video and picture tabs of MainActivity under Robolectric, against a backend that
 * startBackend brings up fresh for each test. Every test is signed in as "box-v" before it starts,
 * builds activities, and clicks or calls their views. It then uses waitUntil for asynchronous
 * loads and checks both the screen and the server's lists and call log. The helpers tab, next and
 * item build a MainActivity on a given tab, open the activity the app just started, and wait for a
 * laid-out list row. The @After step clears App.isVip, so one test's VIP state never leaks into
 * the next.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.video

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.obj
import backend.objects
import backend.strings
import com.google.gson.JsonPrimitive
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.notices
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.signIn
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.picture.PictureActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.video.VideoCollectActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.video.VideoDetailsActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.video.VideoHistoryActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.video.VideoListActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.video.VideoSearchActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.video.VideoSeriesAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.picture.GameFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.video.VideoFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.video.VideoPlayFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.VipFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowVideoView

/** The video and picture tabs as a new user meets them from the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class VideoPictureTabsTest {
    /**
     * A new server for each test; tests read its lists and call log and add data to them directly.
     */
    private lateinit var server: BackendServer
    private val app = App.instance
    /**
     * Expected media paths are built on this base, as in base + "video/v1_1.mp4".
     */
    private val base = app.getString(R.string.api_base_url)

    @Before
    fun signIn() {
        server = startBackend()
        signIn("box-v")
        // The KEY_COUPON_SHOW preference is written before any activity is built, so each activity
        // reads it as true.
        SpUtil.putBoolean(app, "KEY_COUPON_SHOW", true)
    }

    @After
    fun notVip() {
        // App.isVip is static and the picture test sets it to true, so it is cleared here for the
        // tests that expect a non-VIP user.
        App.isVip = false
    }

    /**
     * setup() takes the activity through create, start and resume before the tab is selected;
     * tabOf(id)!! fails the test if the tab does not exist.
     */
    private fun tab(id: Int): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { it.tabOf(id)!!.select() }

    /** The activity the app started last, now running. */
    private inline fun <reified A : Activity> next(): A {
        // nextStartedActivity takes the most recent intent the app sent, so each call checks one
        // start.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(A::class.java.name, intent.component?.className)
        // The activity is built from the app's own intent, so it gets whatever extras the app put
        // in.
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    private fun RecyclerView.item(position: Int): ViewGroup {
        // Row 6, for example, needs an itemCount of at least 7.
        waitUntil("item $position") { (adapter?.itemCount ?: 0) > position }
        scrollToPosition(position)
        // Scrolling does not create the row's holder until layout runs, so the second wait is
        // needed before it is read.
        waitUntil("item $position laid out") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView as ViewGroup
    }

    /**
     * Ad rows carry a null id, so they show up as nulls in this list; a missing dataBean gives an
     * empty list.
     */
    private fun ids(list: RecyclerView) = (list.adapter as VideoSeriesAdapter).dataBean?.list.orEmpty().map { it.id }

    @Test
    fun feedPlaysAdvancesReportsBrokenVideosLoadsMoreAndPausesWhenHidden() {
        val main = tab(R.id.navigation_video)
        val feed = main.fragments[R.id.navigation_video] as VideoFragment
        fun player(i: Int) = shadowOf((feed.fragments[i] as VideoPlayFragment).binding.videoView)
        // A page counts as playing only once it exists, the pager is on it, its view has been
        // created and its video has started.
        fun playing(i: Int) = waitUntil("video $i plays") {
            feed.fragments.size > i && feed.binding.viewPager.currentItem == i && feed.fragments[i].view != null &&
                player(i).currentVideoState == ShadowVideoView.START
        }

        playing(0)
        assertEquals(base + "video/v1_1.mp4", player(0).videoPath)
        // Finishing video 0 must move the pager to page 1 and leave page 0 paused.
        player(0).onCompletionListener.onCompletion(null)
        playing(1)
        assertEquals(ShadowVideoView.PAUSE, player(0).currentVideoState)

        // a broken video is reported and passed; its page is the batch's last, so the next batch comes
        player(1).onErrorListener.onError(null, 1, 0)
        playing(2)
        // Exactly one anomaly record for the one error reported.
        waitUntil("anomaly stored") { server.list("videoAnomalies").size() == 1 }
        val anomaly = server.objects("videoAnomalies").single()
        assertEquals(listOf("v1", "v1e2", "视频"), listOf("videoId", "chapterId", "type").map { anomaly.get(it).asString })
        // Each batch adds three pages, so the first end of the feed brings the count from 3 to 6.
        waitUntil("second batch") { feed.fragments.size == 6 }

        // appended pages keep their pager positions, and one end of the feed asks for one batch
        assertEquals((0..5).toList(), feed.fragments.map { (it as VideoPlayFragment).position })
        // Pages 2 to 4 are played to their end to reach page 5, the last page of the second batch.
        for (i in 2..4) {
            playing(i)
            player(i).onCompletionListener.onCompletion(null)
        }
        playing(5)
        waitUntil("third batch") { feed.fragments.size == 9 }
        // Three home requests in all, the first load and one for each end reached, so reaching an
        // end asks only once.
        assertEquals(3, server.calls.count { it == "video/home" })
        assertEquals((0..8).toList(), feed.fragments.map { (it as VideoPlayFragment).position })

        // Leaving the video tab must pause whichever page is current.
        main.tabOf(R.id.navigation_vip)!!.select()
        assertEquals(ShadowVideoView.PAUSE, player(feed.binding.viewPager.currentItem).currentVideoState)
    }

    @Test
    fun videoListHasThreeAdSlotsOnAFullPageAndPagesOn_itsButtonsOpenPages_detailsPlayIntoHistory_whichPagesOn() {
        // Adds v4 to v20 to the videos the backend already lists, which is enough for more than
        // one page.
        for (n in 4..20) server.list("videos").add(obj("id" to "v$n", "title" to "短剧$n", "img" to "img/video_v$n.png"))
        val feed = tab(R.id.navigation_video).fragments[R.id.navigation_video] as VideoFragment
        feed.binding.videoList.performClick()
        val page = next<VideoListActivity>()
        val list = page.binding.recyclerView
        // A full first page of 21 rows: 18 videos with an ad row after every six, at 6, 13 and 20.
        waitUntil("full page") { (list.adapter?.itemCount ?: 0) == 21 }
        assertEquals("全网短剧", page.binding.topView.title.text)
        val slots = listOf(6, 13, 20)
        assertEquals(slots, ids(list).indices.filter { ids(list)[it] == null })
        val spans = (list.layoutManager as GridLayoutManager).spanSizeLookup
        // Each ad row takes two grid columns, and every video row takes one.
        assertEquals(slots, (0 until 21).filter { spans.getSpanSize(it) == 2 })
        // The ad SDK's placeholder is put into the row's view, so the row gains a child.
        waitUntil("native ad in slot 6") { list.item(6).childCount > 0 }
        // appended collects the adapter's change notices; the expected "inserted 21+2" is two rows
        // added after the first 21.
        var appended = notices(list.adapter!!)
        page.binding.refreshLayout.autoLoadMore()
        waitUntil("second page") { list.adapter!!.itemCount == 23 }
        assertEquals(listOf("inserted 21+2"), appended)

        // Each button has to start its own activity; nextStartedActivity takes that start, so the
        // next check sees only the next button's start.
        for ((button, opened) in listOf(page.binding.search to VideoSearchActivity::class, page.binding.history to VideoHistoryActivity::class,
                page.binding.vip to VideoCollectActivity::class)) {
            button.performClick()
            assertEquals(opened.java.name, shadowOf(app).nextStartedActivity.component?.className)
        }

        (4..14).forEach { server.userByToken(App.token)!!.strings("videoHistory").add(JsonPrimitive("v$it")) }
        list.item(0).performClick()
        val details = next<VideoDetailsActivity>()
        waitUntil("episodes") { details.binding.episodes.childCount == 3 }
        assertEquals("海边日落", details.binding.name.text)
        // The second episode chip plays the video's second file, v1_2.mp4, at once.
        details.binding.episodes.getChildAt(1).performClick()
        val player = shadowOf(details.binding.videoView)
        assertEquals(base + "video/v1_2.mp4", player.videoPath)
        assertEquals(ShadowVideoView.START, player.currentVideoState)

        val history = Robolectric.buildActivity(VideoHistoryActivity::class.java).setup().get().binding
        // Newest first: v1, just played, and then v14 down to v6 make a first page of ten.
        waitUntil("history") { ids(history.recyclerView) == listOf("v1") + (14 downTo 6).map { "v$it" } }
        appended = notices(history.recyclerView.adapter!!)
        history.refreshLayout.autoLoadMore()
        // The older page brings the last two entries, v5 and v4, as two rows inserted at position
        // 10.
        waitUntil("older history") { ids(history.recyclerView).takeLast(2) == listOf("v5", "v4") }
        assertEquals(listOf("inserted 10+2"), appended)
    }

    @Test
    fun searchFindsByNameAndACollectedSeriesShowsInTheCollectPage() {
        val search = Robolectric.buildActivity(VideoSearchActivity::class.java).setup().get()
        search.binding.searchEt.setText("晨雾")
        search.binding.search.performClick()
        // Only v3 matches the search text.
        waitUntil("results") { ids(search.binding.recyclerView) == listOf("v3") }

        search.binding.recyclerView.item(0).performClick()
        val details = next<VideoDetailsActivity>()
        // The button's label tells the state: "收藏" before collecting, "已收藏" after.
        waitUntil("details") { details.binding.collect.text == "收藏" }
        details.binding.collect.performClick()
        waitUntil("collected") { details.binding.collect.text == "已收藏" }

        val collect = Robolectric.buildActivity(VideoCollectActivity::class.java).setup().get()
        waitUntil("collect page") { ids(collect.binding.recyclerView) == listOf("v3") }
        assertEquals("我的收藏", collect.binding.topView.title.text)
    }

    @Test
    fun pictureTabSendsANonVipToTheVipTabAndShowsAVipTheSetsAndASetsImages_itsPulseEndsWithItsView() {
        // the button pulses for ever: frames come only as the clock is moved on, or idling never ends
        ShadowChoreographer.setPaused(true)
        // The controller is kept, not just the activity, so the lifecycle can be driven later in
        // the test.
        val start = Robolectric.buildActivity(MainActivity::class.java).setup()
        start.get().tabOf(R.id.navigation_picture)!!.select()
        val game = start.get().fragments[R.id.navigation_picture] as GameFragment
        game.binding.button.performClick()
        // A non-VIP tap on the picture button starts MainActivity again instead of the picture
        // page.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Without building a new activity from that intent, a pause and resume of the same
        // activity must leave the VIP tab current.
        start.pause().resume()
        assertTrue(start.get().getCurrentFragment() is VipFragment)

        App.isVip = true
        // With VIP set, the picture image opens PictureActivity.
        game.binding.img.performClick()
        val pictures = next<PictureActivity>()
        val sets = pictures.binding.recyclerView
        // Waits until the first set has loaded and been laid out, so the count below is of a
        // loaded list.
        sets.item(0)
        assertEquals(3, sets.adapter!!.itemCount)
        sets.item(2).performClick()
        waitUntil("images of the set") { (pictures.binding.images.adapter?.itemCount ?: 0) == 3 && pictures.binding.images.isShown }
        assertEquals("春雨小巷", pictures.binding.title.text)
        // Back from a set's images returns to the set list and does not finish the activity.
        pictures.onBackPressedDispatcher.onBackPressed()
        assertTrue(sets.isShown)
        assertTrue(!pictures.isFinishing)
        // Destroying the activity ends the fragment's view; all four pulse animators must then be
        // stopped, and a null animator fails the test.
        start.pause().stop().destroy()
        assertTrue(listOf(game.scaleXAnimator, game.scaleYAnimator, game.reverseScaleXAnimator, game.reverseScaleYAnimator).none { it!!.isStarted })
    }
}
