/*
 * Opens the comic list screens the way the comic tab does. open builds MainActivity, dismisses any
 * dialogs it shows, takes the first label fragment of ComicFragment and clicks the given entry,
 * then builds the started activity from that intent. Before opening, tests seed the BackendServer
 * with extra 国漫 comics, collections, or reading history made through comicDetails. They then
 * compare the ids each adapter holds, the ad slots, and the ad closes the server logged. started
 * reads the next intent's target and extras, so each tap's routing is checked without opening the
 * details page.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.jsonArray
import backend.obj
import backend.objects
import backend.strings
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ComicRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.signIn
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.ComicBookshelfActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.ComicClassAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.ComicRankingAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.ComicRankingPagerAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.mine.BookshelfAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.bookshelf.BookFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.bookshelf.BookListFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic.ComicFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic.ComicLabelFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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

/** The comic list pages (class, ranking, 国漫, watch history) from the comic tab's entries, and the bookshelf, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ComicListsTest {
    private lateinit var server: BackendServer
    private lateinit var userId: String
    private val app = App.instance
    /**
     * Looked up on each access by the id signIn returned, so it is the server's current record.
     */
    private val me get() = server.objects("users").first { it.get("id").asString == userId }

    @Before
    fun setUp() {
        server = startBackend()
        // Signs in a user for this test, and its id is kept for me.
        userId = signIn("box-lists")
        // Marks the coupon as already shown before MainActivity is built.
        SpUtil.putBoolean(app, "KEY_COUPON_SHOW", true)
    }

    /**
     * Reloads the system configuration, so a change written into the server's config takes effect
     * in the app.
     */
    private fun loadConfig() = runBlocking { SystemRepository().loadAllConfiguration() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /**
     * Number of ad behaviors with behaviorType 4 for the trigger; the filter steps expect it to
     * grow by one per tap.
     */
    private fun closed(trigger: String) = server.objects("adBehaviors").count { it.get("triggerPoint").asString == trigger && it.get("behaviorType").asString == "4" }
    private fun logged(trigger: String) = server.objects("behaviors").count { it.get("triggerPoint").asString == trigger }

    /** The page [cls] as the comic tab's GIRL label page opens it with [entry]. */
    private fun <T : Activity> open(cls: Class<T>, entry: (ComicLabelFragment) -> View): T {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Dialogs that MainActivity shows on open are dismissed before the entry is tapped.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        // The label fragment's view is created later, hence the wait before an entry is read from
        // its binding.
        val label = (main.fragments.getValue(R.id.navigation_comic) as ComicFragment).labelFragmentList[0]
        waitUntil("label page") { label.view != null }
        entry(label).performClick()
        // The entry starts its page through the application, so the intent is taken from the
        // application's shadow, its target checked, and that exact intent builds the page.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The next started page's class and its id, clickSource and source extras. */
    private fun started(): List<String?> = shadowOf(app).nextStartedActivity.let { i ->
        listOf(i.component!!.className) + listOf("id", "clickSource", "source").map { i.getStringExtra(it) }
    }

    private fun ids(list: List<ComicData?>) = list.map { it?.id }
    /**
     * Scrolls and idles so the RecyclerView binds that position; findViewHolderForAdapterPosition
     * gives no holder for a row that is not bound.
     */
    private fun cell(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
    private fun tap(list: RecyclerView, position: Int) = cell(list, position).performClick()

    /** [n] 国漫 comics more, "g1" the least hot. */
    private fun addGuoman(n: Int) = (1..n).forEach {
        // hot and updateTime both equal the index. For example, addGuoman(6) gives g6 the highest
        // of both and g1 the lowest. classId is 1 and chapters is an empty array.
        server.list("comics").add(obj("id" to "g$it", "title" to "国漫$it", "types" to "国漫", "img" to "img/g.png", "classId" to "1",
            "serialize" to "1", "hot" to it, "updateTime" to it, "chapters" to JsonArray()))
    }

    @Test
    fun classFiltersAreSentTogether_eachTapChangesTheGridWithAnInterstitial() {
        val page = open(ComicClassActivity::class.java) { it.binding.classEntry }
        val grid = page.binding.recyclerView.adapter as ComicClassAdapter
        val b = page.binding
        // The grid starts by hot with 16 entries: 14 comics and null slots at 6 and 13.
        waitUntil("all by hot") { grid.itemCount == 16 }
        assertEquals(listOf("c1", "c3", "c14", "c13", "c12", "c11", null, "c10", "c9", "c8", "c2", "c7", "c6", null, "c5", "c4"), ids(grid.getList()))
        // The label row holds the 全部 entry and then the server's class labels.
        assertEquals(listOf("全部", "热血", "恋爱"), (0 until b.labelView.childCount).map { (b.labelView.getChildAt(it) as TextView).text })

        // Pairs each view to click with the non-null ids expected after it; an empty string means
        // no comic matches. Filters accumulate, so hanman and then instalments narrows c1 c14 c11
        // c8 to c1 c14 c8.
        val steps = listOf(b.hanman to "c1 c14 c11 c8", b.instalments to "c1 c14 c8", b.updata to "c14 c8 c1", b.labelView.getChildAt(2) to "",
            b.labelView.getChildAt(1) to "c14 c8 c1", b.end to "", b.all to "c14 c8 c1", b.typesAll to "c14 c12 c10 c8 c6 c4 c1 c3",
            b.newTab to "c14 c12 c10 c8 c6 c4 c3 c1", b.hot to "c1 c3 c14 c12 c10 c8 c6 c4", b.danmei to "c12 c10 c6 c4", b.guoman to "c3")
        for ((i, step) in steps.withIndex()) {
            step.first.performClick()
            // Each tap has to add exactly one comic_class_inters close, so step i waits for i + 2
            // closes, starting at 2 after the first tap.
            waitUntil("step $i") { ids(grid.getList()).filterNotNull().joinToString(" ") == step.second && closed("comic_class_inters") == i + 2 }
        }
        // Selected tabs use colorff4 and the others black: guoman replaced danmei and hot replaced
        // newTab in their groups.
        assertEquals(listOf(R.color.colorff4, R.color.black, R.color.colorff4, R.color.black).map { page.getColor(it) },
            listOf(b.guoman, b.danmei, b.hot, b.newTab).map { it.currentTextColor })
    }

    @Test
    fun classGridHasAFullWidthAdEvery7thCell_foldsItsLabels_loadsMore_opensDetails() {
        addGuoman(6)
        val page = open(ComicClassActivity::class.java) { it.binding.classEntry }
        val b = page.binding
        val grid = b.recyclerView.adapter as ComicClassAdapter
        // With 20 comics, the first page holds 18 with a null after every 6, placing nulls at 6,
        // 13 and 20 for 21 entries.
        waitUntil("first page") { grid.itemCount == 21 }
        assertTrue(b.bannerAdView.childCount > 0)
        // The span lookup gives 3 exactly at the null positions, and the cell at 6 holds an ad
        // view.
        val spans = (b.recyclerView.layoutManager as GridLayoutManager).spanSizeLookup
        assertEquals(listOf(6, 13, 20), grid.getList().indices.filter { grid.getList()[it] == null })
        assertEquals(listOf(6, 13, 20), (0 until 21).filter { spans.getSpanSize(it) == 3 })
        assertTrue((cell(b.recyclerView, 6) as ViewGroup).childCount > 0)

        // The first fold tap limits labelView to 2 lines and reads 展开; the second sets maxLines to
        // 0 and reads 收起.
        b.fold.performClick()
        assertEquals("展开" to 2, b.fold.text to b.labelView.maxLines)
        b.fold.performClick()
        assertEquals("收起" to 0, b.fold.text to b.labelView.maxLines)

        // Triggers the refresh layout's load-more as a scroll to the end would.
        b.refreshLayout.autoLoadMore()
        waitUntil("second page") { grid.itemCount == 23 }
        // The remaining 2 of the 20 comics arrive, the two least hot last.
        assertEquals(listOf("g2", "g1"), ids(grid.getList()).takeLast(2))
        tap(b.recyclerView, 0)
        // Grid taps pass 分类 as both clickSource and source.
        assertEquals(listOf(ComicDetailsActivity::class.java.name, "c1", "分类", "分类"), started())
    }

    @Test
    fun rankingTabsAndSortsGiveTheRankedLists_theFirstImageIsTheBackground_itemsOpenDetailsWithThePeriod() {
        val page = open(ComicRankingActivity::class.java) { it.binding.rankingEntry }
        val pages = page.binding.viewPager.adapter as ComicRankingPagerAdapter
        // Returns null until the tab's fragment has a view, then its first four ids; waitUntil
        // keeps polling through the nulls.
        fun ranked(tab: Int) = pages.getItem(tab).view?.let { (pages.getItem(tab).binding.recyclerView.adapter as ComicRankingAdapter).list.map { it.id }.take(4) }
        // Tab 0 starts on the total order.
        waitUntil("耽美 total") { ranked(0) == listOf("c9", "c2", "c5", "c4") }
        waitUntil("background") { page.binding.imgBg.drawable != null }
        assertTrue(page.binding.bannerAdView.childCount > 0)
        // riBt and then yueBt each reorder tab 0, and each adds one comic_rank_sort close.
        page.binding.riBt.performClick()
        waitUntil("耽美 day") { ranked(0) == listOf("c2", "c9", "c5", "c4") && closed("comic_rank_sort") == 1 }
        page.binding.yueBt.performClick()
        waitUntil("耽美 month") { ranked(0) == listOf("c5", "c9", "c2", "c4") && closed("comic_rank_sort") == 2 }

        // Tab 1 opens on the month order chosen on tab 0, so the sort carries across tabs; zongBt
        // returns to the total order.
        page.binding.tabLayout.getTabAt(1)!!.select()
        waitUntil("韩漫 month") { ranked(1) == listOf("c11", "c14", "c1", "c8") }
        page.binding.zongBt.performClick()
        waitUntil("韩漫 total") { ranked(1) == listOf("c14", "c11", "c8", "c1") }
        // No tab interstitial is logged while click_rank is absent from specialInters.
        assertEquals(0, closed("click_rank"))
        tap(pages.getItem(1).binding.recyclerView, 0)
        // A ranking item passes the period, 总榜, as clickSource and 排行榜 as source.
        assertEquals(listOf(ComicDetailsActivity::class.java.name, "c14", "总榜", "排行榜"), started())

        // Adding click_rank to specialInters and reloading the config makes the next tab switch
        // close one click_rank interstitial.
        server.db.getAsJsonObject("config").getAsJsonObject("sys").getAsJsonObject("ad").add("specialInters", jsonArray(listOf(JsonPrimitive("click_rank"))))
        loadConfig()
        page.binding.tabLayout.getTabAt(0)!!.select()
        waitUntil("tab interstitial") { closed("click_rank") == 1 }
    }

    @Test
    fun guomanGridPagesTheGuomanComicsWithNativeSlots_anItemOpensDetails() {
        addGuoman(19)
        val page = open(OtherComicActivity::class.java) { it.binding.otherComicEntry }
        assertEquals("国漫", page.binding.topView.title.text)
        val grid = page.binding.recyclerView.adapter as ComicClassAdapter
        waitUntil("first page") { grid.itemCount == 21 }
        // c3 is the only seeded 国漫 comic; with g1 to g19 added the grid sorts by hot, so c3 leads
        // and g19 follows, with the first null at 6.
        assertEquals(listOf("c3", "g19", "g18", "g17", "g16", "g15", null), ids(grid.getList()).take(7))
        assertTrue((cell(page.binding.recyclerView, 6) as ViewGroup).childCount > 0)
        // 20 comics give 18 on page one; g2 and g1 arrive on load-more.
        page.binding.refreshLayout.autoLoadMore()
        waitUntil("second page") { grid.itemCount == 23 }
        assertEquals(listOf("g2", "g1"), ids(grid.getList()).takeLast(2))
        tap(page.binding.recyclerView, 1)
        // Position 1 is g19, and it passes 国漫 as both extras.
        assertEquals(listOf(ComicDetailsActivity::class.java.name, "g19", "国漫", "国漫"), started())
    }

    @Test
    fun watchHistoryPagesTheOpenedComicsLatestFirst_aTapOpensDetailsFromTheShelf() {
        val order = listOf("c1", "c2", "c3", "c4", "c5", "c6", "c7", "c8", "c9", "c10", "c11", "c2")
        // Each comicDetails call records an open. c2 is opened twice, so it moves to the front and
        // appears once: 11 distinct comics, latest first.
        order.forEach { runBlocking { ComicRepository().comicDetails(it) } }
        val page = open(ComicBookshelfActivity::class.java) { it.binding.historyEntry }
        assertEquals("观看历史", page.binding.title.text)
        val shelf = page.binding.recyclerView.adapter as BookshelfAdapter
        waitUntil("first page") { shelf.itemCount == 10 }
        // The first page holds 10, and load-more adds c1, the oldest.
        assertEquals(listOf("c2", "c11", "c10"), shelf.dataBean!!.list.take(3).map { it.id })
        page.binding.refreshLayout.autoLoadMore()
        waitUntil("second page") { shelf.itemCount == 11 }
        assertEquals("c1", shelf.dataBean!!.list.last().id)
        tap(page.binding.recyclerView, 2)
        // The tap's intent is awaited with peek, which does not consume it, so started can still
        // read it.
        waitUntil("details") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(listOf(ComicDetailsActivity::class.java.name, "c10", "书架", "收藏"), started())
    }

    @Test
    fun bookshelfTabsAreLogged_editSelectDeleteRemovesOnTheServer_anEmptyDeleteIsRefused() {
        // Collected in the order c1, c2, c3; c5 goes into history through comicDetails.
        me.add("comicCollect", jsonArray(listOf("c1", "c2", "c3").map { JsonPrimitive(it) }))
        runBlocking { ComicRepository().comicDetails("c5") }
        val page = Robolectric.buildActivity(ComicCollectActivity::class.java, Intent(app, ComicCollectActivity::class.java)).setup().get()
        val book = page.supportFragmentManager.fragments.first { it is BookFragment } as BookFragment
        // The tab fragments are found by the f-plus-position tags that FragmentStateAdapter gives
        // them.
        fun list(tab: Int) = page.supportFragmentManager.findFragmentByTag("f$tab") as BookListFragment?
        fun shown(tab: Int) = (list(tab)?.binding?.recyclerView?.adapter as BookshelfAdapter?)?.dataBean?.list?.map { it.id }
        // The collect tab shows the collection in reverse of the stored array.
        waitUntil("收藏") { shown(0) == listOf("c3", "c2", "c1") }
        book.binding.tabLayout.getTabAt(1)!!.select()
        // Selecting each tab logs its own behavior; the collect tab is checked with at least one
        // rather than an exact count.
        waitUntil("历史") { shown(1) == listOf("c5") && logged("comic_book_history") == 1 }
        book.binding.tabLayout.getTabAt(0)!!.select()
        waitUntil("收藏 logged") { logged("comic_book_collect") >= 1 }

        val grid = list(0)!!.binding.recyclerView
        // The first tvDelete tap enters edit mode, and tapping cell 1 (c2) marks it 已选.
        book.binding.tvDelete.performClick()
        tap(grid, 1)
        assertEquals("已选", cell(grid, 1).findViewById<TextView>(R.id.select).text)
        // The second tap deletes the selection on the server, leaving c3 and c1 shown and c1 and
        // c3 stored.
        book.binding.tvDelete.performClick()
        waitUntil("deleted") { shown(0) == listOf("c3", "c1") }
        assertEquals(listOf("c1", "c3"), me.strings("comicCollect").map { it.asString })

        // Edit mode again, then delete with nothing selected: a refusal toast, and the server's
        // collection is unchanged.
        book.binding.tvDelete.performClick()
        book.binding.tvDelete.performClick()
        waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "请选择要删除的漫画" }
        assertEquals(listOf("c1", "c3"), me.strings("comicCollect").map { it.asString })
    }
}
