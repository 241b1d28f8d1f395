/*
 * Exercises ComicDetailsActivity and its dialogs in Robolectric against a BackendServer. signIn
 * issues a token for u1001, loads that user and the full configuration, and starts the ad SDK
 * before any page opens. open builds the details page with the extras a category or private-zone
 * list would pass, then waits for the chapter list. Checks read the server's records directly: the
 * user's unlockedChapters, logged behaviors, and ad behaviors grouped by triggerPoint and
 * behaviorType. Ad outcomes are forced either by real taps or by calling a reward delegate's
 * onAdClose with nulls, which the tests expect to be handled as an ad closed before it finished.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import backend.BackendServer
import backend.objects
import backend.strings
import com.google.gson.JsonObject
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.dialog.VipUnlockDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.AfterIntersVipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.PayFailedDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.BulletDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.ChapterPayDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.CouponDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.ComicLqflDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.GqjsDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NoAdUnlockDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.XsflDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.jvm.internal.Ref

/** The comic details screen and reader, opened as the comic lists open it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ComicDetailsTest {
    private lateinit var server: BackendServer
    private val app = App.instance
    /**
     * Looked up on each access, so it reflects the server's current record for u1001.
     */
    private val me: JsonObject get() = server.objects("users").first { it.get("id").asString == "u1001" }

    @Before
    fun signIn() {
        server = startBackend()
        App.token = server.newToken("u1001")
        // The user and config are loaded blocking, so App holds both before any page opens.
        App.setUser(runBlocking { SystemRepository().userInfo() })
        runBlocking { SystemRepository().loadAllConfiguration() }
        app.initADSDK {}
        // goVip is reset because the offer and coupon tests assert that it becomes true.
        MainActivity.goVip = false
    }

    private fun open(id: String, privateZone: Boolean = false): ComicDetailsActivity {
        // clickSource and source both carry 私密专区 or both carry 分类.
        val intent = Intent(app, ComicDetailsActivity::class.java).putExtra("id", id)
            .putExtra("clickSource", if (privateZone) "私密专区" else "分类").putExtra("source", if (privateZone) "私密专区" else "分类")
        // isPrivateZone is added only for the private zone; in the other case it is absent.
        if (privateZone) intent.putExtra("isPrivateZone", true)
        val page = Robolectric.buildActivity(ComicDetailsActivity::class.java, intent).setup().get()
        // Returns only once chapters are listed, since every test taps chapters by index.
        waitUntil("chapters") { page.binding.chapters.childCount > 0 }
        return page
    }

    /**
     * Advances the main looper by ms of virtual time, running every posted task that falls due,
     * such as countdown ticks.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * The last dialog of type T that is still showing, or null; dismissed dialogs of the same type
     * are skipped.
     */
    private inline fun <reified T : Dialog> shown(): T? = ShadowDialog.getShownDialogs().lastOrNull { it is T && it.isShowing } as T?
    private inline fun <reified T : Dialog> await(): T { waitUntil(T::class.simpleName!!) { shown<T>() != null }; return shown<T>()!! }
    /**
     * Reads the server's unlockedChapters, so a chapter counts as unlocked only once the server
     * has stored it.
     */
    private fun unlocked(chapterId: String) = me.strings("unlockedChapters").any { it.asString == chapterId }
    private fun behaviors() = server.objects("behaviors").map { it.get("triggerPoint").asString }
    /**
     * Taken before and after an action to show whether that action asked for another ad of that
     * trigger.
     */
    private fun adRequests(trigger: String) = server.objects("adBehaviors").count { it.get("triggerPoint").asString == trigger && it.get("behaviorType").asString == "1" }

    /** Taps chapter [index]; a locked one brings the pay dialog. */
    private fun tapLocked(page: ComicDetailsActivity, index: Int): ChapterPayDialog {
        // A locked chapter does not open; the tap brings up the pay dialog, which await returns as
        // the last one showing.
        page.binding.chapters.getChildAt(index).performClick()
        return await()
    }

    private fun awaitPages(page: ComicDetailsActivity, count: Int) = waitUntil("$count pages") {
        // A page counts only once its ImageView has a drawable, so the wait covers image loading
        // as well as the list size.
        page.binding.pages.childCount == count && (0 until count).all { (page.binding.pages.getChildAt(it) as android.widget.ImageView).drawable != null }
    }

    @Test
    fun detailsFromTheServerAndAnOpenChapterShowsItsPages_theAdToastOnlyOnce() {
        val annoy = "开通会员，阅读不再被广告打扰"
        val page = open("c1")
        assertEquals("星海旅人", page.binding.name.text)
        assertEquals(2, page.binding.chapters.childCount)
        waitUntil("cover") { page.binding.cover.drawable != null }
        // The toast has to follow the page's own interstitial.
        waitUntil("toast after the page's interstitial") { ShadowToast.showedToast(annoy) }
        // Reset so the later check only sees toasts raised after opening the chapter.
        ShadowToast.reset()
        page.binding.chapters.getChildAt(0).performClick()
        awaitPages(page, 2)
        assertEquals("第1话", page.binding.chapterTitle.text)
        // Opening chapter 1 runs its own interstitial; behaviorType 4 with trigger chapter is
        // awaited before the toast is checked.
        waitUntil("chapter interstitial closed") { server.objects("adBehaviors").any { it.get("triggerPoint").asString == "chapter" && it.get("behaviorType").asString == "4" } }
        idle(100)
        // 100 ms after that interstitial the toast has still not come back, so it shows once per
        // page and not again for the chapter's ad.
        assertFalse(ShadowToast.showedToast(annoy))
    }

    @Test
    fun lockedChapterOpensAfterOneCompleteAd_anEarlyCloseLogsTheQuitAndStaysLocked() {
        val page = open("c1")
        val pay = tapLocked(page, 1)
        // Calling onAdClose directly with null arguments ends the unlock ad without a reward. The
        // delegate must log ad_quit_chapter_unlock, the chapter stays locked and the pay dialog
        // stays open.
        LookAdsRewardDelegate(page, "分类", page.adsViewModel, "chapter_unlock", page.loadingDialog).onAdClose(null, null)
        waitUntil("quit logged") { "ad_quit_chapter_unlock" in behaviors() }
        assertFalse(unlocked("c1-2"))
        assertTrue(pay.isShowing)

        // A real lookAd tap runs the ad to completion: the chapter unlocks on the server, its
        // pages load and the pay dialog closes.
        pay.binding.lookAd.performClick()
        awaitPages(page, 2)
        assertTrue(unlocked("c1-2"))
        assertFalse(pay.isShowing)
        assertTrue("ad_complete_chapter_unlock" in behaviors())
    }

    @Test
    fun nAdUnlockCountsDownAndOpensAtUnlockValue_anIncompleteAdNeverCounts() {
        val page = open("c3")
        // c3's first chapter needs several ads, so lookAd brings a VipUnlockDialog instead of a
        // single ad.
        tapLocked(page, 0).binding.lookAd.performClick()
        val tip = await<VipUnlockDialog>()
        assertEquals("观看3广告即可解锁章节", tip.binding.content.text)
        val count = Ref.IntRef()
        // A fresh IntRef starts at 0, so after this early close it shows whether the delegate
        // counted the ad.
        SureAdRewardDelegate(count, Ref.ObjectRef<VipUnlockDialog>().apply { element = tip }, page, page.adsViewModel, "x", page.loadingDialog)
            .onAdClose(null, null)
        assertEquals(0, count.element)
        // Each sure tap counts one finished ad, taking the text from 3 left to 2 and then to 1,
        // while the chapter stays locked.
        for (left in listOf(2, 1)) {
            tip.binding.sure.performClick()
            waitUntil("$left left") { tip.binding.content.text == "观看${left}广告即可解锁章节" }
            assertFalse(unlocked("c3-1"))
        }
        // The third ad reaches the unlock value: the chapter unlocks, its pages load and the tip
        // closes.
        tip.binding.sure.performClick()
        awaitPages(page, 2)
        assertFalse(tip.isShowing)
        assertTrue(unlocked("c3-1"))
    }

    @Test
    fun bonusAdAfterAnUnlockCompletesTheServerTaskAndToastsItsResult() {
        val page = open("c1")
        tapLocked(page, 1).binding.lookAd.performClick()
        // After an unlock ad completes, a bonus dialog with a native ad view is offered.
        val bonus = await<ComicLqflDialog>()
        assertTrue((bonus.binding.nativeAdView as ViewGroup).childCount > 0)
        // Finishing the bonus ad has to mark the server's only extra task as done, toast the
        // result and log ad_complete_chapter_extra.
        bonus.binding.btn.performClick()
        waitUntil("result toast") { ShadowToast.showedToast("追加福利领取成功，已领取1次") }
        assertTrue(server.objects("extraAdTasks").single().get("done").asBoolean)
        assertTrue("ad_complete_chapter_extra" in behaviors())
    }

    @Test
    fun buyingLeavesTheOrderUnpaidThenPayFailedLooksAnAdThatUnlocks() {
        val page = open("c1")
        val pay = tapLocked(page, 1)
        // The VIP purchase leaves an unpaid order and brings up PayFailedDialog; closing it
        // returns to the pay dialog for the chapter purchase.
        pay.binding.buyVip.performClick()
        await<PayFailedDialog>().binding.close.performClick()
        pay.binding.buyChapter.performClick()
        val failed = await<PayFailedDialog>()
        val orders = server.objects("orders").filter { it.get("userId").asString == "u1001" }
        // Orders for this user are in creation order, the VIP attempt before the chapter one, and
        // neither is paid.
        assertEquals(listOf("comicVip", "chapter"), orders.map { it.get("product").asString })
        assertTrue(orders.none { it.get("paid").asBoolean })
        assertFalse(unlocked("c1-2"))

        // On the failed dialog, look falls back to an ad that unlocks the chapter and closes both
        // dialogs.
        failed.binding.look.performClick()
        awaitPages(page, 2)
        assertFalse(failed.isShowing)
        assertFalse(pay.isShowing)
        assertTrue(unlocked("c1-2"))
    }

    @Test
    fun privateZoneReaderGetsNoAdWhenPayFails() {
        val page = open("c1", privateZone = true)
        // The same failed-pay path, opened from the private zone.
        tapLocked(page, 1).binding.buyChapter.performClick()
        val failed = await<PayFailedDialog>()
        failed.binding.look.performClick()
        idle(500)
        // After 500 ms no out_rewarded ad was requested: the failed dialog stays up, no page is
        // loaded and the chapter stays locked.
        assertEquals(0, adRequests("out_rewarded"))
        assertTrue(failed.isShowing)
        assertEquals(0, page.binding.pages.childCount)
        assertFalse(unlocked("c1-2"))
    }

    @Test
    fun hdUnlockChainsThreeAdsAndIsStored_anEarlyCloseStopsTheChain() {
        val page = open("c1")
        // The dialog's button chains three ads, toasting progress 1/3 and 2/3 and then the success
        // text.
        page.binding.hd.performClick()
        await<GqjsDialog>().binding.btn.performClick()
        waitUntil("unlocked toast") { ShadowToast.showedToast("高清画质权限解锁成功！") }
        assertTrue(ShadowToast.showedToast("完成广告即可获取 1/3") && ShadowToast.showedToast("完成广告即可获取 2/3"))
        // Once the server stores hd, chapter pages are requested under their _hd image names.
        waitUntil("HD stored") { me.get("hd")?.asBoolean == true }
        page.binding.chapters.getChildAt(0).performClick()
        waitUntil("HD pages") { "img/page_c1-1_1_hd.png" in server.calls }

        // The request count is taken first, so the check below proves the early close asked for no
        // further gqjs ad.
        val requests = adRequests("gqjs")
        // The chain's delegate is built directly, and its onAdClose with nulls ends the ad early.
        ComicDetailsActivityShowGqjsRewardAd(0, page, page.adsViewModel).onAdClose(null, null)
        idle(1_500)
        assertTrue(ShadowToast.showedToast("广告未看完，完整观看后解锁高清阅读。"))
        assertEquals(requests, adRequests("gqjs"))
    }

    @Test
    fun barrageSettingsApplyAtOnceAndAreKeptForTheNextOpen() {
        val page = open("c1")
        // Settings reach the barrage view while the dialog is still open.
        page.binding.bullet.performClick()
        val dialog = await<BulletDialog>()
        // A progress of 40 becomes alpha 0.4; the tapped cells give text size, line and speed
        // positions 4, 0 and 3.
        dialog.binding.progressBar.progress = 40
        dialog.binding.textSizeProgressView.getChildAt(4).performClick()
        dialog.binding.lineProgressView.getChildAt(0).performClick()
        dialog.binding.speedProgressView.getChildAt(3).performClick()
        val barrage = page.binding.barrageView
        assertEquals(0.4f, barrage.barrageAlpha, 0.001f)
        assertEquals(listOf(4, 0, 3), listOf(barrage.textSizePosition, barrage.linePosition, barrage.speedPosition))
        assertEquals("特大号", dialog.binding.textSizeText.text)

        // A second page, c2, opens with the same values, so the settings are stored rather than
        // kept per page.
        val again = open("c2").binding.barrageView
        assertEquals(0.4f, again.barrageAlpha, 0.001f)
        assertEquals(listOf(4, 0, 3), listOf(again.textSizePosition, again.linePosition, again.speedPosition))
    }

    @Test
    fun vipOfferAfterAChapterInterstitialCountsDownAndOpensTheVipTab() {
        // KEY_COUPON_TIME is set to now, and the offer's countdown is read against it.
        SpUtil.putLong(app, "KEY_COUPON_TIME", System.currentTimeMillis())
        val page = open("c1")
        page.binding.chapters.getChildAt(0).performClick()
        val offer = await<AfterIntersVipDialog>()
        // After 2 s of virtual time the minute field reads 59.
        idle(2_000)
        assertEquals("59", offer.binding.timeMinute.text)
        // Tapping the offer starts MainActivity with goVip set, dismisses the offer and logs the
        // click behavior.
        offer.binding.btnAnimation.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(MainActivity.goVip)
        assertFalse(offer.isShowing)
        waitUntil("click logged") { "comic_first_read_vip_dialog_click" in behaviors() }
    }

    @Test
    fun noAdUnlockCountsItsAdsThenOffersTheDouble() {
        val page = open("c1")
        // Back on the details page brings up XsflDialog, whose button opens NoAdUnlockDialog at
        // progress 0/3.
        page.onBackPressedDispatcher.onBackPressed()
        await<XsflDialog>().binding.btn.performClick()
        val dialog = await<NoAdUnlockDialog>()
        assertTrue(dialog.binding.desc.text.contains("当前解锁进度 0/3"))
        // The first two yes taps each add one finished ad, giving 1/3 and then 2/3.
        for (n in 1..2) {
            dialog.binding.btnYes.performClick()
            waitUntil("$n/3") { dialog.binding.desc.text.contains("当前解锁进度 $n/3") }
        }
        // The third ad grants no-ad time, so the server's noAdTime lies in the future, and the
        // dialog turns into the offer to double it.
        dialog.binding.btnYes.performClick()
        waitUntil("double offer") { dialog.binding.desc.text.startsWith("再看 0/3 个广告\n可继续增加30 分钟") }
        assertEquals("放弃福利", dialog.binding.btnNo.text)
        val base = me.get("noAdTime").asLong
        assertTrue(App.isNoAdTime() && base > System.currentTimeMillis())
        // The 200 ms idle after each tap lets each ad finish before the next tap.
        repeat(3) { dialog.binding.btnYes.performClick(); idle(200) }
        waitUntil("double granted") { !dialog.isShowing }
        // Three more ads add 30 minutes: base plus 1,800,000 ms, after which the dialog closes.
        assertEquals(base + 30 * 60_000L, me.get("noAdTime").asLong)
    }

    @Test
    fun comicCouponCountsDownAndItsTapOpensTheVipTabAndStopsIt() {
        // Shown directly on a details page rather than through the page's own flow.
        val coupon = CouponDialog(open("c2")).also { it.show() }
        idle(2_000)
        // After 2 s the time reads 00:59:5 followed by one more digit.
        assertTrue(coupon.binding.time.text.startsWith("00:59:5"))
        // Tapping the coupon starts MainActivity with goVip set and dismisses the dialog.
        coupon.binding.dialog.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(MainActivity.goVip)
        assertFalse(coupon.isShowing)
        val left = coupon.binding.time.text.toString() // closed: the countdown stops
        idle(2_000)
        assertEquals(left, coupon.binding.time.text.toString())
    }
}
