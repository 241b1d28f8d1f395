/*
 * Opens the mine-area pages the way their openers do. The tests tap an entry in a VipFragment
 * hosted by a bare AppCompatActivity, in MainActivity's mine tab or in SettingActivity, capture
 * the Intent that tap starts, and build the target activity from it. Before each test, a server is
 * started and user u1001 is signed in by issuing a token and loading userInfo into App. The tests
 * edit the server's JSON store directly to set up expiry, phones and owned assets, and afterwards
 * read both the views and that store. All asynchronous work is awaited with waitUntil.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import backend.obj
import backend.objects
import backend.s
import backend.strings
import com.cssy.h5sdk.SdkFragment
import com.google.gson.JsonParser
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentMineBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentVipBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.dialog.TipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicCollectActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.vip.ExclusiveWallActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine.ShareDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.mine.SetAvatarFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.mine.SetMedalFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.VipFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.waitUntil
import kotlinx.coroutines.runBlocking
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The mine pages, opened with their openers' Intents (the VIP tab's entries, the mine tab's, the setting page's), against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MinePagesTest {
    private lateinit var server: BackendServer
    private val app = App.instance
    /**
     * The user object is looked up anew on each read, so it reflects whatever the app has since
     * saved on the server.
     */
    private val me get() = server.objects("users").first { it.s("id") == "u1001" }

    @Before
    fun signIn() {
        server = startBackend()
        // The token is set first, so userInfo is fetched as u1001 and then stored with
        // App.setUser.
        App.token = server.newToken("u1001")
        App.setUser(runBlocking { SystemRepository().userInfo() })
    }

    /** Taps [entry] of the VIP tab and gives back the Intent it starts. */
    private fun fromVipTab(entry: (FragmentVipBinding) -> View): Intent {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val vip = VipFragment()
        // commitNow attaches the fragment synchronously, so its binding exists before entry reads
        // it.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, vip).commitNow()
        entry(vip.binding).performClick()
        return shadowOf(host).nextStartedActivity
    }

    /**
     * Defaults to an explicit Intent for A; callers pass a captured Intent to open the page as its
     * opener would.
     */
    private inline fun <reified A : Activity> start(intent: Intent = Intent(app, A::class.java)): ActivityController<A> =
        Robolectric.buildActivity(A::class.java, intent).setup()

    private inline fun <reified A : Activity> open(intent: Intent = Intent(app, A::class.java)): A = start<A>(intent).get()

    /** The tip dialog on top once it reads [content] (a string resource id or the text). */
    private fun tip(content: Any): TipDialog {
        // An Int is resolved as a string resource; any other value is compared as is.
        val text = if (content is Int) app.getString(content) else content
        // Only the latest dialog is checked, so a tip lying under a newer dialog never matches.
        waitUntil("tip $text") { (ShadowDialog.getLatestDialog() as? TipDialog)?.binding?.content?.text == text }
        return ShadowDialog.getLatestDialog() as TipDialog
    }

    /**
     * Idles the main looper first so that a toast posted by the click is shown before it is read;
     * the result is null if no toast was shown.
     */
    private fun toast(): String? = ShadowLooper.idleMainLooper().let { ShadowToast.getTextOfLatestToast() }
    private fun awaitToast(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }
    private fun triggers() = server.objects("behaviors").map { it.s("triggerPoint") }
    /**
     * The asset id worn in the dress slot named by type, or null when that slot is absent; the
     * tests use 2 for nameplates and 3 for avatar frames.
     */
    private fun worn(type: String) = me.getAsJsonObject("dress").get(type)?.asString
    /**
     * The code the server recorded for phone; the call fails if no code has been requested for
     * that number.
     */
    private fun codeFor(phone: String) = server.db.getAsJsonObject("phoneCodes").get(phone).asString

    private fun cell(list: RecyclerView, position: Int): View {
        // The list fills asynchronously and binds holders on layout, so the helper waits until the
        // holder exists.
        waitUntil("cell $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private inline fun <reified F : Fragment> page(activity: AppCompatActivity): F {
        waitUntil(F::class.simpleName!!) { activity.supportFragmentManager.fragments.any { it is F && it.view != null } }
        // single also fails if more than one F is attached.
        return activity.supportFragmentManager.fragments.filterIsInstance<F>().single()
    }

    /** The main screen on its mine tab, with the configuration loaded and the ad SDK started. */
    private fun mineTab(): Pair<MainActivity, FragmentMineBinding> {
        runBlocking { SystemRepository().loadAllConfiguration() }
        app.initADSDK {}
        // The fully qualified call reaches the package-level mineTab, not this method.
        return com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.mineTab()
    }

    /**
     * Trigger points of ad behaviors with behaviorType 4, one entry per record, so a repeated
     * trigger can be counted.
     */
    private fun closed() = server.objects("adBehaviors")
        .filter { it.get("behaviorType").asString == "4" }.map { it.get("triggerPoint").asString }
    /**
     * The resource id a BitmapDrawable was created from, or null for any other drawable.
     */
    private fun ImageView.fromRes() = (drawable as? BitmapDrawable)?.let { shadowOf(it).createdFromResId }

    @Test
    fun mineTabShowsTheUserItsVipStateAndRefundEntry_refreshAndShowingAgainReload_itsTimedPageIsProfile() {
        // Interstitial settings go into the config before the tab opens: the profile page is timed
        // at 5 seconds.
        val ad = server.db.getAsJsonObject("config").getAsJsonObject("sys").getAsJsonObject("ad")
        ad.add("intersPages", JsonParser.parseString("[\"profile\"]"))
        ad.addProperty("intersSeconds", 5)
        val (main, mine) = mineTab()
        assertEquals(listOf("读者1001", "金币：0", "用户ID：u1001", "立即开通"), listOf(mine.name, mine.dec, mine.userid, mine.btVip).map { it.text })
        assertEquals(View.GONE, mine.topVIP.visibility)
        assertEquals(View.VISIBLE, mine.refund.visibility)
        assertEquals(R.drawable.mine_bg, mine.mineBg.fromRes())
        // Six virtual seconds pass the 5-second setting, after which a page_time interstitial must
        // be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        waitUntil("timed interstitial on the profile page") { "page_time" in closed() }

        // An expiry one day (86,400,000 ms) ahead, given as a millisecond string, must show a
        // renewing VIP after a pull to refresh.
        me.addProperty("comicModuleExpiry", (System.currentTimeMillis() + 86_400_000).toString())
        mine.refreshLayout.autoRefresh()
        waitUntil("renew") { mine.btVip.text == "立即续费" && mine.topVIP.visibility == View.VISIBLE }
        // A far-future date in date-time form must read as permanent; together with the refund
        // entrance being off, it must show only after the tab is left and shown again.
        me.addProperty("comicModuleExpiry", "2200-01-01 00:00:00")
        server.db.getAsJsonObject("refundConfig").addProperty("entranceEnabled", false)
        main.tabOf(R.id.navigation_vip)!!.select()
        main.tabOf(R.id.navigation_mine)!!.select()
        waitUntil("permanent") { mine.vipTxt.text == "尊贵永久会员" && mine.btVip.text == "权益入口" && mine.refund.visibility == View.GONE }
    }

    @Test
    fun eachMineEntryOpensItsPage() {
        val (main, mine) = mineTab()
        // Clicks the entry, then returns the next Intent started from main.
        fun opened(entry: View) = entry.performClick().let { shadowOf(main).nextStartedActivity }
        // refund and order both lead to OrderActivity.
        listOf(mine.refund to OrderActivity::class, mine.order to OrderActivity::class, mine.collect to ComicCollectActivity::class,
            mine.comicOut to ExclusiveWallActivity::class, mine.tennager to TeenagerActivity::class,
            mine.setting to SettingActivity::class, mine.dec to MineAssetActivity::class
        ).forEach { (entry, page) -> assertEquals(page.java.name, opened(entry).component?.className) }
        // These entries switch MainActivity to the VIP tab instead of starting an activity, so the
        // mine tab is reselected after each one.
        for (entry in listOf(mine.vip, mine.vipBottom, mine.goVip)) {
            entry.performClick()
            assertTrue(main.getCurrentFragment() is VipFragment)
            main.tabOf(R.id.navigation_mine)!!.select()
        }
        val service = app.getString(R.string.api_base_url) + "img/service.png"
        // customer and help both start an Intent whose data is the service image url.
        assertEquals(listOf(service, service), listOf(mine.customer, mine.help).map { opened(it).dataString })
        waitUntil("customer's interstitial") { "mine_inters" in closed() }
        mine.mineBanner.performClick()
        assertTrue(main.getCurrentFragment() is SdkFragment)
        // The customer click and the banner each record mine_inters, so the count must reach 2
        // after the banner.
        waitUntil("earn entry's interstitial") { closed().count { it == "mine_inters" } == 2 }
    }

    @Test
    fun renameFromTheMineTabSavesTheNicknameAndShowsItAtReturn() {
        val (main, mine) = mineTab()
        mine.user.performClick()
        // The tab starts the rename page for a result; that request's Intent is used to open the
        // page.
        val request = shadowOf(main).nextStartedActivityForResult
        val page = open<ChangeNameActivity>(request.intent)
        assertEquals("读者1001", page.binding.nickname.text.toString())
        // The surrounding spaces must be trimmed before saving, leaving 星河.
        page.binding.nickname.setText("  星河  ")
        page.binding.sure.performClick()
        waitUntil("saved") { page.isFinishing }
        assertEquals("星河", me.s("nickname"))
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // Handing RESULT_OK back to main is what lets the mine tab show the new name.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitUntil("new name on the mine tab") { mine.name.text == "星河" }
    }

    @Test
    fun invitationSharesTheDownloadLinkWithABannerAndAnInterstitial() {
        val (main, mine) = mineTab()
        mine.invitation.performClick()
        val share = ShadowDialog.getLatestDialog() as ShareDialog
        val link = app.getString(R.string.api_base_url) + "img/app.apk"
        assertEquals(link, share.binding.link.text.toString())
        waitUntil("banner and interstitial") { share.binding.bannerAdView.childCount > 0 && "mine_inters" in closed() }
        share.binding.sure.performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share Intent, whose EXTRA_TEXT must be the download link.
        assertEquals(link, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(share.isShowing)
    }

    @Test
    fun clearingTheCacheAsksThenRunsBehindTheLoadingDialog() {
        val setting = open<SettingActivity>()
        setting.binding.cleanCache.performClick()
        tip("是否清理缓存").binding.sure.performClick()
        // The loading dialog shows as soon as the clearing is confirmed and must be gone once the
        // done toast appears.
        assertTrue(setting.loadingDialog.isShowing)
        awaitToast("清理完成")
        assertFalse(setting.loadingDialog.isShowing)
    }

    @Test
    fun unbindToastsWithoutAPhoneElseItsPageClearsThePhoneOnTheServer() {
        val setting = open<SettingActivity>()
        setting.binding.unbindPhone.performClick()
        // With no phone bound, the tap only toasts and starts no activity.
        assertEquals("您还未绑定手机", toast())
        assertNull(shadowOf(setting).nextStartedActivity)

        val phone = "13900000002"
        // The phone goes into both the server record and App's user info, after which the same tap
        // opens UnbindPhoneActivity.
        me.addProperty("phone", phone)
        App.instance.userInfo.phone = phone
        setting.binding.unbindPhone.performClick()
        val page = open<UnbindPhoneActivity>(shadowOf(setting).nextStartedActivity)
        waitUntil("bound phone shown") { page.binding.phone.text.toString() == phone }
        page.binding.sure.performClick()
        // Confirming before any code is entered is refused.
        assertEquals("请填入正确的验证码", toast())
        page.binding.getCode.performClick()
        // The countdown at 60 shows that the code request went through, so codeFor can read the
        // code now.
        waitUntil("countdown") { page.binding.getCode.text == "60" }
        page.binding.codeEt.setText(codeFor(phone))
        page.binding.sure.performClick()
        // Two tips follow in turn, prompt6 and then prompt7; after both, the server's phone must
        // be an empty string.
        tip(R.string.prompt6).binding.sure.performClick()
        tip(R.string.prompt7).binding.sure.performClick()
        assertEquals("", me.s("phone"))
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertTrue(page.isFinishing)
    }

    @Test
    fun bindPhoneWarnsOfAHeldNumberCountsDownRefusesAWrongCodeThenBinds() {
        val held = "13800000001"
        // Another user, u2, already holds this number.
        server.list("users").add(obj("id" to "u2", "phone" to held))
        val page = open<BindPhoneActivity>(fromVipTab { it.bindPhone })
        waitUntil("page entry reported") { BehaviorTrigger.INTO_BIND_PHONE_PAGE.value in triggers() }
        page.binding.getCode.performClick()
        // An empty number is refused at once; the reset clears that toast, so awaitToast below can
        // only see a new one.
        assertEquals("请填入正确的手机号", toast())
        ShadowToast.reset()
        page.binding.phone.setText("12345")
        // 12345 is refused as well, and the countdown must not start.
        page.binding.getCode.performClick()
        awaitToast("请填入正确的手机号")
        assertFalse(page.binding.getCode.text == "60")

        page.binding.phone.setText(held)
        page.binding.getCode.performClick()
        // For a held number, prompt4 warns before any code is requested, so phoneCodes has no
        // entry for it yet.
        val warning = tip(R.string.prompt4)
        assertFalse(held in server.db.getAsJsonObject("phoneCodes")?.keySet().orEmpty())
        warning.binding.sure.performClick()
        waitUntil("countdown") { page.binding.getCode.text == "60" }
        assertFalse(page.binding.getCode.isEnabled)
        // Prefixing a 9 makes the code wrong; the server must refuse it and leave the phone empty.
        page.binding.codeEt.setText("9" + codeFor(held))
        page.binding.sure.performClick()
        awaitToast("验证码错误")
        assertEquals("", me.s("phone"))

        page.binding.codeEt.setText(codeFor(held))
        page.binding.sure.performClick()
        val done = tip(R.string.prompt5)
        // A correct code moves the number: u1001 gets it, u2's phone is cleared, and App's user
        // info is updated too.
        assertEquals(held, me.s("phone"))
        assertEquals("", server.objects("users").first { it.s("id") == "u2" }.s("phone"))
        assertEquals(held, App.instance.userInfo.phone)
        done.binding.sure.performClick()
        assertTrue(page.isFinishing)
        waitUntil("completion reported") { BehaviorTrigger.BIND_PHONE_COMPLETE.value in triggers() }
    }

    @Test
    fun decorationWearsOwnedItemsToastsLockedOnesAndItemZeroTakesOff() {
        val nameplates = fromVipTab { it.moreMedal }
        // moreMedal opens page 0 of the decoration pager; moreAvatar below opens page 1.
        assertEquals(0, nameplates.getIntExtra("page", -1))
        val controller = start<ChangeDecorationActivity>(nameplates)
        val page = controller.get()
        waitUntil("user shown") { page.binding.tvNickname.text == "读者1001" }
        val medals = page<SetMedalFragment>(page).binding.recyclerView
        // Cell 2 is not owned and only toasts, cell 1 wears a1, and cell 0 takes off whatever is
        // in slot 2.
        cell(medals, 2).performClick()
        assertEquals("您还未拥有该装扮哦~", toast())
        cell(medals, 1).performClick()
        waitUntil("nameplate worn") { worn("2") == "a1" && page.binding.medalIcon.drawable != null }
        cell(medals, 0).performClick()
        waitUntil("nameplate taken off") { worn("2") == null && page.binding.medalIcon.drawable == null }
        // Pausing the page must report COMIC_STYLE_CLOSE.
        controller.pause()
        waitUntil("close reported") { BehaviorTrigger.COMIC_STYLE_CLOSE.value in triggers() }

        // a3 is added to the user's assets on the server before the frames page opens, so cell 1
        // can be worn.
        me.strings("assets").add("a3")
        val frames = open<ChangeDecorationActivity>(fromVipTab { it.moreAvatar })
        assertEquals(1, frames.binding.viewPager.currentItem)
        cell(page<SetAvatarFragment>(frames).binding.recyclerView, 1).performClick()
        waitUntil("frame worn") { worn("3") == "a3" && frames.binding.ivAvatarBox.drawable != null }
        // userInfo must then give the frame's image as a url built on the api base url.
        assertEquals(app.getString(R.string.api_base_url) + "img/asset_a3.png", runBlocking { SystemRepository().userInfo() }.headImgAssetImg)
    }

    @Test
    fun aWornWallAndNameplateShowOnTheMineTabWhenItIsShownAgain_anUnownedWallToasts() {
        // a9 joins the catalog but not the user's assets, so it stays locked; the user is given
        // a4.
        server.list("assets").add(obj("id" to "a9", "assetName" to "晚霞墙", "img" to "img/asset_a9.png", "equityType" to "4"))
        me.strings("assets").add("a4")
        val (main, mine) = mineTab()
        assertNull(mine.medal.drawable)
        main.tabOf(R.id.navigation_vip)!!.select()
        // MainActivity keeps its tab fragments keyed by navigation item id.
        val vip = (main.fragments.getValue(R.id.navigation_vip) as VipFragment).binding
        vip.moreWall.performClick()
        val wall = open<ExclusiveWallActivity>(shadowOf(main).nextStartedActivity)
        cell(wall.binding.recyclerView, 1).performClick()
        assertEquals("您还未拥有该装扮哦~", toast())
        cell(wall.binding.recyclerView, 0).performClick()
        // Cell 0's state label must read 使用中 once the wall is saved.
        waitUntil("wall in use") { cell(wall.binding.recyclerView, 0).findViewById<TextView>(R.id.state).text == "使用中" }
        vip.moreMedal.performClick()
        cell(page<SetMedalFragment>(open<ChangeDecorationActivity>(shadowOf(main).nextStartedActivity)).binding.recyclerView, 1).performClick()
        waitUntil("nameplate worn") { worn("2") == "a1" }
        main.tabOf(R.id.navigation_mine)!!.select()
        // Shown again, the mine tab must show the nameplate and a background that is no longer the
        // default mine_bg.
        waitUntil("wall and nameplate shown") { mine.medal.drawable != null && mine.mineBg.fromRes() != R.drawable.mine_bg }
    }
}
