// Part of the backend stand-in (for the app's backend server): the comic lists, each working on the server's
// state: the class labels, the rankings of a type by the stored counts of a period, and the user's collected
// ("comicCollect") and read ("comicHistory", kept by comic/details) comics, the latest first, paged and deletable.
package backend

object ComicListRoutes {
    private val rankTypes = mapOf("danman" to "耽美", "hanman" to "韩漫")
    private val shelves = mapOf("collect" to "comicCollect", "history" to "comicHistory")

    fun register(s: BackendServer) {
        s.route("comic/class") { s.list("comicClasses") }
        // sort: the period, "ri", "yue" or "zong"; a comic with no count has 0
        s.route("comic/ranking") { call ->
            val counts = s.db.getAsJsonObject("comicRankCounts")
            val hits = s.objects("comics").filter { it.s("types") == rankTypes[call.str("type")] }
                .sortedByDescending { counts.getAsJsonObject(it.s("id"))?.get(call.str("sort"))?.asInt ?: 0 }
            // the stand-in's one image of a comic is also its wide one
            ComicRoutes.page(call, hits).apply { getAsJsonArray("list").forEach { it.asJsonObject.run { addProperty("imgW", s("img")) } } }
        }
        s.route("comic/shelf") { call ->
            val ids = call.user.strings(shelves.getValue(call.str("type"))).map { it.asString }.reversed()
            ComicRoutes.page(call, ids.mapNotNull { id -> s.objects("comics").firstOrNull { it.s("id") == id } })
        }
        s.route("comic/shelf/delete") { call ->
            val ids = call.body.getAsJsonArray("ids")?.map { it.asString }.orEmpty()
            if (ids.isEmpty()) throw ApiError(400, "请选择要删除的漫画")
            val shelf = shelves.getValue(call.str("type"))
            call.user.add(shelf, jsonArray(call.user.strings(shelf).filter { it.asString !in ids }))
            true
        }
    }
}
