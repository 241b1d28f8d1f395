// Part of the backend stand-in (for the app's backend server): the comic details page's endpoints (reading a
// chapter, its unlock by ads, the chapter bonus task, HD access, ad-free time, chapter and VIP orders), each
// working on the server's state. A chapter whose "chapterContents" entry has an unlockType is locked for a user
// until that user unlocks it by ads, is a comic VIP, or has a paid order for it or for comic VIP. Orders are
// recorded unpaid (billing is not rebuilt); only a test may set one paid.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.UUID

object ComicDetailsRoutes {
    private const val NO_AD_MINUTES = 30

    private fun content(s: BackendServer, chapterId: String): JsonObject =
        s.db.getAsJsonObject("chapterContents")?.getAsJsonObject(chapterId) ?: JsonObject()

    /** The chapter [chapterId] of any comic; 404 when there is none. */
    private fun chapter(s: BackendServer, chapterId: String): JsonObject =
        s.objects("comics").flatMap { c -> c.getAsJsonArray("chapters").map { it.asJsonObject } }
            .firstOrNull { it.s("id") == chapterId } ?: throw ApiError(404, "章节不存在")

    private fun isOpen(s: BackendServer, user: JsonObject, chapterId: String): Boolean =
        content(s, chapterId).s("unlockType").isEmpty() || user.get("comicVip")?.asBoolean == true ||
            user.strings("unlockedChapters").any { it.asString == chapterId } ||
            s.objects("orders").any {
                it.s("userId") == user.s("id") && it.get("paid").asBoolean &&
                    (it.s("product") == "comicVip" || it.s("product") == "chapter" && it.s("chapterId") == chapterId)
            }

    fun register(s: BackendServer) {
        // a tap on a chapter: its pages when the user may read it (HD pages once HD is unlocked), else locked;
        // type "3" first unlocks an ad-unlockable chapter for the user (its ads were watched)
        s.route("comic/chapter/click") { call ->
            val user = call.user
            if (call.str("memberId") !in listOf("0", user.s("id"))) throw ApiError(403, "无权操作")
            val id = call.str("chapterId")
            val title = chapter(s, id).s("title")
            if (call.str("type") == "3" && content(s, id).s("unlockType") == "ad") user.strings("unlockedChapters").add(id)
            if (!isOpen(s, user, id)) return@route obj("chapterId" to id, "title" to title, "locked" to true)
            val hd = user.get("hd")?.asBoolean == true
            val pages = content(s, id).strings("pages").map { it.asString.let { p -> if (hd) p.replace(".png", "_hd.png") else p } }
            obj("chapterId" to id, "title" to title, "locked" to false, "pages" to jsonArray(pages.map { JsonPrimitive(it) }))
        }
        // how a chapter unlocks; the chapter becomes the user's pending one, which the ad callback opens
        s.route("comic/chapter/config") { call ->
            val id = call.str("chapterId")
            chapter(s, id)
            call.user.addProperty("pendingChapter", id)
            val c = content(s, id)
            obj("unlockType" to c.s("unlockType"), "unlockValue" to (c.get("unlockValue")?.asInt ?: 0))
        }
        // a completed reward ad: opens the user's pending chapter and answers its id
        s.route("comic/ad/callback") { call ->
            val user = call.user
            val id = user.s("pendingChapter").ifEmpty { throw ApiError(404, "没有待解锁的章节") }
            user.strings("unlockedChapters").add(id)
            user.remove("pendingChapter")
            s.list("adCallbacks").add(obj("userId" to user.s("id"), "chapterId" to id, "ecpm" to call.str("ecpm"), "source" to call.str("source")))
            id
        }
        // the chapter bonus task: a token now, its completion after the bonus ad
        s.route("comic/chapter/extra-ad/start") { call ->
            val token = UUID.randomUUID().toString().replace("-", "")
            s.list("extraAdTasks").add(obj("taskToken" to token, "userId" to call.user.s("id"), "comicId" to call.str("comicId"),
                "chapterId" to call.str("chapterId"), "done" to false))
            token
        }
        s.route("comic/chapter/extra-ad/complete") { call ->
            val uid = call.user.s("id")
            val mine = s.objects("extraAdTasks").filter { it.s("userId") == uid }
            val task = mine.firstOrNull { it.s("taskToken") == call.str("taskToken") } ?: throw ApiError(404, "福利任务不存在")
            if (task.get("done").asBoolean) throw ApiError(409, "福利已领取")
            task.addProperty("done", true)
            "追加福利领取成功，已领取${mine.count { it.get("done").asBoolean }}次"
        }
        s.route("comic/hd/unlock") { call ->
            call.user.addProperty("hd", true)
            true
        }
        // an order for the chapter or for comic VIP, recorded unpaid
        s.route("comic/pay") { call ->
            val product = call.str("product")
            if (product !in listOf("chapter", "comicVip")) throw ApiError(400, "未知商品")
            val order = obj("orderId" to s.nextId("o"), "userId" to call.user.s("id"), "product" to product, "comicId" to call.str("comicId"),
                "chapterId" to call.str("chapterId"), "purchaseSource" to call.str("purchaseSource"), "paid" to false)
            s.list("orders").add(order)
            order
        }
        // ad-free time for watched ads: the base grant, then once the double ("double") adds as much again
        s.route("comic/no-ad/unlock") { call ->
            val user = call.user
            val double = call.str("double") == "true"
            if (double && user.get("noAdBase")?.asBoolean != true) throw ApiError(409, "请先解锁免广特权")
            user.addProperty("noAdBase", !double)
            val noAdTime = maxOf(user.get("noAdTime")?.asLong ?: 0L, System.currentTimeMillis()) + NO_AD_MINUTES * 60_000L
            user.addProperty("noAdTime", noAdTime)
            obj("noAdTime" to noAdTime, "minutes" to NO_AD_MINUTES, "extraMinutes" to NO_AD_MINUTES)
        }
    }
}
