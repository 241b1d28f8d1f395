// Part of the backend stand-in (for the app's backend server): novel, picture and member (VIP equity,
// asset and member comic) endpoints, each working on the server's state.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object ContentRoutes {
    fun novel(n: JsonObject) = obj("id" to n.s("id"), "name" to n.s("name"), "className" to n.s("className"),
        "content" to n.s("content"), "picH" to n.s("picH"))

    fun register(s: BackendServer) {
        // private-zone VIP order: recorded unpaid (billing is not rebuilt); only a test may set a user paid
        s.route("private-zone/pay") { call ->
            val order = obj("orderId" to s.nextId("o"), "userId" to call.user.s("id"), "product" to "privateZone", "paid" to false)
            s.list("orders").add(order)
            order
        }
        // one comic with its chapters; it becomes the latest in the user's read history
        s.route("comic/details") { call ->
            val c = s.objects("comics").firstOrNull { it.s("id") == call.str("id") } ?: throw ApiError(404, "漫画不存在")
            call.user.strings("comicHistory").apply { remove(JsonPrimitive(c.s("id"))); add(c.s("id")) }
            obj("comicInfo" to obj("id" to c.s("id"), "name" to c.s("title"), "img" to c.s("img"), "member" to c.get("member").asBoolean),
                "chapters" to c.get("chapters"))
        }
        // novel home: the recommended novels, then one list per category
        s.route("book/home") {
            val novels = s.objects("novels")
            val home = obj("recommend" to jsonArray(novels.filter { it.get("recommend").asBoolean }.map(::novel)))
            for (c in listOf("chunai", "xiaoyuan", "dushi", "lingyi", "chuanyue", "wuxia"))
                home.add(c, jsonArray(novels.filter { it.s("category") == c }.map(::novel)))
            home
        }
        // picture sets: a page of those whose title contains the search text
        s.route("youliao/coimg/home") { call ->
            val hits = s.objects("pictures").filter { it.s("title").contains(call.str("title")) }
            val pageNo = call.int("pageNo", 1)
            val pageSize = call.int("pageSize", 20)
            obj("list" to jsonArray(page(hits, pageNo, pageSize).map {
                obj("mid" to it.s("mid"), "title" to it.s("title"), "img" to it.s("img"), "count" to it.getAsJsonArray("images").size())
            }), "total" to hits.size, "pageNo" to pageNo, "pageSize" to pageSize)
        }
        s.route("youliao/coimg/images") { call ->
            val p = s.objects("pictures").firstOrNull { it.s("mid") == call.str("mid") } ?: throw ApiError(404, "图集不存在")
            obj("mid" to p.s("mid"), "title" to p.s("title"), "images" to p.get("images"))
        }

        // member-only comics, filtered by class and serial state, sorted ("hot" or newest) and paged
        s.route("member/comic/list") { call ->
            val hits = s.objects("comics").filter {
                it.get("member").asBoolean && call.str("classId").let { c -> c.isEmpty() || it.s("classId") == c } &&
                    call.str("serialize").let { c -> c.isEmpty() || it.s("serialize") == c }
            }.sortedByDescending { (if (call.str("sort") == "hot") it.get("hot") else it.get("updateTime")).asInt }
            jsonArray(page(hits, call.int("pageNo", 1), call.int("pageSize", 20)).map {
                obj("id" to it.s("id"), "title" to it.s("title"), "img" to it.s("img"), "classId" to it.s("classId"), "serialize" to it.s("serialize"))
            })
        }
        // drawStatus 1: the user can still draw it; 0: drawn
        s.route("member/equities/list") { call ->
            val drawn = call.user.strings("drawn").map { it.asString }
            jsonArray(page(s.objects("equities"), call.int("pageNo", 1), call.int("pageSize", 20)).map {
                obj("id" to it.s("id"), "equityName" to it.s("equityName"), "equityType" to it.s("equityType"), "drawStatus" to if (it.s("id") in drawn) 0 else 1)
            })
        }
        // drawing an equity needs VIP and gives its asset once
        s.route("member/equities/draw") { call ->
            val user = call.user
            val e = s.objects("equities").firstOrNull { it.s("id") == call.str("equityId") } ?: throw ApiError(404, "权益不存在")
            if (user.get("vip")?.asBoolean != true) throw ApiError(403, "开通会员后才能领取")
            if (user.strings("drawn").any { it.asString == e.s("id") }) throw ApiError(409, "已领取")
            user.strings("drawn").add(e.s("id"))
            user.strings("assets").add(e.s("assetId"))
            true
        }
        s.route("member/asset/list") { call ->
            val user = mine(call)
            val owned = user.strings("assets").map { it.asString }
            val worn = user.getAsJsonObject("dress")?.get(call.str("equityType"))?.asString
            jsonArray(s.objects("assets").filter { it.s("equityType") == call.str("equityType") }.map {
                obj("userAssetId" to it.s("id"), "assetName" to it.s("assetName"), "img" to it.s("img"),
                    "unlock" to if (it.s("id") in owned) 1 else 0, "useDress" to if (it.s("id") == worn) 1 else 0)
            })
        }
        // wearing ("1") an owned asset, or taking off ("0") what is worn of the type; one worn per equity type
        s.route("member/asset/use") { call ->
            val user = mine(call)
            val id = call.str("userAssetId")
            val wear = call.str("useDress") == "1"
            if (wear && user.strings("assets").none { it.asString == id }) throw ApiError(403, "您还未拥有该装扮哦~")
            val dress = user.getAsJsonObject("dress") ?: JsonObject().also { user.add("dress", it) }
            if (wear) dress.addProperty(call.str("equityType"), id) else dress.remove(call.str("equityType"))
            true
        }
    }

    /** The token's user, who must be the userId the request names. */
    private fun mine(call: Call): JsonObject = call.user.also { if (it.s("id") != call.str("userId")) throw ApiError(403, "无权操作") }
}
