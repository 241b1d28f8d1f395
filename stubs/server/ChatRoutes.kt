// Part of the backend stand-in (for the app's backend server): AI role chat and scene endpoints,
// each working on the server's state (companions, unlock ads, messages, scene progress, feedback).
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object ChatRoutes {
    private fun role(s: BackendServer, id: String) = s.objects("roles").firstOrNull { it.s("id") == id } ?: throw ApiError(404, "角色不存在")
    private fun scene(s: BackendServer, id: String) = s.objects("scenes").firstOrNull { it.s("id") == id } ?: throw ApiError(404, "场景不存在")
    private fun isVip(u: JsonObject) = u.get("vip")?.asBoolean == true

    /** The user's companion of a role (made on first use, with the role's free messages). */
    private fun companion(s: BackendServer, user: JsonObject, role: JsonObject): JsonObject =
        s.objects("companions").firstOrNull { it.s("userId") == user.s("id") && it.s("roleId") == role.s("id") }
            ?: obj("id" to s.nextId("cp"), "userId" to user.s("id"), "roleId" to role.s("id"), "remainCount" to role.get("freeCount").asInt)
                .also { s.list("companions").add(it) }

    /** Whether [role] still waits for its unlock ads from this user (a VIP never waits). */
    private fun locked(user: JsonObject, role: JsonObject, cp: JsonObject) =
        !isVip(user) && (role.get("unlockAds")?.asInt ?: 0) > 0 && cp.get("unlocked")?.asBoolean != true

    private fun detail(s: BackendServer, user: JsonObject, role: JsonObject): JsonObject {
        val cp = companion(s, user, role)
        return obj("id" to role.s("id"), "roleName" to role.s("roleName"), "avatar" to role.s("avatar"), "intro" to role.s("intro"),
            "comicId" to role.s("comicId"), "companionId" to cp.s("id"), "remainCount" to cp.get("remainCount").asInt, "price" to role.get("price")?.asString)
    }

    private fun progress(s: BackendServer, user: JsonObject, sc: JsonObject): JsonObject =
        s.objects("sceneProgress").firstOrNull { it.s("userId") == user.s("id") && it.s("sceneId") == sc.s("id") }
            ?: obj("userId" to user.s("id"), "sceneId" to sc.s("id"), "round" to 0).also { s.list("sceneProgress").add(it) }

    private fun message(s: BackendServer, cp: JsonObject, role: JsonObject, session: String, sender: String, content: String) =
        s.list("messages").add(obj("id" to s.nextId("m"), "companionId" to cp.s("id"), "userId" to cp.s("userId"), "roleId" to role.s("id"),
            "roleName" to role.s("roleName"), "avatar" to role.s("avatar"), "sessionId" to session, "sender" to sender,
            "content" to content, "createTime" to System.currentTimeMillis()))

    fun register(s: BackendServer) {
        s.route("ai/role-companion/list") { call ->
            val user = call.user
            jsonArray(page(s.objects("roles"), call.int("pageNo", 1), call.int("pageSize", 20)).map {
                obj("id" to companion(s, user, it).s("id"), "roleId" to it.s("id"), "roleName" to it.s("roleName"))
            })
        }
        s.route("ai/role-companion/detail") { call -> detail(s, call.user, role(s, call.str("id"))) }
        // a new chat session with the role; the role greets first
        s.route("ai/role-chat/init") { call ->
            val role = role(s, call.str("roleId"))
            val cp = companion(s, call.user, role)
            if (locked(call.user, role, cp)) throw ApiError(1002, "角色未解锁")
            val session = s.nextId("ss")
            cp.addProperty("sessionId", session)
            message(s, cp, role, session, "role", role.s("greeting"))
            obj("sessionId" to session, "companionId" to cp.s("id"), "roleId" to role.s("id"), "greeting" to role.s("greeting"),
                "remainCount" to cp.get("remainCount").asInt)
        }
        // sending costs a free message unless VIP; the reply is made from the message
        s.route("ai/role-chat/send") { call ->
            val user = call.user
            val role = role(s, call.str("roleId"))
            val cp = companion(s, user, role)
            if (locked(user, role, cp)) throw ApiError(1002, "角色未解锁")
            if (cp.s("sessionId") != call.str("sessionId")) throw ApiError(400, "会话已失效")
            val remain = cp.get("remainCount").asInt
            if (!isVip(user) && remain <= 0) throw ApiError(1001, "免费聊天次数已用完，请解锁后继续")
            if (!isVip(user)) cp.addProperty("remainCount", remain - 1)
            val text = call.str("message")
            val reply = "${role.s("roleName")}：你说「$text」，我都记下了。"
            message(s, cp, role, cp.s("sessionId"), "user", text)
            message(s, cp, role, cp.s("sessionId"), "role", reply)
            obj("sessionId" to cp.s("sessionId"), "reply" to reply, "remainCount" to cp.get("remainCount").asInt)
        }
        s.route("ai/chat/unlock-check") { call ->
            val user = call.user
            val role = role(s, call.str("roleId"))
            val cp = companion(s, user, role)
            val locked = locked(user, role, cp)
            obj("unlocked" to (!locked && (isVip(user) || cp.get("remainCount").asInt > 0)), "remainCount" to cp.get("remainCount").asInt,
                "locked" to locked, "adCount" to (cp.get("adCount")?.asInt ?: 0))
        }
        // a watched ad counts toward a locked role's unlock ads (unlocked at their number), else adds the
        // role's restore count; each ad counts once
        s.route("v3/companion/chat/restore") { call ->
            val user = call.user
            val cp = s.objects("companions").firstOrNull { it.s("id") == call.str("companionId") && it.s("userId") == user.s("id") }
                ?: throw ApiError(404, "陪伴不存在")
            val adId = call.str("adUniqueId")
            if (call.str("restoreType") != "ad" || adId.isEmpty()) throw ApiError(400, "不支持的恢复方式")
            if (s.list("restores").any { it.asString == adId }) throw ApiError(409, "该广告已使用")
            s.list("restores").add(adId)
            val role = role(s, cp.s("roleId"))
            if (locked(user, role, cp)) {
                val ads = (cp.get("adCount")?.asInt ?: 0) + 1
                cp.addProperty("adCount", ads)
                if (ads >= role.get("unlockAds").asInt) cp.addProperty("unlocked", true)
            } else cp.addProperty("remainCount", cp.get("remainCount").asInt + role.get("restoreCount").asInt)
            obj("companionId" to cp.s("id"), "remainCount" to cp.get("remainCount").asInt)
        }
        // the user's messages (of one companion, or all), newest first, paged
        s.route("v3/companion/chat/all") { call ->
            val uid = call.user.s("id")
            val cid = call.str("companionId")
            val hits = s.objects("messages").filter { it.s("userId") == uid && (cid.isEmpty() || it.s("companionId") == cid) }.reversed()
            val pageNo = call.int("page", 1)
            val size = call.int("size", 20)
            obj("list" to jsonArray(page(hits, pageNo, size)), "total" to hits.size, "page" to pageNo, "size" to size)
        }
        s.route("v3/companion/chat/last-session") { call ->
            val last = s.objects("messages").lastOrNull { it.s("userId") == call.user.s("id") }
            obj("sessionId" to last?.s("sessionId"), "companionId" to last?.s("companionId"), "roleId" to last?.s("roleId"), "content" to last?.s("content"))
        }

        s.route("ai/scene/list") { call ->
            val hits = s.objects("scenes").filter { call.str("roleId").let { r -> r.isEmpty() || it.s("roleId") == r } }
            jsonArray(page(hits, call.int("pageNo", 1), call.int("pageSize", 20)))
        }
        s.route("ai/scene/detail") { call -> scene(s, call.str("sceneId")) }
        s.route("v3/scene/enter") { call ->
            val sc = scene(s, call.str("sceneId"))
            obj("sceneId" to sc.s("id"), "sceneName" to sc.s("sceneName"), "currentRound" to progress(s, call.user, sc).get("round").asInt,
                "totalRounds" to sc.get("totalRounds").asInt)
        }
        // inspiration: the replies the user may pick in the scene
        s.route("ai/scene/replies") { call ->
            val sc = scene(s, call.str("sceneId"))
            val lines = s.objects("sceneInspirations").filter { it.s("sceneId") == sc.s("id") }.map { JsonPrimitive(it.s("text")) }
            obj("replies" to jsonArray(lines), "currentRound" to progress(s, call.user, sc).get("round").asInt, "totalRounds" to sc.get("totalRounds").asInt)
        }
        s.route("ai/scene/experience") { call ->
            val sc = scene(s, call.str("sceneId"))
            val round = progress(s, call.user, sc).get("round").asInt
            obj("sceneId" to sc.s("id"), "currentRound" to round, "totalRounds" to sc.get("totalRounds").asInt, "finished" to (round >= sc.get("totalRounds").asInt))
        }
        s.route("feedback/role") { call ->
            s.list("feedback").add(obj("userId" to call.user.s("id"), "role" to call.str("role"), "scene" to call.str("scene")))
            true
        }
    }
}
