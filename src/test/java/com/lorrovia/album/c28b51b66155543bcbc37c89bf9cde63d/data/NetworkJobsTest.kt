/*
 * Calls ViewModels and repositories over the network against BackendServer, which each test
 * restarts from its seed and signs in as user u1001 by putting a server-issued token into
 * App.token. ViewModel tests start a call and then use waitUntil to run the main looper until the
 * result LiveData or errorState is filled; repository tests call the suspend functions directly
 * inside runBlocking. Assertions read both the parsed models and the server's stored lists, so
 * they check what the app sends as well as what it reads back.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data

import backend.BackendServer
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.MemberRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.startBackend
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ai.ChatRecordViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ai.ChatViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.novel.NovelViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.picture.PictureDetailsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.picture.PictureViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.system.SystemViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first commit's ViewModels and repositories against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {
    private lateinit var server: BackendServer

    /**
     * Returns the server's own stored user object, so changing it with addProperty changes later
     * answers; memberCalls does this to make the user a VIP.
     */
    private fun user(id: String = "u1001") = server.list("users").map { it.asJsonObject }.first { it.get("id").asString == id }

    @Before
    fun signIn() {
        server = startBackend()
        App.token = server.newToken("u1001")
    }

    @Test
    fun sessionRecordsAndConfiguration() {
        val vm = SystemViewModel()
        vm.loadAllConfiguration()
        vm.openApp()
        // Waits for both values because loadAllConfiguration and openApp are separate requests
        // that may finish in either order.
        waitUntil("recordsId") { App.instance.recordsId != null && AppDataManager.systemInfoData != null }
        val id = App.instance.recordsId
        assertEquals(id, server.list("sessions")[0].asJsonObject.get("id").asString)
        assertEquals("ad-cfg-1", AppDataManager.getSystemInfoData()!!.ad!!.id)
        // The open-screen image comes back as an absolute URL: the app's api_base_url followed by
        // "img/".
        assertTrue(AppDataManager.getAdData()!!.openScreenImage.startsWith(App.instance.getString(com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R.string.api_base_url) + "img/"))
        vm.closeApp()
        waitUntil("closed") { vm.closeAppResult.value != null }
        // closeApp keeps recordsId, and the server marks the same session with a closeTime.
        assertEquals(id, App.instance.recordsId)
        assertTrue(server.list("sessions")[0].asJsonObject.has("closeTime"))
    }

    @Test
    fun novelHome() {
        val vm = NovelViewModel()
        vm.bookHome()
        waitUntil("home") { vm.novelHomeResult.value != null }
        val home = vm.novelHomeResult.value!!
        assertEquals(listOf("n1", "n2", "n3", "n4", "n5"), home.recommend.map { it.id })
        assertEquals("纯爱物语", home.chunai.single().name)
        assertEquals("n6", home.wuxia!!.single().id)
    }

    @Test
    fun pictureListSearchPagesAndDetails() {
        val list = PictureViewModel()
        list.youliaoCoimgHome(2, 1, "春")
        waitUntil("list") { list.videoPictureListResult.value != null }
        // The keyword matches two pictures on the server, so total is 2 while the requested page
        // holds only p3.
        assertEquals(2, list.videoPictureListResult.value!!.total)
        assertEquals(listOf("p3"), list.videoPictureListResult.value!!.list!!.map { it.mid })
        val details = PictureDetailsViewModel()
        details.youliaoCoimgImages("p3")
        waitUntil("details") { details.pictureDetailsListResult.value != null }
        assertEquals(3, details.pictureDetailsListResult.value!!.images!!.size)
    }

    @Test
    fun aiChatSpendsFreeMessagesAndRestoresAfterAnAd() {
        val vm = ChatViewModel()
        vm.roleCompanionDetail("r1")
        waitUntil("detail") { vm.roleCompanionDetailResult.value != null }
        assertEquals(3, vm.roleCompanionDetailResult.value!!.remainCount)
        vm.roleChatInit("r1", "c2", "")
        waitUntil("init") { vm.roleChatInitResult.value != null }
        val session = vm.roleChatInitResult.value!!.sessionId
        for (n in 1..3) {
            vm.roleChatSend("r1", "c2", "你好$n", session)
            // Each send spends one free message, so the count goes from 3 to 2, 1 and 0; after
            // send n it reads 3 - n, and the fourth send below fails into errorState.
            waitUntil("send $n") { vm.roleChatSendResult.value?.remainCount == 3 - n }
        }
        assertTrue(vm.roleChatSendResult.value!!.reply!!.contains("你好3"))
        vm.roleChatSend("r1", "c2", "还在吗", session)
        waitUntil("locked") { vm.errorState.value != null }
        vm.chatUnlockCheck("r1", "c2", "")
        waitUntil("check") { vm.chatUnlockCheckResult.value != null }
        assertFalse(vm.chatUnlockCheckResult.value!!.unlocked)
        val companion = vm.roleChatInitResult.value!!.companionId
        // A restore credited to ad "ad-1" raises the count to 5; a second call with the same ad id
        // is refused.
        vm.chatRestore(companion, "ad", "12.5", "ad-1")
        waitUntil("restore") { vm.chatRestoreResult.value != null }
        assertEquals(5, vm.chatRestoreResult.value!!.remainCount)
        // Cleared so that the next wait sees a new error and not the lock error from the fourth
        // send.
        vm.errorState.value = null
        vm.chatRestore(companion, "ad", "12.5", "ad-1")
        waitUntil("same ad refused") { vm.errorState.value != null }

        val record = ChatRecordViewModel()
        // The history reports a total of 7, and on this page the user's lines come newest first:
        // 你好2 before 你好1.
        record.chatHistory(companion, 2, 3)
        waitUntil("history") { record.chatHistoryResult.value != null }
        val page = record.chatHistoryResult.value!!
        assertEquals(7, page.total)
        assertEquals(listOf("你好2", "你好1"), page.list!!.filter { it.sender == "user" }.map { it.content })
    }

    @Test
    fun memberCalls() = runBlocking {
        val repo = MemberRepository()
        assertEquals(listOf("c1", "c2"), repo.memberComicList(1, 10, "", "", "hot").map { it.id })
        // Before the user is a VIP, the draw fails with the server's message; after addProperty on
        // the stored user, the same draw succeeds.
        assertEquals("开通会员后才能领取", runCatching { repo.drawEquities("e1") }.exceptionOrNull()!!.message)
        user().addProperty("vip", true)
        assertTrue(repo.drawEquities("e1"))
        assertEquals(listOf(0, 1), repo.equitiesList(1, 10).map { it.drawStatus })
        // After wearing a2 of type 2, both listed assets of that type are unlocked, with useDress
        // 0 and 1.
        assertTrue(repo.useToAsset("u1001", "1", "a2", "2"))
        val medals = repo.assetList("u1001", "2")
        assertEquals(listOf(1, 1), medals.map { it.unlock })
        assertEquals(listOf(0, 1), medals.map { it.useDress })
    }

    @Test
    fun identityLoginTokenValidationAndUserUpdate() = runBlocking {
        val repo = SystemRepository()
        // Login succeeds with an empty token, and the token it returns then passes validation and
        // identifies the new user.
        App.token = ""
        val login = repo.identityLogin("box-new", "ad-9")
        App.token = login.token
        assertTrue(repo.loginValid().valid)
        assertEquals(login.userId, repo.userInfo().id)
        repo.updateUserInfo("小明", "男")
        assertEquals("男", user(login.userId).get("gender").asString)
        // The seeded box id maps back to u1001, while an unknown box id such as box-new gets a new
        // user.
        assertEquals("u1001", repo.identityLogin("box-seed", "").userId)
        App.token = "expired"
        assertFalse(repo.loginValid().valid)
        // An expired token fails validation, and a call that needs a user fails with the server's
        // expiry message.
        assertEquals("登录已过期，请重新登录", runCatching { repo.userInfo() }.exceptionOrNull()!!.message)
    }

    @Test
    fun unknownTokenAndServerErrorsReachErrorState() {
        // The server's 401 and 404 messages reach errorState unchanged, one through ChatViewModel
        // and one through PictureDetailsViewModel.
        App.token = "unknown"
        val chat = ChatViewModel()
        chat.roleCompanionDetail("r1")
        waitUntil("401") { chat.errorState.value != null }
        assertEquals("登录已过期，请重新登录", chat.errorState.value)
        val details = PictureDetailsViewModel()
        details.youliaoCoimgImages("missing")
        waitUntil("404") { details.errorState.value != null }
        assertEquals("图集不存在", details.errorState.value)
    }

    @Test
    fun behaviourReportIsStored() {
        BaseViewModel().behaviorAdd("t", "m", "click", "target", "type", "name", "detail", "ref", "")
        waitUntil("stored") { server.list("behaviors").size() == 1 }
        // The server stores the report under the user of App.token, since none of the call's
        // arguments is the user id.
        assertEquals("u1001", server.list("behaviors")[0].asJsonObject.get("userId").asString)
        assertEquals("click", server.list("behaviors")[0].asJsonObject.get("behaviorType").asString)
    }
}
