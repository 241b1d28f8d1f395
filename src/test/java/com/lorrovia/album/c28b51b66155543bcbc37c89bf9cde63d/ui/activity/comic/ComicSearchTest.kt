/*
 * Exercises ComicSearchActivity under Robolectric against a server from startBackend with a user
 * signed in. The tests cover the hot words and preset authors, the two-character minimum, results
 * and the details page they open, and how search is gated for users who are not VIPs. Views are
 * read through the binding, and the search count through the server's comicSearches list. Search
 * and loading are asynchronous, so the tests wait with waitUntil. App.isComicVip is global; a test
 * sets it to take the VIP path, and notVip clears it after each test.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import backend.BackendServer
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.signIn
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.SearchAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.SearchTipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.SearchVipDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The comic search, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ComicSearchTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend() // its searchBool is on: the tip would offer only VIP
        signIn("box-s")
    }

    @After
    fun notVip() {
        App.isComicVip = false
    }

    private fun open() = Robolectric.buildActivity(ComicSearchActivity::class.java).setup().get()
    private fun results(page: ComicSearchActivity) = page.binding.recyclerView.adapter as SearchAdapter
    /**
     * Texts of the group's children in order; throws ClassCastException if any child is not a
     * TextView.
     */
    private fun labels(view: android.view.ViewGroup) = (0 until view.childCount).map { (view.getChildAt(it) as TextView).text.toString() }
    /**
     * reified T makes the is check possible at run time; after waiting for any showing T, it
     * returns the most recently shown one.
     */
    private inline fun <reified T : android.app.Dialog> shown(): T {
        waitUntil(T::class.simpleName!!) { ShadowDialog.getShownDialogs().any { it is T && it.isShowing } }
        return ShadowDialog.getShownDialogs().last { it is T && it.isShowing } as T
    }

    @Test
    fun oneCharacterIsRefused_aVipSearchesAtOnce_hotWordsByCount_aResultOpensItsDetails() {
        App.isComicVip = true
        val page = open()
        // Hot words come from the server; the three labels must appear in the order the test name
        // ties to their counts.
        waitUntil("hot words") { page.binding.label.childCount == 3 }
        assertEquals(listOf("校园", "山海", "星海"), labels(page.binding.label))

        // Once trimmed, " 星 " is a single character, so the spaces do not count toward the minimum
        // and only a toast follows.
        page.binding.searchEt.setText(" 星 ")
        page.binding.search.performClick()
        assertEquals("请输入至少两个关键字", ShadowToast.getTextOfLatestToast())
        page.binding.searchEt.setText("星海")
        // The keyboard's search action takes the same path as the search button.
        page.binding.searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("results") { results(page).itemCount == 1 }
        // The hot word area is hidden once results are showing.
        assertEquals(View.GONE, page.binding.hotLayout.visibility)
        assertEquals("c1", results(page).list[0].id)
        // The server keeps a count for each keyword in comicSearches, and 星海 must read 4 once this
        // search has landed.
        assertEquals(4, server.list("comicSearches").map { it.asJsonObject }.first { it.get("searchKeyword").asString == "星海" }.get("searchCount").asInt)

        page.binding.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = shadowOf(page).nextStartedActivity
        assertEquals(ComicDetailsActivity::class.java.name, details.component!!.className)
        // The result opens details with the id c1, and 搜索 as both clickSource and source.
        assertEquals(listOf("c1", "搜索", "搜索"), listOf("id", "clickSource", "source").map { details.getStringExtra(it) })
    }

    @Test
    fun aNonVipsWatchedAdUnlocksTheSearch_theBannerGoesOnTheFirstSearch() {
        val page = open()
        // A banner is shown before any search and is removed on the first tap, before the results
        // arrive.
        assertTrue(page.binding.bannerAdView.childCount > 0)
        page.binding.searchEt.setText("校园")
        page.binding.search.performClick()
        assertEquals(0, page.binding.bannerAdView.childCount)
        waitUntil("results") { results(page).itemCount == 1 }
        assertEquals("校园日记", results(page).list[0].name)
        // getShownDialogs keeps every dialog shown during the test, so this asserts that no
        // SearchTipDialog appeared at any point.
        assertTrue(ShadowDialog.getShownDialogs().none { it is SearchTipDialog })
    }

    @Test
    fun anEmptyPresetAuthorResultShowsTheVipMaskToANonVip() {
        val page = open()
        val author = (0 until page.binding.specialLabel.childCount).map { page.binding.specialLabel.getChildAt(it) as TextView }
        assertEquals("木瓜黄", author[0].text)
        // The preset author 董卓 yields no results, which for a non-VIP brings up SearchVipDialog
        // over a visible bgImg.
        author.first { it.text == "董卓" }.performClick()
        val mask = shown<SearchVipDialog>()
        assertEquals(View.VISIBLE, page.binding.bgImg.visibility)
        // Tapping the mask's image sets both goVip and onlyAliPay, starts MainActivity and
        // finishes the search page.
        mask.binding.ivContent.performClick()
        assertTrue(MainActivity.goVip && MainActivity.onlyAliPay)
        assertEquals(MainActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
    }
}
