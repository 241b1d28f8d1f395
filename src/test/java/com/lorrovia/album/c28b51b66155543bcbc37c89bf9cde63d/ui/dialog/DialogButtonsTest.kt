/*
 * Checks that tip and choice dialogs shown over a bare AppCompatActivity route each button to the
 * right listener method, and that each then dismisses or stays open. Every listener appends a name
 * to calls, so one list records which methods ran and in what order. idle() runs posted
 * main-looper work before a dismissal is checked.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog

import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.PrivateZoneExitDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.SearchTipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine.ChangeInfoDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.FreeVipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NoAdUnlockDialog
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Tip and choice dialogs shown from an activity: each button reaches its listener as the code says. */
@RunWith(RobolectricTestRunner::class)
class DialogButtonsTest {
    /**
     * JUnit makes a new test instance for each test, so this activity and the calls list start
     * fresh each time.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val calls = mutableListOf<String>()

    /**
     * Runs every task queued on the main looper, so a dismissal posted by a click finishes before
     * isShowing is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun searchTip(): SearchTipDialog = SearchTipDialog(activity, "标题", "内容", null, "去看看").apply {
        setTipListener(object : SearchTipDialog.TipListener {
            override fun close() { calls += "close" }
            override fun look() { calls += "look" }
            override fun sure() { calls += "sure" }
        })
        show()
    }

    @Test
    fun searchTipButtonsCallTheirListenerAndDismiss() {
        var dialog = searchTip()
        assertEquals("标题", dialog.binding.title.text.toString())
        // the 5th argument labels the look button; a null 4th keeps the layout's sure label
        assertEquals("去看看", dialog.binding.look.text.toString())
        assertEquals("确定", dialog.binding.sure.text.toString())
        // Pairs each button getter with the name its listener method records.
        for ((button, name) in listOf<(SearchTipDialog) -> View>({ it.binding.close }, { it.binding.look }, { it.binding.sure })
            .zip(listOf("close", "look", "sure"))) {
            // A new dialog for each button, since each click dismisses the one before.
            dialog = searchTip()
            button(dialog).performClick()
            idle()
            assertFalse(dialog.isShowing)
            assertEquals(name, calls.last())
        }
        // Exactly one entry per click, in order; showing the first dialog recorded nothing.
        assertEquals(listOf("close", "look", "sure"), calls)
    }

    @Test
    fun changeInfoPicksANameAndCloseCallsNothing() {
        fun dialog(name1: String, name2: String) = ChangeInfoDialog(activity, name1, name2).apply {
            setTipListener(object : ChangeInfoDialog.TipListener {
                override fun name1() { calls += "name1" }
                override fun name2() { calls += "name2" }
                override fun cancel() { calls += "cancel" }
            })
            show()
        }
        val first = dialog("阿月", "")
        assertEquals("阿月", first.binding.name1.text.toString())
        assertEquals("", first.binding.name2.text.toString()) // an empty name keeps the layout's text
        first.binding.name1.performClick()
        dialog("甲", "乙").binding.name2.performClick()
        dialog("甲", "乙").binding.cancel.performClick()
        val closing = dialog("甲", "乙")
        // Close dismisses without calling the listener, so the list ends with cancel.
        closing.binding.close.performClick()
        idle()
        assertFalse(closing.isShowing)
        assertEquals(listOf("name1", "name2", "cancel"), calls)
    }

    @Test
    fun adDialogsHandTheirFeedContainerAndButtonsToTheListener() {
        var container: ViewGroup? = null
        val freeVip = FreeVipDialog(activity, object : FreeVipDialog.IClickListener {
            override fun onShow(feedContainer: ViewGroup) { container = feedContainer }
            override fun onClick() { calls += "click" }
            override fun onClose() { calls += "close" }
        })
        freeVip.show()
        // show() hands the dialog's nativeAdView to onShow as the feed container.
        assertEquals(freeVip.binding.nativeAdView, container)
        freeVip.binding.btn.performClick()
        idle()
        // The button calls onClick and dismisses; onClose is not called, as the final list shows.
        assertFalse(freeVip.isShowing)

        // NoAdUnlockDialog's buttons leave closing to the listener
        val noAd = NoAdUnlockDialog(activity, object : NoAdUnlockDialog.IClickListener {
            override fun onYes() { calls += "yes" }
            override fun onNo() { calls += "no" }
            override fun onShow(feedContainer: ViewGroup) {}
        })
        noAd.show()
        // updateProgress writes the 1/3 count into desc.
        noAd.updateProgress(1, 3)
        noAd.binding.btnYes.performClick()
        assertTrue(noAd.isShowing)
        assertTrue(noAd.binding.desc.text.contains("1/3"))
        assertEquals(listOf("click", "yes"), calls)
    }

    @Test
    fun privateZoneExitHidesTheCrossForRiskUsers() {
        // A global App setting; it is cleared at the end so later tests see null again.
        App.privateZoneLayer = "RISK"
        val dialog = PrivateZoneExitDialog(activity, R.drawable.placeholder_image, onClose = { calls += "close" })
        dialog.show()
        // With the RISK layer the cross is hidden, yet the close area still dismisses and calls
        // onClose.
        assertEquals(View.GONE, dialog.binding.closeBtn.visibility)
        dialog.binding.close.performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("close"), calls)
        App.privateZoneLayer = null
    }
}
