/*
 * Robolectric tests open MainActivity for a newly signed-in user, go to the VIP tab and follow a
 * purchase through VIPPayActivity into the cashier WebActivity. They then check the server's order
 * and the user's status. A second test follows the free VIP offer through its chain of reward ads.
 * newUser starts the server, signs in and sets a preference before any screen is built. vipTab
 * clears the start-up dialogs, so later dialog lookups find only the ones the test opens.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.BackendServer
import backend.objects
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.signIn
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.WebActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.VIPPayActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.FreeVipDialog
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
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Buying VIP on the VIP tab of the main screen, as a new user meets it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class VipPurchaseTest {
    private lateinit var server: BackendServer
    private lateinit var userId: String
    /**
     * The application instance; activities started through it are read from its shadow.
     */
    private val app = App.instance

    @Before
    fun newUser() {
        server = startBackend()
        userId = signIn("box-new")
        // Set before vipTab builds MainActivity, so the preference is in place when the screen
        // starts.
        SpUtil.putBoolean(app, "KEY_COUPON_SHOW", true)
    }

    /** The main screen sent to the VIP tab, its start-up dialogs out of the way. */
    private fun vipTab(): VipFragment {
        val page = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Every dialog shown at start-up is dismissed, so getLatestDialog later returns the dialog
        // opened by the test.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        page.goVip()
        return page.getCurrentFragment() as VipFragment
    }

    private fun price(vip: VipFragment, position: Int) =
        vip.binding.priceList.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun pricesFromTheServerWithThePreselectedOne_payingOpensTheCashierAndLeavesAnUnpaidOrderAndNoVip() {
        // These MainActivity flags are set before the screen opens; onlyAliPay and splashGoVip
        // reappear below as extras on the pay request.
        MainActivity.goVip = true
        MainActivity.onlyAliPay = true
        MainActivity.splashGoVip = true
        val vip = vipTab()
        // Position 1, the 季卡 price at ￥68, is preselected from the server's price list.
        waitUntil("prices") { vip.binding.payBtn.text == "立即开通 ￥68" }
        waitUntil("laid out") { vip.binding.priceList.findViewHolderForAdapterPosition(2) != null }
        assertEquals("季卡会员", price(vip, 1).findViewById<TextView>(R.id.title).text)
        assertTrue(price(vip, 1).isSelected)
        assertFalse(price(vip, 0).isSelected)
        // Picking position 2 moves the selection, and the button shows its ￥198; that price goes
        // out as priceId p3.
        price(vip, 2).performClick()
        assertEquals("立即开通 ￥198", vip.binding.payBtn.text)

        vip.binding.payBtn.performClick()
        val request = shadowOf(app).nextStartedActivity
        assertEquals(VIPPayActivity::class.java.name, request.component!!.className)
        // The request carries the picked price id and the purchase source 会员页.
        assertEquals(listOf("p3", "会员页"), listOf("priceId", "purchaseSource").map { request.getStringExtra(it) })
        assertTrue(request.getBooleanExtra("onlyAliPay", false) && request.getBooleanExtra("splashGoVip", false))
        val pay = Robolectric.buildActivity(VIPPayActivity::class.java, request).setup().get()
        // With onlyAliPay set, the WeChat option is hidden.
        assertEquals(View.GONE, pay.binding.wechat.visibility)
        pay.binding.pay.performClick()

        // the order's cashier, in the web page's pay mode: its app link leaves the app; back, the order is asked for
        waitUntil("cashier opened") { shadowOf(pay).peekNextStartedActivity()?.component?.className == WebActivity::class.java.name }
        val cashier = shadowOf(pay).nextStartedActivity
        val page = Robolectric.buildActivity(WebActivity::class.java, cashier).setup().get()
        val web = shadowOf(page.binding.webView)
        assertEquals("支付", page.binding.topView.title.text)
        // The cashier loads a pay/ page under the API base URL and sends that base URL as its
        // Referer header.
        assertTrue(web.lastLoadedUrl.startsWith(app.getString(R.string.api_base_url) + "pay/"))
        assertEquals(app.getString(R.string.api_base_url), web.lastAdditionalHttpHeaders["Referer"])
        val link = Regex("href=\"([^\"]+)\"").find(URL(web.lastLoadedUrl).readText())!!.groupValues[1]
        assertTrue(link.startsWith("alipays://"))
        // The client handles the alipays link itself, returning true and starting an ACTION_VIEW
        // activity for that exact link.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(page.binding.webView, link))
        val outside = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to link, outside.action to outside.dataString)
        // A link within the pay page is also overridden, but this time it is loaded in the same
        // WebView, as lastLoadedUrl shows.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(page.binding.webView, "${web.lastLoadedUrl}/next"))
        assertTrue(web.lastLoadedUrl.endsWith("/next"))
        // Back closes only the cashier; the pay page stays open until it receives the cashier's
        // result.
        page.binding.topView.back.performClick()
        assertTrue(page.isFinishing)
        assertFalse(pay.isFinishing)
        // A cancelled cashier result makes the pay page finish with RESULT_CANCELED and toast
        // 支付未完成.
        shadowOf(pay).receiveResult(cashier, Activity.RESULT_CANCELED, null)
        waitUntil("pay page answered") { pay.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).resultCode)
        assertTrue(ShadowToast.showedToast("支付未完成"))

        // Exactly one order exists for the user: the 年卡 price paid by alipay, still unpaid.
        val order = server.objects("orders").single { it.get("userId").asString == userId }
        assertEquals(listOf("年卡会员", "alipay"), listOf("title", "payType").map { order.get(it).asString })
        assertFalse(order.get("paid").asBoolean)
        // The user is not VIP on the server or in App, and the header still reads 未开通会员.
        assertFalse(server.objects("users").single { it.get("id").asString == userId }.get("vip").asBoolean)
        assertFalse(App.isVip())
        assertEquals("未开通会员", vip.binding.vipState.text)
        assertFalse(server.objects("adBehaviors").any { it.get("triggerPoint").asString == "change_info_inters" })
    }

    @Test
    fun freeVipOfferStartsTheChainOfRewardAds() {
        val vip = vipTab()
        // The free VIP entrance is shown to this new user.
        assertEquals(View.VISIBLE, vip.binding.freeVip.visibility)
        vip.binding.freeVip.performClick()
        val offer = ShadowDialog.getLatestDialog() as FreeVipDialog
        assertTrue(offer.isShowing)
        offer.binding.btn.performClick()
        // The offer dialog closes when its button starts the chain.
        assertFalse(offer.isShowing)
        // Progress toasts such as 2/3 come before the final all-claimed toast, and the wait lasts
        // until that final toast.
        waitUntil("chain done") { ShadowToast.showedToast("今日免费会员已全部领完，明日再来碰碰运气~") }
        assertTrue(ShadowToast.showedToast("完成广告即可获取Vip资格 2/3"))
    }
}
