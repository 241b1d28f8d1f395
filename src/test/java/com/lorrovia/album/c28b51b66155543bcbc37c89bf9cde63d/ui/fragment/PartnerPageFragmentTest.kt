/*
 * Robolectric tests drive the AI partner tab of MainActivity against a BackendServer, checking
 * both the views and the records the server keeps. Before each test, setUp starts the server and
 * signs in a user. partner() then builds a fresh main screen, selects the partner tab and waits
 * for the three roles. The helpers read or tap TextView children, find the newest showing dialog
 * of a type and look up the user's companion record for a role. Every asynchronous effect is
 * awaited with waitUntil before it is asserted, so the steps run in the order a user would take
 * them.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import backend.obj
import backend.objects
import com.cssy.h5sdk.SdkFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.signIn
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.ai.ChatRecordActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.ai.SceneChatActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.LoadingDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.AITipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.ChatMoreDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.FeedBackDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.RoleRechargeDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.RoleUnlockDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.SceneInspirationDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai.AdTipListener
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai.LookAdsStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai.PartnerPageFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.VipFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.jvm.internal.Ref

/** The AI partner tab as the main screen opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PartnerPageFragmentTest {
    /**
     * Set anew in setUp for each test; the tests read its objects, lists and calls to check what
     * the screens sent and stored.
     */
    private lateinit var server: BackendServer
    /**
     * The id returned by signIn("box-x"); companion() and several assertions match server records
     * on it, so records of other users never count.
     */
    private lateinit var userId: String

    @Before
    fun setUp() {
        // The server starts first, and the sign-in follows; every server lookup in these tests
        // matches on the id that signIn returns.
        server = startBackend()
        userId = signIn("box-x")
    }

    /** The main screen with the partner tab picked, once its roles are listed. */
    private fun partner(): Pair<MainActivity, PartnerPageFragment> {
        // Each call builds a new MainActivity through create, start and resume, so the second call
        // in the first test checks what a reopened screen shows.
        val page = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // tabOf returns a nullable tab, and the !! makes the test fail at once if the partner tab
        // is missing.
        page.tabOf(R.id.navigation_partner)!!.select()
        val fragment = page.fragments[R.id.navigation_partner] as PartnerPageFragment
        // Both conditions are needed: binding is read only once the fragment has a view, and
        // tapping a role by name needs all three role entries present.
        waitUntil("roles") { fragment.view != null && fragment.binding.roleList.childCount == 3 }
        return page to fragment
    }

    /**
     * Reads children in index order and casts each to TextView, so a child of any other view type
     * throws instead of being skipped.
     */
    private fun texts(group: ViewGroup) = (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() }
    /**
     * Clicks the first child whose text equals the given string exactly; first throws
     * NoSuchElementException when none matches.
     */
    private fun tap(group: ViewGroup, text: String) = (0 until group.childCount).map { group.getChildAt(it) }
        .first { (it as TextView).text == text }.performClick()
    /**
     * Takes the last dialog in Robolectric's shown list that is of type T and still showing, so a
     * newer dialog wins over an older one of the same type that was dismissed; it returns null
     * when there is none.
     */
    private inline fun <reified T : Dialog> shown(): T? = ShadowDialog.getShownDialogs().lastOrNull { it is T && it.isShowing } as T?
    private inline fun <reified T : Dialog> await(): T { waitUntil(T::class.simpleName!!) { shown<T>() != null }; return shown<T>()!! }
    /**
     * Finds the first companion record for this user and the given role id; first throws when the
     * record does not exist yet.
     */
    private fun companion(roleId: String) = server.objects("companions").first { it.get("userId").asString == userId && it.get("roleId").asString == roleId }
    /**
     * Waits for a message view whose text equals the given string exactly, anywhere in the message
     * list.
     */
    private fun awaitMessage(f: PartnerPageFragment, text: String) = waitUntil("message $text") { text in texts(f.binding.messages) }

    private fun send(f: PartnerPageFragment, text: String) {
        // The input is filled before the click, so the send handler has the text to send.
        f.binding.input.setText(text)
        f.binding.send.performClick()
    }

    @Test
    fun rolesListedChatStoredAndRepliedAndTheLastSessionOpensAgain() {
        val (_, f) = partner()
        // Roles appear in the order the server lists them, and the first one, 小夏, is opened by
        // default.
        assertEquals(listOf("小夏", "星野", "月见"), texts(f.binding.roleList))
        awaitMessage(f, "嗨，今天过得怎么样？")
        // Sending one message drops the count from 3 to 2, so each user message uses up one
        // remaining chat.
        assertEquals("剩余3条", f.binding.remain.text.toString())
        send(f, "你好")
        awaitMessage(f, "小夏：你说「你好」，我都记下了。")
        assertEquals("剩余2条", f.binding.remain.text.toString())
        // The message is also stored on the server, with sender "user" and the exact text typed.
        assertTrue(server.objects("messages").any { it.get("sender").asString == "user" && it.get("content").asString == "你好" })

        tap(f.binding.roleList, "星野")
        awaitMessage(f, "欢迎登舰。")
        // Switching roles replaces the message list rather than appending to it: only 星野's
        // greeting is left.
        assertEquals(listOf("欢迎登舰。"), texts(f.binding.messages))
        send(f, "在吗")
        awaitMessage(f, "星野：你说「在吗」，我都记下了。")

        // A new main screen reopens the role last chatted with, 星野, instead of the first role in
        // the list.
        val (_, again) = partner()
        awaitMessage(again, "欢迎登舰。")
        assertEquals("星野", again.binding.roleName.text.toString())
    }

    @Test
    fun lockedRoleOffersUnpaidVipThenUnlocksAtTheThirdCompleteAd_anEarlyCloseNeverCounts() {
        val (page, f) = partner()
        tap(f.binding.roleList, "月见")
        // 月见 is locked, so tapping it opens the unlock dialog with its ad progress at 0 of 3.
        var unlock = await<RoleUnlockDialog>()
        assertEquals("立即解锁 0/3", unlock.binding.btnUnlock.text.toString())
        // Declining the unlock leads on to the recharge dialog, whose price reads 18.
        unlock.binding.btnThinkAgain.performClick()
        val recharge = await<RoleRechargeDialog>()
        assertEquals("18", recharge.binding.tvPrice.text.toString())
        recharge.binding.btnExplore.performClick()
        // The explore button moves the main screen to the VIP tab, but the user's vip flag on the
        // server stays false because nothing was bought.
        assertTrue(page.getCurrentFragment() is VipFragment)
        assertFalse(server.objects("users").first { it.get("id").asString == userId }.get("vip").asBoolean)

        page.tabOf(R.id.navigation_partner)!!.select()
        tap(f.binding.roleList, "月见")
        // In round n the button shows n-1 of 3 before the click, one finished ad is counted, and
        // the loop waits until adCount on the r3 companion equals n; for example, round 2 starts
        // at 1/3 and waits for adCount 2.
        for (done in 1..3) {
            unlock = await<RoleUnlockDialog>()
            assertEquals("立即解锁 ${done - 1}/3", unlock.binding.btnUnlock.text.toString())
            unlock.binding.btnUnlock.performClick()
            await<AITipDialog>().binding.btnAd.performClick()
            // The safe call covers a companion record that has no adCount field yet.
            waitUntil("ad $done counted") { companion("r3").get("adCount")?.asInt == done }
            if (done == 1) {
                // an ad closed before its reward: logged as quit, nothing sent
                val tip = AITipDialog(page, AdTipListener(f, "g", Ref.ObjectRef()))
                LookAdsStateDelegate("g", f, tip, f.adsViewModel, "role_unlock", LoadingDialog(page)).onAdClose(null, null)
                waitUntil("quit logged") { server.objects("behaviors").any { it.get("triggerPoint").asString == "ad_quit_role_unlock" } }
                // The one restore call so far belongs to the first completed ad; the early close
                // added none.
                assertEquals(1, server.calls.count { it == "v3/companion/chat/restore" })
            }
        }
        // After the third counted ad the role opens with its greeting, and the server marks the
        // companion unlocked.
        awaitMessage(f, "星象说你会来。")
        assertTrue(companion("r3").get("unlocked").asBoolean)
        // One restore entry is kept per completed ad: three ads give three entries.
        assertEquals(3, server.list("restores").size())
    }

    @Test
    fun spentChatRestoresByAdWithItsIdAndTheSdkVariantOpensTheEarnTab() {
        // Setting freeCount to 0 on every role before the screen opens means the first role starts
        // with no chats left, so the tip dialog appears right away.
        server.objects("roles").forEach { it.addProperty("freeCount", 0) }
        val (page, f) = partner()
        val tip = await<AITipDialog>()
        assertEquals(android.view.View.VISIBLE, tip.binding.btnSdk.visibility)
        tip.binding.btnAd.performClick()
        awaitMessage(f, "嗨，今天过得怎么样？")
        // Watching the ad restores the r1 companion to 5 remaining chats.
        assertEquals(5, companion("r1").get("remainCount").asInt)
        // The single restore entry carries the ad's id, which must be non-empty and not the
        // literal text "null".
        val adId = server.list("restores").single().asString
        assertTrue(adId.isNotEmpty() && adId != "null")

        tap(f.binding.roleList, "星野")
        // For 星野 the SDK button is taken instead; it switches the main screen to SdkFragment and
        // sends no second restore call.
        await<AITipDialog>().binding.btnSdk.performClick()
        assertTrue(page.getCurrentFragment() is SdkFragment)
        assertEquals(1, server.calls.count { it == "v3/companion/chat/restore" })
    }

    @Test
    fun moreMenuRecordsReturnTheirCompanion_backCancels_feedbackIsStored_cancelOnlyLogs() {
        val (page, f) = partner()
        // Visiting 小夏, then 星野, then 小夏 again gives the user companions for both roles before the
        // record list is opened.
        awaitMessage(f, "嗨，今天过得怎么样？")
        tap(f.binding.roleList, "星野")
        awaitMessage(f, "欢迎登舰。")
        tap(f.binding.roleList, "小夏")
        waitUntil("小夏 again") { f.binding.roleName.text == "小夏" && texts(f.binding.messages).isNotEmpty() }

        f.binding.more.performClick()
        await<ChatMoreDialog>().binding.record.performClick()
        // The record screen is started for a result; the same request intent builds the record
        // activity below and is later handed back with the result.
        val request = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(ChatRecordActivity::class.java.name, request.component?.className)
        val records = Robolectric.buildActivity(ChatRecordActivity::class.java, request).setup().get()
        val list = records.binding.recyclerView
        // Waits for three items and for position 1 to be laid out, since a view holder exists only
        // for laid-out positions.
        waitUntil("records") { (list.adapter?.itemCount ?: 0) == 3 && list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(records.isFinishing)
        val result = shadowOf(records).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(records).resultCode)
        // Position 1 is 星野's record: the result carries the id of the r2 companion.
        assertEquals(companion("r2").get("id").asString, result.getStringExtra(ChatRecordActivity.EXTRA_COMPANION_ID))
        // Delivering the result to the main screen makes the partner page switch to 星野.
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, result)
        waitUntil("星野 opened") { f.binding.roleName.text == "星野" }

        // A second record screen built from the same request checks that back finishes it with
        // RESULT_CANCELED and returns no companion.
        val back = Robolectric.buildActivity(ChatRecordActivity::class.java, request).setup().get()
        back.binding.back.performClick()
        assertTrue(back.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).resultCode)

        f.binding.more.performClick()
        await<ChatMoreDialog>().binding.feedback.performClick()
        val feedback = await<FeedBackDialog>()
        // The fragment keeps the FeedBackDialog it showed in feedBackDialog, and it is the same
        // instance.
        assertTrue(f.feedBackDialog === feedback)
        feedback.binding.role.setText("猫娘")
        feedback.binding.scene.setText("海边")
        feedback.binding.submit.performClick()
        // The role and scene fields are stored on the server as one feedback record.
        waitUntil("feedback stored") { server.objects("feedback").any { it.get("role").asString == "猫娘" && it.get("scene").asString == "海边" } }

        f.binding.more.performClick()
        await<ChatMoreDialog>().binding.cancel.performClick()
        // Cancel only records a behavior entry with this trigger point and the detail 点击取消.
        waitUntil("cancel logged") {
            server.objects("behaviors").any { it.get("triggerPoint").asString == "comic_ai_chat_more_dialog" && it.get("contentDetail").asString == "点击取消" }
        }
        // no interstitial of the chat's dialogs follows
        assertTrue(server.objects("adBehaviors").none { it.get("triggerPoint").asString == "dialog" })
    }

    @Test
    fun sceneFromThePartnerPageShowsItsProgressAndInspirationReplies() {
        // The progress record is seeded before the screen opens, so the scene starts at round 2.
        server.list("sceneProgress").add(obj("userId" to userId, "sceneId" to "s1", "round" to 2))
        val (page, f) = partner()
        waitUntil("scenes") { texts(f.binding.sceneList) == listOf("放学路上") }
        tap(f.binding.sceneList, "放学路上")
        // Tapping the scene starts SceneChatActivity, and the test builds that activity from the
        // captured intent.
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(SceneChatActivity::class.java.name, intent.component?.className)
        val scene = Robolectric.buildActivity(SceneChatActivity::class.java, intent).setup().get()
        // The seeded round 2 shows as 2 of 5.
        waitUntil("scene entered") { scene.binding.tvSceneProgress.text == "剧情进度：2/5" }
        assertEquals("放学路上", scene.binding.tvSceneTitle.text.toString())
        assertEquals("小夏", scene.binding.tvCharacterName.text.toString())
        scene.binding.ivLight.performClick()
        val inspiration = await<SceneInspirationDialog>()
        // The inspiration dialog fills its replies later, so the test waits for both before
        // reading them.
        waitUntil("replies") { inspiration.binding.replies.childCount == 2 }
        assertEquals(listOf("要不要一起去买冰淇淋？", "今天的作业你写完了吗？"), texts(inspiration.binding.replies))
    }
}
