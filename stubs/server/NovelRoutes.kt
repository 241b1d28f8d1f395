// Part of the backend stand-in (for the app's backend server): the novel endpoints beside the home page
// (that one is in ContentRoutes.kt): search by name, the user's bookshelf (read history) and favourites,
// "guess you like", a novel's details and chapter text, and the novels of a class, each working on the
// server's state.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object NovelRoutes {
    private fun BackendServer.novel(id: String) = objects("novels").firstOrNull { it.s("id") == id }

    /** A page of [novels], as {list}. */
    private fun pageOf(call: Call, novels: List<JsonObject>) =
        obj("list" to jsonArray(page(novels, call.int("pageNo", 1), call.int("pageSize", 10)).map(ContentRoutes::novel)))

    /** The user's novels of list [name] ("bookshelf" or "favorites"), the latest first. */
    private fun BackendServer.mine(call: Call, name: String) = call.user.strings(name).mapNotNull { novel(it.asString) }

    /** Puts [id] first in the user's list [name]. */
    private fun JsonObject.putFirst(name: String, id: String) =
        add(name, jsonArray(listOf(JsonPrimitive(id)) + strings(name).filter { it.asString != id }))

    fun register(s: BackendServer) {
        s.route("book/search") { call ->
            jsonArray(s.objects("novels").filter { it.s("name").contains(call.str("bookName")) }.map(ContentRoutes::novel))
        }
        s.route("book/bookshelf/list") { call -> pageOf(call, s.mine(call, "bookshelf")) }
        s.route("book/favorite/list") { call -> pageOf(call, s.mine(call, "favorites")) }
        s.route("book/favorite/add") { call ->
            val book = s.novel(call.str("id")) ?: throw ApiError(404, "小说不存在")
            call.user.putFirst("favorites", book.s("id"))
            true
        }
        // bookIdList: the ids as the app writes a list, e.g. "[n1, n2]"
        s.route("book/favorite/delete") { call ->
            val ids = call.str("bookIdList").trim('[', ']').split(",").map { it.trim() }.filter { it.isNotEmpty() }
            if (ids.isEmpty()) throw ApiError(400, "请选择要删除的收藏")
            val user = call.user
            user.add("favorites", jsonArray(user.strings("favorites").filter { it.asString !in ids }))
            true
        }
        // guess you like: novels not in the favourites, those of the favourites' classes first
        s.route("book/lovely") { call ->
            val favorites = s.mine(call, "favorites")
            val classes = favorites.map { it.s("category") }.toSet()
            jsonArray(s.objects("novels").filter { it !in favorites }.sortedByDescending { it.s("category") in classes }
                .take(6).map(ContentRoutes::novel))
        }
        s.route("book/details") { call ->
            val book = s.novel(call.str("id")) ?: throw ApiError(404, "小说不存在")
            ContentRoutes.novel(book).apply {
                add("bookChapter", jsonArray(book.getAsJsonArray("chapters").map { obj("id" to it.asJsonObject.s("id"), "title" to it.asJsonObject.s("title")) }))
            }
        }
        // a chapter's text (chapterId empty: the first chapter) and the next one's id; the book goes first on the user's bookshelf
        s.route("book/chapter") { call ->
            val book = s.novel(call.str("bookId")) ?: throw ApiError(404, "小说不存在")
            val chapters = book.getAsJsonArray("chapters").map { it.asJsonObject }
            val i = if (call.str("chapterId").isEmpty()) 0 else chapters.indexOfFirst { it.s("id") == call.str("chapterId") }
            val chapter = chapters.getOrNull(i) ?: throw ApiError(404, "章节不存在")
            call.user.putFirst("bookshelf", book.s("id"))
            obj("id" to chapter.s("id"), "title" to chapter.s("title"), "content" to chapter.s("text"),
                "nextId" to chapters.getOrNull(i + 1)?.s("id").orEmpty())
        }
        s.route("book/class/list") { call -> pageOf(call, s.objects("novels").filter { it.s("className") == call.str("className") }) }
    }
}
