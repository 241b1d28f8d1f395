// Part of the backend stand-in (for the app's backend server): start-up, session, user, teenager,
// version and behaviour endpoints, each working on the server's state; plus helpers the other route files use.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Builds a JSON object from pairs (values: JsonElement, String, Number, Boolean or null). */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((k, v) in pairs) when (v) {
        is JsonElement -> add(k, v)
        is Number -> addProperty(k, v)
        is Boolean -> addProperty(k, v)
        null -> {}
        else -> addProperty(k, v.toString())
    }
}

fun JsonObject.s(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""

/** A copy of the list [name], taken under the server's lock (requests change the state on their own threads). */
fun BackendServer.objects(name: String): List<JsonObject> = synchronized(this) { list(name).map { it.asJsonObject } }

/** A fresh id with [prefix], counted in the state. */
fun BackendServer.nextId(prefix: String): String {
    val n = (db.get("seq")?.asInt ?: 0) + 1
    db.addProperty("seq", n)
    return "$prefix$n"
}

/** Page [pageNo] (from 1) of [items], [pageSize] a page. */
fun <T> page(items: List<T>, pageNo: Int, pageSize: Int): List<T> =
    items.drop((pageNo.coerceAtLeast(1) - 1) * pageSize.coerceAtLeast(1)).take(pageSize.coerceAtLeast(1))

fun jsonArray(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

fun JsonObject.strings(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray().also { add(name, it) }

object Routes {
    fun register(s: BackendServer) {
        // identity login: the user of the box id (or a new one) gets a fresh token
        s.route("user/identity-login") { call ->
            val boxId = call.str("boxId")
            val user = s.objects("users").firstOrNull { boxId.isNotEmpty() && it.s("boxId") == boxId }
                ?: s.nextId("u").let { id ->
                    obj("id" to id, "nickname" to "用户$id", "boxId" to boxId, "vip" to false, "risk" to false, "noAdTime" to 0,
                        "privateZoneVip" to false, "privateZoneLayer" to "HIGH_VALUE", "umInit" to true,
                        "channelId" to call.str("channel").ifEmpty { "official" }, "subChannelId" to "", "sourceType" to "organic",
                        "assets" to JsonArray(), "dress" to JsonObject(), "drawn" to JsonArray()).also { s.list("users").add(it) }
                }
            user.addProperty("adId", call.str("adId"))
            obj("token" to s.newToken(user.s("id")), "userId" to user.s("id"), "umInit" to (user.get("umInit")?.asBoolean ?: false),
                "channelId" to user.s("channelId"), "subChannelId" to user.s("subChannelId"))
        }
        // token validation: false for an unknown token (the app logs in again)
        s.route("user/login-valid") { call ->
            val user = s.userByToken(call.token)
            obj("valid" to (user != null), "isInitUmid" to (user?.get("umInit")?.asBoolean ?: false))
        }
        // user info: the stored user of the token, with its VIP, private-zone VIP, risk and no-ad-time flags
        s.route("user/info") { s.userInfo(it.user) }
        s.route("user/update") { call ->
            val user = call.user
            if (call.str("nickname").isNotEmpty()) user.addProperty("nickname", call.str("nickname"))
            if (call.str("gender").isNotEmpty()) user.addProperty("gender", call.str("gender"))
            user
        }
        s.route("user/product-source") { call ->
            val u = call.user
            obj("sourceType" to u.s("sourceType"), "currentType" to u.s("sourceType"), "sourceChannelId" to u.s("channelId"),
                "sourceSubChannelId" to u.s("subChannelId"), "productCommission" to "0")
        }
        s.route("user/private-zone-layer") { call ->
            val u = call.user
            val layer = u.s("privateZoneLayer")
            obj("layer" to layer, "layerDesc" to mapOf("RISK" to "风险用户", "LOW_VALUE" to "低价值用户").getOrDefault(layer, "高价值用户"),
                "entranceEnabled" to (layer != "RISK"), "privateZoneVip" to (u.get("privateZoneVip")?.asBoolean ?: false))
        }
        s.route("teenager/list") { s.list("teenager") }

        s.route("system/all-config") { s.db.get("config") }
        s.route("system/error-logs") { call ->
            s.list("errorLogs").add(obj("userId" to s.userByToken(call.token)?.s("id"), "errorLogs" to call.str("errorLogs"),
                "versionCode" to call.str("versionCode"), "logLevel" to call.str("logLevel")))
            true
        }
        // an app session record, opened and closed
        s.route("system/open-app") { call ->
            val id = s.nextId("rec")
            s.list("sessions").add(obj("id" to id, "userId" to call.user.s("id"), "openTime" to System.currentTimeMillis()))
            id
        }
        s.route("system/close-app") { call ->
            val uid = call.user.s("id")
            val rec = s.objects("sessions").firstOrNull { it.s("id") == call.str("recordsId") && it.s("userId") == uid }
                ?: throw ApiError(404, "会话记录不存在")
            rec.addProperty("closeTime", System.currentTimeMillis())
            rec.s("id")
        }
        // version check: an update when the app's version is older and the user has not closed this one
        s.route("system/version-update") { call ->
            val v = s.db.getAsJsonObject("version").deepCopy()
            val closed = call.user.strings("closedUpdates").any { it.asString == v.s("tksyVersionUpdateSubChannelId") }
            v.addProperty("update", call.int("versionCode", 0) < v.get("versionCode").asInt && (!closed || v.get("isForceUpdate").asBoolean))
            v
        }
        s.route("system/version-update/close") { call ->
            call.user.strings("closedUpdates").add(call.str("subChannelId"))
            true
        }
        s.route("behavior/add") { call ->
            s.list("behaviors").add(call.body.deepCopy().apply { addProperty("userId", s.userByToken(call.token)?.s("id")) })
            true
        }
    }
}
