/*
 * Robolectric tests host a VipFragment in a plain AppCompatActivity and drive its avatar, medal,
 * wall and gift lists against a BackendServer. hostTheTab signs in user u1001 directly through
 * App's token and userInfo and forces App.isVip to false; notVip resets that flag after each test.
 * cell() selects a tab and waits until one list cell shows a given state, and child() finds the
 * single child fragment of a type. The assertions check the cells, toasts, header and the user's
 * server record, which is read through me.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.strings
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.UserInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.AvatarFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.GiftFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.MedalFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.VipFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.WallFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.waitUntil
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The VIP tab hosting its four lists, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class VipFragmentTest {
    private lateinit var server: BackendServer
    /**
     * Built when the test instance is created, so each test gets its own activity and fragment.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val vip = VipFragment()
    /**
     * A getter, so each use finds the u1001 record again in the server's users list; writing
     * through it changes what the server returns next.
     */
    private val me get() = server.list("users").map { it.asJsonObject }.first { it.get("id").asString == "u1001" }

    @Before
    fun hostTheTab() {
        server = startBackend()
        App.token = server.newToken("u1001")
        App.instance.userInfo = UserInfo(id = "u1001")
        App.isVip = false
        // The generated id lets the fragment transaction place the fragment in this box.
        val box = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(box)
        // commitNow adds the fragment at once, so its binding exists before the wait below reads
        // it.
        activity.supportFragmentManager.beginTransaction().add(box.id, vip).commitNow()
        waitUntil("sections laid out") { vip.binding.vipList.childCount > 0 }
    }

    @After
    fun notVip() {
        // App.isVip is shared App state; resetting it keeps a test that turned it on from
        // affecting the next one.
        App.isVip = false
    }

    /**
     * single throws if the VIP fragment holds no fragment of type F or holds more than one.
     */
    private inline fun <reified F : Fragment> child() = vip.childFragmentManager.fragments.filterIsInstance<F>().single()

    /** Picks [tab], whose section scrolls into view, and waits until cell [position] of [list] reads [state]. */
    private fun cell(tab: Int, list: RecyclerView, position: Int, state: String): View {
        // once the list has its data, so that no late load cuts the tab's scroll short
        waitUntil("list of tab $tab loaded") { (list.adapter?.itemCount ?: 0) > position }
        // Tab indexes used here: 0 avatars, 1 medals, 2 walls, 3 gifts.
        vip.binding.tabLayout.getTabAt(tab)!!.select()
        waitUntil("cell $position of tab $tab: $state") {
            list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.state)?.text == state
        }
        // Returns the cell's item view only once its state text matches.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun lockedDecorationsOnlyToastOwnedOnesAreWornAndTheHeaderFollows() {
        val avatars = child<AvatarFragment>().binding.recyclerView
        val medals = child<MedalFragment>().binding.recyclerView
        val walls = child<WallFragment>().binding.recyclerView
        assertEquals("未开通会员", vip.binding.vipState.text)
        // Clicks one unowned cell in each decoration list and expects the same toast each time.
        for ((tab, list, position) in listOf(Triple(0, avatars, 0), Triple(1, medals, 1), Triple(2, walls, 0))) {
            ShadowToast.reset()
            cell(tab, list, position, "未拥有").performClick()
            // The looper is run so the toast posted by the click is shown before it is read.
            ShadowLooper.idleMainLooper()
            assertEquals("您还未拥有该装扮哦~", ShadowToast.getTextOfLatestToast())
        }
        // No wear request reached the server for any unowned item.
        assertFalse("member/asset/use" in server.calls)

        // Given the frame and the wall, the tab shown again reloads every list and the header
        me.strings("assets").apply { add("a3"); add("a4") }
        App.isVip = true
        // Hiding and then showing the fragment triggers the reload; the assets and the VIP flag
        // are set first so the reload picks them up.
        activity.supportFragmentManager.beginTransaction().hide(vip).commitNow()
        activity.supportFragmentManager.beginTransaction().show(vip).commitNow()
        assertEquals("VIP会员", vip.binding.vipState.text)
        for ((tab, list) in listOf(0 to avatars, 1 to medals, 2 to walls)) {
            // Clicking an owned first cell wears it, so the same cell then shows 使用中.
            cell(tab, list, 0, "已拥有").performClick()
            cell(tab, list, 0, "使用中")
        }
        val worn = me.getAsJsonObject("dress").entrySet().associate { it.key to it.value.asString }
        // The user's dress object now maps each key to a worn asset id: a3, a1 and a4.
        assertEquals(mapOf("3" to "a3", "2" to "a1", "4" to "a4"), worn)
        waitUntil("worn decorations in the header") {
            vip.binding.avatarBox.drawable != null && vip.binding.medal.drawable != null
        }
    }

    @Test
    fun giftsDrawOnlyForAMemberOnceAndBringTheirDecoration() {
        val gift = child<GiftFragment>()
        val gifts = gift.binding.recyclerView
        cell(3, gifts, 0, "领取").performClick()
        // A non-member's draw is refused, and the refusal arrives as the view model's error text
        // rather than a toast.
        waitUntil("refusal") { gift.viewModel.errorState.value != null }
        assertEquals("开通会员后才能领取", gift.viewModel.errorState.value)

        // Only the server's user record becomes VIP here.
        me.addProperty("vip", true)
        cell(3, gifts, 0, "领取").performClick()
        cell(3, gifts, 0, "不可领取")
        // The drawn gift also gives its decoration: medal cell 1 becomes owned.
        cell(1, child<MedalFragment>().binding.recyclerView, 1, "已拥有")

        ShadowToast.reset()
        cell(3, gifts, 0, "不可领取").performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("您还无法领取当前权益哦~", ShadowToast.getTextOfLatestToast())
        // Only two draw calls were sent, the refused one and the successful one; clicking a gift
        // that cannot be drawn sends none.
        assertEquals(2, server.calls.count { it == "member/equities/draw" })
    }
}
