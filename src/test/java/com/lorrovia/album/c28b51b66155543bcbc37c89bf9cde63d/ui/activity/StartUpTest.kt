/*
 * Drives the app's launch path in Robolectric. Each test starts a fresh BackendServer, clears the
 * app's user and cached config, and opens SplashActivity. It then follows the screens the splash
 * starts and checks which endpoints the server recorded in calls and what the server stored. next
 * polls the launching activity's started intents until one targets the wanted class, and only then
 * builds that activity, so a chain of screens is walked one hop at a time. Every controller built
 * through open is kept in opened and destroyed after the test. returningUser has to run before
 * launch so the splash sees a token.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import backend.BackendServer
import backend.objects
import com.google.gson.JsonObject
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository
import kotlinx.coroutines.runBlocking
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicDetailsActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.PrivateZoneActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.TeenagerActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The app's start, from the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private lateinit var server: BackendServer
    /**
     * Read anew on each access, so it is always the first entry of the server's current users
     * list. Tests add properties to this object before launching to change what the server answers
     * for that user.
     */
    private val seedUser: JsonObject get() = server.list("users")[0].asJsonObject

    @Before
    fun setUp() {
        // A new server per test, so recorded calls, tokens and orders never carry over.
        server = startBackend()
        // The user, private zone layer and system and ad config are reset so each launch starts
        // with no user and no cached config, whatever an earlier test left behind.
        App.setUser(com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.UserInfo())
        App.privateZoneLayer = null
        AppDataManager.systemInfoData = null
        AppDataManager.adData = null
    }

    /**
     * Controllers built through open, in build order; tearDown walks all of them.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** Destroys what the test opened, so no screen of it goes on logging in or routing in the next test. */
    @After
    fun tearDown() {
        // runCatching keeps one controller that fails to pause or stop, for example because its
        // activity already finished, from stopping the teardown of the rest.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
    }

    /**
     * setup runs create, start and resume, so the returned screen is live and registered for
     * teardown.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent?): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { opened += it }

    /**
     * An empty Intent carries no extras; only the channel test passes its own.
     */
    private fun launch(intent: Intent = Intent()): Activity = open(SplashActivity::class.java, intent).get()

    /** Waits for [from] to start a screen of [cls], and opens it. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>, timeoutMs: Long = 15_000): T {
        // Holds the last intent seen across polls. nextStartedActivity consumes one intent per
        // read, so the elvis keeps the earlier one when a later poll finds the queue empty.
        var started: Intent? = null
        waitUntil("${cls.simpleName} started", timeoutMs) {
            // An intent for another class replaces started and fails the check, so screens started
            // on the way are skipped until the wanted one appears.
            started = shadowOf(from).nextStartedActivity ?: started
            started?.component?.className == cls.name
        }
        // Building from the exact started intent hands its extras to the new screen.
        return open(cls, started).get()
    }

    /** A returning user: a token of the seed user, and the coupon already shown. */
    private fun returningUser() {
        // A valid token for the seed user sends the splash down the login-valid path instead of
        // identity login.
        App.token = server.newToken(seedUser.get("id").asString)
        // Marks the coupon as already shown.
        SpUtil.putBoolean(App.instance, "KEY_COUPON_SHOW", true)
    }

    @Test
    fun firstRunLogsInByIdentityAndSavesTheChosenGender() {
        val splash = launch() as SplashActivity
        // The splash's progress bar has to move before its next screen is awaited.
        waitUntil("progress") { splash.binding.progressBar.progress > 0 }
        val gender = next(splash, GenderSelectActivity::class.java)
        // With no token set in setUp, the splash must have fetched config, logged in by identity,
        // read the user and reported the app open. containsAll ignores order.
        assertTrue(server.calls.containsAll(listOf("system/all-config", "user/identity-login", "user/info", "system/open-app")))
        assertTrue(App.token.isNotEmpty())
        // The confirm button stays disabled until a gender is picked.
        assertFalse(gender.binding.button.isEnabled)
        gender.binding.girl.performClick()
        assertTrue(gender.binding.button.isEnabled)
        gender.binding.button.performClick()
        next(gender, MainActivity::class.java)
        // The gender is checked on both the server record for the new token and the in-app user.
        val user = server.userByToken(App.token)!!
        assertEquals("女", user.get("gender").asString)
        assertEquals("女", App.instance.userInfo.gender)
    }

    @Test
    fun skippingGenderSavesUnknownAndFrontAdPageComesFirstWhenConfigured() {
        // With statusType set to 3 in the server's advertisement config, the splash is expected to
        // go to SplashAdsActivity first.
        server.db.getAsJsonObject("config").getAsJsonObject("advertisement").addProperty("statusType", "3")
        val front = next(launch(), SplashAdsActivity::class.java)
        val fragment = front.splashFragment!!
        // Runs numberOfAds rounds. Each round removes the fragment's callback, shows a rewarded ad
        // for the current hasLookAdNum and waits for that count to rise by exactly one; with
        // numberOfAds 2, for example, the count rises twice before the gender screen is expected.
        repeat(AppDataManager.adData!!.numberOfAds!!) {
            fragment.removeCallback()
            front.showRewardedVideoAd(fragment.hasLookAdNum)
            val before = fragment.hasLookAdNum
            waitUntil("ad watched") { fragment.hasLookAdNum == before + 1 }
        }
        val gender = next(front, GenderSelectActivity::class.java)
        // Skipping the choice stores 未知 for the user on the server.
        gender.binding.jump.performClick()
        next(gender, MainActivity::class.java)
        assertEquals("未知", server.userByToken(App.token)!!.get("gender").asString)
    }

    @Test
    fun returningUserIsValidatedAndAnExpiredTokenLogsInAgain() {
        returningUser()
        next(launch(), MainActivity::class.java)
        assertTrue("user/login-valid" in server.calls)
        assertFalse("user/identity-login" in server.calls)

        // calls is cleared so the second launch's checks see only that launch's requests.
        server.calls.clear()
        val stale = "expired-token"
        // The server knows no such token, so login-valid fails and the splash falls back to
        // identity login, which replaces App.token.
        App.token = stale
        next(launch(), MainActivity::class.java)
        assertTrue(server.calls.containsAll(listOf("user/login-valid", "user/identity-login")))
        assertNotEquals(stale, App.token)
    }

    @Test
    fun teenModeOpensTheTeenHomeAndCanBeTurnedOff() {
        returningUser()
        // The TEENAGER flag sends a returning user to TeenagerMainActivity instead of
        // MainActivity.
        SpUtil.putBoolean(App.instance, "TEENAGER", true)
        val home = next(launch(), TeenagerMainActivity::class.java)
        waitUntil("sections") { home.binding.recyclerView.adapter!!.itemCount == 2 }
        // A forced measure and layout so the first section row is bound as a child before
        // getChildAt(0) reads it.
        home.binding.recyclerView.measure(0, 0); home.binding.recyclerView.layout(0, 0, 1080, 1920)
        val row = home.binding.recyclerView.getChildAt(0)
        val items = row.findViewById<android.view.ViewGroup>(com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R.id.items)
        items.getChildAt(0).performClick()
        // Intents are only read from the shadow, not opened, so no further screen is built.
        val details = shadowOf(home).nextStartedActivity
        assertEquals(ComicDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("c1", details.getStringExtra("id"))
        row.findViewById<android.view.View>(com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R.id.more).performClick()
        // The section's more link starts a list screen whose name extra is that section's title.
        assertEquals("热门", shadowOf(home).nextStartedActivity.getStringExtra("name"))

        home.binding.tvExit.performClick()
        // tvExit starts TeenagerActivity; that intent is opened so its button can be pressed.
        val teen = open(TeenagerActivity::class.java, shadowOf(home).nextStartedActivity).get()
        teen.binding.button.performClick()
        // Read with default true, so the check fails unless the button stored false.
        assertFalse(SpUtil.getBoolean(App.instance, "TEENAGER", true))
        assertEquals(MainActivity::class.java.name, shadowOf(teen).nextStartedActivity.component!!.className)

        // A first back press on the teen home does not close it but toasts the press-again hint.
        home.onBackPressedDispatcher.onBackPressed()
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "再按一次退出应用" }
    }

    @Test
    fun riskUserGoesToThePrivateZoneWallUnlessVip() {
        returningUser()
        // Makes the server report the seed user as risky, with a RISK layer.
        seedUser.addProperty("risk", true)
        seedUser.addProperty("privateZoneLayer", "RISK")
        val wall = next(launch(), PrivateZoneActivity::class.java)
        // forcePay marks this wall as one the user has to pay through.
        assertTrue(wall.intent.getBooleanExtra("forcePay", false))
        assertTrue("user/private-zone-layer" in server.calls)
        wall.binding.pay.performClick()
        // A lambda, so each call reads the server's current orders.
        val orders = { server.list("orders").map { it.asJsonObject }.filter { it.get("product").asString == "privateZone" } }
        waitUntil("order") { orders().size == 1 }
        // Tapping pay creates one privateZone order, but nothing pays it, so the order stays
        // unpaid and the app keeps isPrivateZoneVip false.
        assertFalse(orders()[0].get("paid").asBoolean)
        assertFalse(App.isPrivateZoneVip)

        // Once the same user is vip, the next launch goes to MainActivity instead of the wall.
        seedUser.addProperty("vip", true)
        next(launch(), MainActivity::class.java)
    }

    @Test
    fun noNetworkKeepsTheUserOnTheSplash() {
        returningUser()
        val cm = App.instance.getSystemService(ConnectivityManager::class.java)
        // No active network: the splash has to toast the offline text, start nothing and stay
        // open.
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = launch()
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "网络未连接" }
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
    }

    @Test
    fun channelExtrasOfTheLaunchIntentAreKept() {
        returningUser()
        // No wait follows, so the extras must be copied into productSourceInfo by the end of the
        // launch's setup.
        launch(Intent().putExtra("sourceType", "push").putExtra("sourceChannelId", "ch9"))
        assertEquals("push", AppDataManager.productSourceInfo!!.sourceType)
        assertEquals("ch9", AppDataManager.productSourceInfo!!.sourceChannelId)
    }

    @Test
    fun backFromTheBackgroundShowsTheWarmStartSplashAd() {
        returningUser()
        // Config and the ad SDK are loaded by hand because MainActivity is opened directly,
        // without going through the splash.
        runBlocking { SystemRepository().loadAllConfiguration() }
        App.instance.initADSDK {}
        val main = open(MainActivity::class.java, null)
        // Pausing and stopping, then starting and resuming, simulates a trip to the background;
        // coming back has to start HotSplashActivity at once.
        main.pause().stop()
        main.start().resume()
        val started = shadowOf(main.get()).nextStartedActivity
        assertEquals(HotSplashActivity::class.java.name, started.component!!.className)
        val hot = open(HotSplashActivity::class.java, started).get()
        // The hot splash finishes itself once its ad closes, and the server then holds an ad
        // behavior with triggerPoint resume_splash.
        waitUntil("splash ad closed", 20_000) { hot.isFinishing }
        assertTrue(server.objects("adBehaviors").any { it.get("triggerPoint").asString == "resume_splash" })
    }
}
