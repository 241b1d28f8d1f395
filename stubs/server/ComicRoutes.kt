// Part of the backend stand-in (for the app's backend server): the comic home (banners and the comics of a
// label, paged), the filtered comic page, and the comic search with its hot words, each working on the
// server's state.
package backend

import com.google.gson.JsonObject

object ComicRoutes {
    private fun comic(c: JsonObject) = obj("id" to c.s("id"), "name" to c.s("title"), "img" to c.s("img"), "author" to c.s("author"))

    fun page(call: Call, hits: List<JsonObject>) =
        obj("list" to jsonArray(page(hits, call.int("pageNo", 1), call.int("pageSize", 20)).map(::comic)), "total" to hits.size)

    fun register(s: BackendServer) {
        // a label's banners, as stored (the app orders them)
        s.route("comic/home/banner") { call -> jsonArray(s.objects("comicBanners").filter { it.s("label") == call.str("label") }) }
        s.route("comic/home/page") { call -> page(call, s.objects("comics").filter { it.s("label") == call.str("label") }) }
        // by type ("全部": any), serial state ("全部": any; "连载" is stored "1", "完结" "2") and class (0: any); sorted
        // "hot", "new" (the latest added first) or by update time
        s.route("comic/page") { call ->
            val serialize = mapOf("连载" to "1", "完结" to "2")
            val hits = s.objects("comics").filter { c ->
                listOf("types", "serialize").all { call.str(it).let { v -> serialize[v] ?: v } in listOf("", "全部", c.s(it)) } &&
                    call.int("classId", 0).let { it == 0 || c.s("classId") == it.toString() }
            }
            page(call, when (call.str("sort")) {
                "hot" -> hits.sortedByDescending { it.get("hot").asInt }
                "new" -> hits.reversed()
                else -> hits.sortedByDescending { it.get("updateTime").asInt }
            })
        }
        // comics whose name or author holds the keyword; each search counts towards the hot words
        s.route("comic/search") { call ->
            val keyword = call.str("keyword")
            if (keyword.isBlank()) throw ApiError(400, "请输入搜索内容")
            val hot = s.objects("comicSearches").firstOrNull { it.s("searchKeyword") == keyword }
                ?: obj("searchKeyword" to keyword, "searchCount" to 0).also { s.list("comicSearches").add(it) }
            hot.addProperty("searchCount", hot.get("searchCount").asInt + 1)
            jsonArray(s.objects("comics").filter { keyword in it.s("title") || keyword in it.s("author") }.map(::comic))
        }
        s.route("comic/search/hot") { s.list("comicSearches") }
    }
}
