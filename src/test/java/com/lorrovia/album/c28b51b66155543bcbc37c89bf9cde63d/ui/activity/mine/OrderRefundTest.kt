/*
 * Drives the order page and its refund flow through Robolectric against a freshly started
 * BackendServer, signing in before every test. Tests click real buttons, wait with waitUntil for
 * asynchronous rows and dialogs, and check both the views and the server's stored records and
 * recorded calls. Pages started for a result are rebuilt from their recorded intents, and their
 * answers are passed back with receiveResult, so a flow across several pages runs step by step.
 * Refund settings live on the server and reach the app only when configuration is loaded again.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.BackendServer
import backend.obj
import backend.objects
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.mineTab
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.WebActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine.RefundAdDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine.RefundAdProgressDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine.RefundDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine.RefundRetainDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine.RefundTipDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The order page opened as the mine tab opens it, and the refund flow, against the backend stand-in (user u1002, a VIP with a 30-day order paid 5 days ago). */
@RunWith(RobolectricTestRunner::class)
class OrderRefundTest {
    private lateinit var server: BackendServer
    private val app = App.instance
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L
    /**
     * This and me are getters, not stored values: each read looks the record up again on the
     * server, so assertions see fields the app changed after the test started.
     */
    private val order get() = server.objects("orders").first { it.get("orderId").asString == "o-vip-1" }
    private val me get() = server.objects("users").first { it.get("id").asString == "u1002" }

    @Before
    fun signIn() {
        // A new server for each test, then a token for u1002 and the fetched profile stored in
        // App, then configuration and the ad SDK, so any page opened later starts signed in as a
        // VIP.
        server = startBackend()
        App.token = server.newToken("u1002")
        App.setUser(runBlocking { SystemRepository().userInfo() })
        loadConfig()
        app.initADSDK {}
    }

    private fun loadConfig() = runBlocking { SystemRepository().loadAllConfiguration() }
    /**
     * Edits the server's refundConfig only; the app sees the change after its next configuration
     * load, which the first test waits for after reopening the page.
     */
    private fun config(key: String, value: Boolean) = server.db.getAsJsonObject("refundConfig").addProperty(key, value)
    private fun open(): OrderActivity = Robolectric.buildActivity(OrderActivity::class.java, Intent(app, OrderActivity::class.java)).setup().get()
    /**
     * Polls until a showing dialog of type T exists, then returns the latest such one, so an
     * earlier dismissed instance is not picked.
     */
    private inline fun <reified T : Dialog> await(): T {
        waitUntil(T::class.simpleName!!) { ShadowDialog.getShownDialogs().any { it is T && it.isShowing } }
        return ShadowDialog.getShownDialogs().last { it is T && it.isShowing } as T
    }

    /** Row [position] once it reads [state]. */
    private fun row(page: OrderActivity, position: Int, state: String): View {
        val list = page.binding.recyclerView
        // Rows load and rebind asynchronously, so it polls until a holder at this position exists
        // and shows the wanted state.
        waitUntil("row $position: $state") {
            list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.state)?.text == state
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun refundSheet(page: OrderActivity): RefundDialog {
        row(page, 0, "已支付").findViewById<View>(R.id.refund).performClick()
        return await()
    }

    /** The page [from] started for its result, and that request. */
    private fun <A : Activity> started(from: Activity, type: Class<A>): Pair<A, Intent> {
        // Checks that the for-result start targets the expected class; the intent is returned with
        // the page so a test can answer it through receiveResult.
        waitUntil("${type.simpleName} started") { shadowOf(from).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get() to intent
    }

    private fun rechargeInstead(page: OrderActivity): Pair<RefundRechargeActivity, Intent> {
        row(page, 0, "已支付").findViewById<View>(R.id.recharge).performClick()
        return started(page, RefundRechargeActivity::class.java)
    }

    @Test
    fun ordersShowTheirStateAndTheRefundEntriesFollowTheConfig() {
        // Added before the page opens; the assertions expect this unpaid order in row 0 and
        // o-vip-1 in row 1.
        server.list("orders").add(obj("orderId" to "o-new", "userId" to "u1002", "product" to "vip", "title" to "年卡会员", "price" to "198", "paid" to false))
        var page = open()
        val unpaid = row(page, 0, "未支付")
        assertEquals("年卡会员", unpaid.findViewById<TextView>(R.id.title).text)
        assertEquals(View.GONE, unpaid.findViewById<View>(R.id.refund_bar).visibility)
        val paid = row(page, 1, "已支付")
        assertEquals("订单号：o-vip-1", paid.findViewById<TextView>(R.id.order_no).text)
        waitUntil("refund entry") { paid.findViewById<View>(R.id.refund_bar).visibility == View.VISIBLE }
        assertTrue(AppDataManager.refundEntranceEnabled())

        // With the entry switched off on the server, the page is reopened and the test waits for
        // the reloaded flag to read false before checking that the paid row hides its bar.
        config("entranceEnabled", false)
        page = open()
        waitUntil("config read") { !AppDataManager.refundEntranceEnabled() }
        assertEquals(View.GONE, row(page, 1, "已支付").findViewById<View>(R.id.refund_bar).visibility)
    }

    @Test
    fun previewComputesTheAmount_yesKeepsTheMembership_nothingLeftOnlyToasts() {
        val page = open()
        var sheet = refundSheet(page)
        // From the expected texts: 30 days in all, 5 used, ¥1 a day, so (30 − 5) × 1 = ¥25 can be
        // refunded.
        assertEquals("¥25", sheet.binding.tvAmount.text)
        assertEquals("会员总天数 30天，已使用 5天，日均价 ¥1", sheet.binding.tvCalcDetail.text)
        assertEquals("o-vip-1", sheet.binding.tvOrderNo.text)
        sheet.binding.btnSubmit.performClick()
        assertFalse(sheet.isShowing)

        // Paid 40 days ago against a 30-day term, so no day is left and the amount is ¥0.
        order.addProperty("payTime", System.currentTimeMillis() - 40 * day)
        sheet = refundSheet(page)
        assertEquals("¥0", sheet.binding.tvAmount.text)
        // With nothing to refund, declining only shows a toast: the sheet stays, no refund call
        // reaches the server and VIP status remains.
        sheet.binding.btnThinkAgain.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("您的权益已使用完毕，无剩余可退金额。若有疑问，可联系客服咨询。", ShadowToast.getTextOfLatestToast())
        assertTrue(sheet.isShowing)
        assertFalse("order/refund" in server.calls)
        assertTrue(App.isVip())
    }

    @Test
    fun decliningTakesTheAdTaskOneAdAtATimeThenRefundsAndEndsTheVip_theMineTabShowsItWhenShownAgain() {
        val (main, mine) = mineTab()
        waitUntil("member texts") { mine.btVip.text == "立即续费" && mine.topVIP.visibility == View.VISIBLE }
        mine.refund.performClick()
        val page = Robolectric.buildActivity(OrderActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Declining with ¥25 left opens an ad task of two ads instead of refunding at once.
        refundSheet(page).binding.btnThinkAgain.performClick()
        val task = await<RefundAdDialog>()
        assertEquals("第1/2 个", task.binding.tvCount.text)
        task.binding.btnGo.performClick()
        task.binding.btnGo.performClick() // while the first ad is under way: no second one
        // The count moves on only when the first ad finishes; the refund waits for the second.
        waitUntil("first ad counted") { task.binding.tvCount.text == "第2/2 个" }
        assertFalse("order/refund" in server.calls)
        task.binding.btnGo.performClick()
        val tip = await<RefundTipDialog>()
        assertEquals("退款成功，¥25.00将原路退回，会员权益已终止", tip.binding.tvContent.text)
        // After the second ad: both are counted, the server marks the order refunded and the user
        // non-VIP, App is no longer VIP and row 0 shows the refunded state.
        assertEquals(2, AppDataManager.refundAdWatchedCount)
        assertTrue(order.get("refunded").asBoolean)
        assertFalse(me.get("vip").asBoolean)
        assertFalse(App.isVip())
        row(page, 0, "已退款")
        tip.binding.btnPrimary.performClick()
        assertFalse(tip.isShowing)
        // Switching away and back shows the mine tab again, which is when the test expects its
        // non-member texts.
        main.tabOf(R.id.navigation_vip)!!.select()
        main.tabOf(R.id.navigation_mine)!!.select()
        waitUntil("non-member texts") { mine.btVip.text == "立即开通" && mine.topVIP.visibility == View.GONE }
        val adsClosed = server.objects("adBehaviors").filter { it.get("behaviorType").asString == "4" }.map { it.get("triggerPoint").asString }
        assertEquals(listOf("main_rewarded", "out_rewarded"), adsClosed.filter { it.endsWith("_rewarded") }.sorted())
    }

    @Test
    fun rechargeInsteadOpensThePayPageWhichStaysUnpaid_continueMemberKeepsTheOrder() {
        val page = open()
        val (recharge, request) = rechargeInstead(page)
        waitUntil("preselected package") { recharge.binding.btnRecharge.text == "重新充值并支付 ￥68" }
        recharge.binding.btnRecharge.performClick()
        val (pay, payRequest) = started(recharge, VIPPayActivity::class.java)
        assertEquals("p2", payRequest.getStringExtra("priceId"))
        assertEquals("季卡会员", pay.binding.title.text)
        pay.binding.pay.performClick()
        val (_, cashier) = started(pay, WebActivity::class.java)
        shadowOf(pay).receiveResult(cashier, Activity.RESULT_CANCELED, null)
        waitUntil("pay page answered") { pay.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).resultCode)
        // Paying created an order for u1002 on the server, and it stays unpaid because the cashier
        // was cancelled.
        val created = server.objects("orders").last()
        assertEquals(listOf("u1002", "季卡会员", "会员页"), listOf("userId", "title", "purchaseSource").map { created.get(it).asString })
        assertFalse(created.get("paid").asBoolean)
        shadowOf(recharge).receiveResult(payRequest, Activity.RESULT_CANCELED, null)
        assertFalse(recharge.isFinishing)
        assertTrue(App.isVip())

        // Days enjoyed come from the activation time, before the preview's count
        AppDataManager.refundActivateTime = System.currentTimeMillis() - 3 * day - 60_000
        // An activation 3 days and one minute ago gives 3 enjoyed days; the next test, which sets
        // no activation time, expects 5.
        recharge.onBackPressed()
        val retain = await<RefundRetainDialog>()
        assertEquals("您已享受3天会员权益，继续使用吧~", retain.binding.tvEnjoyedDays.text)
        retain.binding.btnContinueMember.performClick()
        assertTrue(recharge.isFinishing)
        // The default here is true, so this passes only if continue_refund was put as false.
        assertFalse(shadowOf(recharge).resultIntent.getBooleanExtra("continue_refund", true))
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, shadowOf(recharge).resultIntent)
        ShadowLooper.idleMainLooper()
        assertFalse("order/refund" in server.calls)
    }

    @Test
    fun stillRefundingRunsTheOwedAdsAsAChainThenRefunds() {
        val page = open()
        val (recharge, request) = rechargeInstead(page)
        recharge.binding.back.performClick()
        val retain = await<RefundRetainDialog>()
        assertEquals("您已享受5天会员权益，继续使用吧~", retain.binding.tvEnjoyedDays.text)
        retain.binding.btnStillRefund.performClick()
        val result = shadowOf(recharge).resultIntent
        // The default here is false, so continue_refund must have been put as true; passing it
        // back to the order page starts the owed ads.
        assertTrue(result.getBooleanExtra("continue_refund", false))
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, result)

        // The chain shows the first of two owed ads; the one tap on go below runs it through,
        // after which the tip shows and the refund is done.
        val chain = await<RefundAdProgressDialog>()
        assertEquals("第1/2 个", chain.binding.tvCount.text)
        assertFalse("order/refund" in server.calls)
        chain.binding.btnGo.performClick()
        await<RefundTipDialog>()
        assertFalse(chain.isShowing)
        assertTrue(order.get("refunded").asBoolean)
        assertFalse(App.isVip())
    }

    @Test
    fun anAdThatIsNeverWatchedDoesNotCount() {
        val page = open()
        val reward = server.db.getAsJsonObject("config").getAsJsonObject("sys").getAsJsonObject("ad").getAsJsonObject("reward")
        reward.addProperty("vip", false)
        loadConfig()
        var done: Int? = null
        val chain = RefundAdProgressDialog(page, App.adsViewModel, 1) { done = it }
        chain.start()
        // With reward.vip off, the ad is never watched and does not count: the dialog returns at 0
        // of 1 with no callback, after a delay that needs the larger bound passed to waitUntil.
        waitUntil("progress shown again after 8 s", 15_000) { chain.isShowing }
        assertEquals("第0/1 个", chain.binding.tvCount.text)
        assertNull(done)

        // With the flag back on and config reloaded, one more tap counts the ad, reports 1 to the
        // callback and closes the dialog.
        reward.addProperty("vip", true)
        loadConfig()
        chain.binding.btnGo.performClick()
        waitUntil("counted") { done == 1 }
        assertFalse(chain.isShowing)
    }
}
