/*
 * Exercises the novel tab of the main screen and the pages it opens, against a freshly started
 * BackendServer with a signed-in user. novelTab builds MainActivity and waits for the home list.
 * open, openedId, row and names then click views, catch the started intent on the application's
 * shadow, and read RecyclerView rows, scrolling each into place first. Tests change the server's
 * novels and user records directly, then assert both the views and what the server stored.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.jsonArray
import backend.obj
import backend.objects
import backend.strings
import com.google.gson.JsonPrimitive
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.dialog.TipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.notices
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.signIn
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel.NovelBookshelfActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel.NovelClassActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel.NovelCollectActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel.NovelDetailsActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel.NovelSearchActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel.ReadingNovelActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.novel.NovelCatalogueDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.novel.NovelFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.VipFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The novel tab and the pages it opens, from the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NovelTabTest {
    private lateinit var server: BackendServer
    private lateinit var userId: String
    private lateinit var main: ActivityController<MainActivity>
    private val app = App.instance
    /**
     * Re-reads the signed-in user's record on every access, so changes to favourites and the
     * bookshelf show up.
     */
    private val me get() = server.objects("users").first { it.get("id").asString == userId }

    @Before
    fun setUp() {
        server = startBackend()
        userId = signIn("box-novel")
        SpUtil.putBoolean(app, "KEY_COUPON_SHOW", true)
    }

    /** The main screen with the novel tab selected, its home loaded. */
    private fun novelTab(): NovelFragment {
        // Kept in a field so a test can pause and resume the main screen later.
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().tabOf(R.id.navigation_novel)!!.select()
        val tab = main.get().getCurrentFragment() as NovelFragment
        // The home is ready once the section list has at least one item.
        waitUntil("novel home") { (tab.binding.recyclerView.adapter?.itemCount ?: 0) > 0 }
        return tab
    }

    /** Clicks [view] and starts the page it asked for, which must be [A]. */
    private inline fun <reified A : Activity> open(view: View): A {
        // Clears earlier starts so the intent read next comes from this click; the class check
        // fails if nothing started.
        shadowOf(app).clearNextStartedActivities()
        view.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(A::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    /**
     * Returns the id extra of the page the click started, or null when nothing was started.
     */
    private fun openedId(view: View): String? {
        shadowOf(app).clearNextStartedActivities()
        view.performClick()
        return shadowOf(app).nextStartedActivity?.getStringExtra("id")
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Scrolls first because findViewHolderForAdapterPosition gives null for rows not yet laid
        // out.
        list.scrollToPosition(position)
        waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun names(list: RecyclerView, id: Int = R.id.name): List<String> {
        // Lets 100 ms of posted work run so the adapter count read next is current, then reads the
        // text of every row, scrolling to each.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(id).text.toString() }
    }

    @Test
    fun homeShowsTopBookGridAndSections_eachTapOpensItsPage() {
        val tab = novelTab()
        val b = tab.binding
        assertEquals("纯爱物语", b.title.text)
        assertEquals("纯爱", b.label.text)
        assertEquals("一段纯爱故事", b.details.text)
        assertEquals(listOf("纯爱物语", "青春校园", "都市夜行", "灵异档案", "穿越千年"), names(b.recommendRecyclerView))
        assertEquals(listOf("纯爱", "校园", "都市", "灵异", "穿越", "武侠"), names(b.recyclerView))
        val section = row(b.recyclerView, 1)
        assertEquals(listOf("青春校园", "青春日记"),
            (0 until 2).map { section.findViewById<ViewGroup>(R.id.books).getChildAt(it).findViewById<TextView>(R.id.name).text.toString() })

        // the top native ad and the banner; list ads only in rows 1 and 2
        waitUntil("banner") { b.bannerAdView.childCount > 0 }
        assertTrue(b.nativeAdView.childCount > 0)
        // Child counts are capped at 1 so each row reads as has-ad or no-ad.
        assertEquals(listOf(0, 1, 1, 0), (0..3).map { row(b.recyclerView, it).findViewById<ViewGroup>(R.id.adsView).childCount.coerceAtMost(1) })

        assertEquals("n1", openedId(b.topBook))
        assertEquals("n2", openedId(row(b.recommendRecyclerView, 1)))
        // Row 1's second book, the second of the two titles checked above.
        assertEquals("n7", openedId(section.findViewById<ViewGroup>(R.id.books).getChildAt(1)))
        open<NovelClassActivity>(section.findViewById(R.id.more))
        open<NovelClassActivity>(b.classification)
        open<NovelClassActivity>(b.next)
        open<NovelSearchActivity>(b.searchRl)
        open<NovelCollectActivity>(b.collect)
        open<NovelBookshelfActivity>(b.books)

        shadowOf(app).clearNextStartedActivities()
        b.vipBt.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The VIP button starts MainActivity again; pausing and resuming the same controller must
        // leave the VIP fragment current.
        main.pause().resume()
        assertTrue(main.get().getCurrentFragment() is VipFragment)
    }

    @Test
    fun sectionsFollowTheHomeData_emptyChunaiIsLeftOutOtherEmptyClassesStay_fourRecommendationsFillNoTopBook() {
        val novels = server.objects("novels")
        // Blanks the category of the chunai and xiaoyuan books: the first class then disappears,
        // while the second stays as row 0 with no books.
        novels.filter { it.get("category").asString in setOf("chunai", "xiaoyuan") }.forEach { it.addProperty("category", "") }
        // With n5 no longer recommended, four remain; the assertions expect that to leave the top
        // book's title empty and the recommendation grid with no items.
        novels.first { it.get("id").asString == "n5" }.addProperty("recommend", false)
        val b = novelTab().binding
        assertEquals(listOf("校园", "都市", "灵异", "穿越", "武侠"), names(b.recyclerView))
        // The bg view shows the first character of each class name.
        assertEquals(listOf("校", "都", "灵", "穿", "武"), names(b.recyclerView, R.id.bg))
        assertEquals(0, row(b.recyclerView, 0).findViewById<ViewGroup>(R.id.books).childCount)
        assertEquals("", b.title.text.toString())
        assertEquals(0, b.recommendRecyclerView.adapter!!.itemCount)
    }

    @Test
    fun searchRefusesUnderTwoCharactersFindsByNameAndOpensDetails() {
        val search = open<NovelSearchActivity>(novelTab().binding.searchRl)
        val b = search.binding
        // Empty, one character, and one character padded with spaces and a tab: each is refused
        // with the same toast, so the input is trimmed before the length check.
        for (input in listOf("", "江", "  江\t")) {
            ShadowToast.reset()
            b.searchEt.setText(input)
            b.search.performClick()
            assertEquals("请输入至少两个关键字", ShadowToast.getTextOfLatestToast())
        }
        // Refused input never reaches the server's search.
        assertFalse("book/search" in server.calls)

        // Trimmed to two characters, so the search runs.
        b.searchEt.setText(" 江湖 ")
        b.search.performClick()
        waitUntil("results") { b.recyclerView.visibility == View.VISIBLE }
        assertEquals(View.GONE, b.hotLayout.visibility)
        assertEquals(listOf("剑影江湖"), names(b.recyclerView))
        // The empty-state image is cleared while results show and set again when a search finds
        // nothing.
        assertNull(b.bgImg.drawable)
        assertEquals("n6", openedId(row(b.recyclerView, 0)))

        // the keyboard's search action; no hit shows the empty state
        b.searchEt.setText("没有这本书")
        b.searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("no results") { b.recyclerView.adapter!!.itemCount == 0 }
        assertNotNull(b.bgImg.drawable)
    }

    @Test
    fun detailsCatalogueReversesAndReadsAChapter_nextToTheLast_theBookIsThenOnTheShelf() {
        val tab = novelTab()
        val page = open<NovelDetailsActivity>(tab.binding.topBook)
        // Details load asynchronously, so it waits for the title before reading the label and
        // intro.
        waitUntil("details") { page.binding.name.text == "纯爱物语" }
        assertEquals("纯爱", page.binding.label.text)
        assertEquals("一段纯爱故事", page.binding.intro.text)
        // Forgets earlier dialogs so getLatestDialog returns the catalogue.
        ShadowDialog.reset()

        page.binding.catalogue.performClick()
        val dialog = ShadowDialog.getLatestDialog() as NovelCatalogueDialog
        waitUntil("banner in the catalogue") { dialog.binding.bannerAdView.childCount > 0 }
        val chapters = dialog.binding.recyclerView
        assertEquals(listOf("第一章 初遇", "第二章 重逢", "第三章 约定"), names(chapters, R.id.title))
        dialog.binding.paixu.performClick()
        assertEquals(listOf("第三章 约定", "第二章 重逢", "第一章 初遇"), names(chapters, R.id.title))

        // After the reversal, row 0 is the last chapter, n1-3; picking it closes the catalogue,
        // and next on it only shows a toast.
        val reading = open<ReadingNovelActivity>(row(chapters, 0))
        assertFalse(dialog.isShowing)
        assertEquals("n1-3", reading.intent.getStringExtra("chapterId"))
        waitUntil("chapter text") { reading.binding.content.text == "樱花落下的时候，他们许下了约定。" }
        ShadowToast.reset()
        reading.binding.next.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast())

        // "start reading": the first chapter, then the next
        val first = open<ReadingNovelActivity>(page.binding.read)
        waitUntil("first chapter") { first.binding.title.text == "第一章 初遇" }
        first.binding.next.performClick()
        waitUntil("next chapter") { first.binding.content.text == "一年以后，他们在同一个站台重逢。" }

        // Reading put the book on the shelf, and tapping it opens its details by id n1.
        val shelf = open<NovelBookshelfActivity>(tab.binding.books)
        waitUntil("shelf") { shelf.binding.recyclerView.adapter!!.itemCount == 1 }
        assertEquals(listOf("纯爱物语"), names(shelf.binding.recyclerView))
        assertEquals("n1", openedId(row(shelf.binding.recyclerView, 0)))
    }

    @Test
    fun favouritesFromDetails_editSelectAllDeleteConfirmedRemovesOnServerAndGrid_guessYouLikeFills() {
        val tab = novelTab()
        val b0 = tab.binding
        // Opens details for the top book, the second recommendation and the first book of section
        // row 5, then collects each.
        for (view in listOf(b0.topBook, row(b0.recommendRecyclerView, 1), row(b0.recyclerView, 5).findViewById<ViewGroup>(R.id.books).getChildAt(0))) {
            val page = open<NovelDetailsActivity>(view)
            waitUntil("details") { page.binding.name.text.isNotEmpty() }
            ShadowToast.reset()
            page.binding.collect.performClick()
            waitUntil("added") { ShadowToast.getTextOfLatestToast() == "已加入收藏" }
        }
        // Favourites are stored newest first, n6, n2, n1, the reverse of the order collected; the
        // page lists them the same way.
        assertEquals(listOf("n6", "n2", "n1"), me.strings("favorites").map { it.asString })

        val collect = open<NovelCollectActivity>(tab.binding.collect)
        val b = collect.binding
        waitUntil("favourites") { b.recyclerView.adapter!!.itemCount == 3 }
        assertEquals(listOf("剑影江湖", "青春校园", "纯爱物语"), names(b.recyclerView))
        waitUntil("guess you like") { (b.likeRecyclerView.adapter?.itemCount ?: 0) > 0 }
        val liked = names(b.likeRecyclerView)
        assertEquals("青春日记", liked.first())
        // Guess-you-like leaves out every book already collected.
        assertTrue(liked.none { it in setOf("剑影江湖", "青春校园", "纯爱物语") })
        assertEquals("n6", openedId(row(b.recyclerView, 0)))

        b.edit.performClick()
        assertEquals(View.VISIBLE, b.menu.visibility)
        b.all.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(List(3) { "已选" }, names(b.recyclerView, R.id.select))
        // After select-all, tapping rows 1 and 2 clears them instead of opening details.
        row(b.recyclerView, 1).performClick()
        shadowOf(app).clearNextStartedActivities()
        row(b.recyclerView, 2).performClick()
        // In edit mode a row tap toggles selection and starts no page.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("已选", "未选", "未选"), names(b.recyclerView, R.id.select))
        // "all" on a partial selection after a select-all clears it
        b.all.performClick()
        assertEquals(List(3) { "未选" }, names(b.recyclerView, R.id.select))
        // Selects rows 0 and 2, which are n6 and n1, so after the confirmed delete only n2 is left
        // on the server and in the grid.
        row(b.recyclerView, 0).performClick()
        row(b.recyclerView, 2).performClick()

        ShadowDialog.reset()
        b.delete.performClick()
        // The delete button first asks for confirmation in a TipDialog; sure carries it out.
        val confirm = ShadowDialog.getLatestDialog() as TipDialog
        assertEquals("是否删除收藏", confirm.binding.content.text)
        confirm.binding.sure.performClick()
        waitUntil("deleted") { b.recyclerView.adapter!!.itemCount == 1 }
        assertEquals(listOf("n2"), me.strings("favorites").map { it.asString })
        assertEquals(listOf("青春校园"), names(b.recyclerView))
    }

    @Test
    fun bookshelfIsEmptyFirst_thenPagesTheReadBooks_aTapOpensDetails_favouritesPageOnTheSameWay() {
        val tab = novelTab()
        var shelf = open<NovelBookshelfActivity>(tab.binding.books)
        // With nothing read yet, the shelf shows its empty-state image and no rows.
        waitUntil("empty state") { shelf.binding.bgImg.drawable != null }
        assertEquals(0, shelf.binding.recyclerView.adapter!!.itemCount)

        // Six extra books with no chapters, put ahead of n1 to n6, give a shelf of 12 ids.
        val extra = (1..6).map { "x$it" }
        extra.forEach { server.list("novels").add(obj("id" to it, "name" to "书$it", "className" to "都市", "category" to "dushi", "chapters" to jsonArray(emptyList()))) }
        val books = (extra + listOf("n1", "n2", "n3", "n4", "n5", "n6")).map { JsonPrimitive(it) }
        me.add("bookshelf", jsonArray(books))
        shelf = open<NovelBookshelfActivity>(tab.binding.books)
        val list = shelf.binding.recyclerView
        // The first page holds 10 books, and load-more appends the other 2.
        waitUntil("first page") { list.adapter!!.itemCount == 10 }
        assertNull(shelf.binding.bgImg.drawable)
        var appended = notices(list.adapter!!)
        shelf.binding.refreshLayout.autoLoadMore()
        waitUntil("second page") { list.adapter!!.itemCount == 12 }
        // The only notice expected is the insertion of 2 items at position 10.
        assertEquals(listOf("inserted 10+2"), appended)
        // Positions 8 to 11 hold n3 to n6, since the six extra ids fill 0 to 5 and n1 and n2 fill
        // 6 and 7.
        assertEquals(listOf("都市夜行", "灵异档案", "穿越千年", "剑影江湖"), names(list).drop(8))
        assertEquals("n6", openedId(row(list, 11)))

        // Favourites given the same 12 ids page in the same 10 + 2 way.
        me.add("favorites", jsonArray(books))
        val favourites = open<NovelCollectActivity>(tab.binding.collect).binding
        waitUntil("first favourites") { favourites.recyclerView.adapter!!.itemCount == 10 }
        appended = notices(favourites.recyclerView.adapter!!)
        favourites.refreshLayout.autoLoadMore()
        waitUntil("more favourites") { favourites.recyclerView.adapter!!.itemCount == 12 }
        assertEquals(listOf("inserted 10+2"), appended)
    }

    @Test
    fun classPageListsTheBooksOfTheChosenClass() {
        val page = open<NovelClassActivity>(novelTab().binding.classification)
        val list = page.binding.recyclerView
        // The first tab lists the single 纯爱 book; the tab at index 1 lists the two 校园 books, the
        // second being n7.
        waitUntil("纯爱") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("纯爱物语"), names(list))
        page.binding.tabLayout.getTabAt(1)!!.select()
        waitUntil("校园") { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("青春校园", "青春日记"), names(list))
        assertEquals("n7", openedId(row(list, 1)))
    }
}
