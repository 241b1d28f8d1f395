// Part of the backend stand-in (for the app's backend server): short-video endpoints (the feed's batches,
// the series list, history, search, collect, play-error reports), each working on the server's state.
// Episode URLs are paths on this server; no media is served: under Robolectric the framework's VideoView
// stands for playback.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object VideoRoutes {
    /** Episodes in one feed batch. */
    private const val BATCH = 3

    fun register(s: BackendServer) {
        fun series(v: JsonObject) = obj("id" to v.s("id"), "title" to v.s("title"), "img" to v.s("img"))
        fun episodes(v: JsonObject) = v.getAsJsonArray("episodes")?.map { it.asJsonObject }.orEmpty().map {
            obj("videoId" to v.s("id"), "chapterId" to it.s("id"), "title" to "${v.s("title")} ${it.s("title")}",
                "videoUrl" to "http://127.0.0.1:${s.port}/${it.s("url")}")
        }
        fun video(id: String) = s.objects("videos").firstOrNull { it.s("id") == id } ?: throw ApiError(404, "短剧不存在")
        fun paged(items: List<JsonObject>, call: Call) =
            obj("list" to jsonArray(page(items, call.int("pageNo", 1), call.int("pageSize", 18)).map(::series)), "total" to items.size)
        /** The series whose ids the user's list [key] holds, latest first. */
        fun usersSeries(call: Call, key: String) =
            call.user.strings(key).mapNotNull { id -> s.objects("videos").firstOrNull { it.s("id") == id.asString } }.reversed()

        // the feed: the user's next batch of all series' episodes, going round
        s.route("video/home") { call ->
            val all = s.objects("videos").flatMap(::episodes)
            val from = call.user.get("videoCursor")?.asInt ?: 0
            call.user.addProperty("videoCursor", from + BATCH)
            jsonArray(if (all.isEmpty()) emptyList() else (from until from + BATCH).map { all[it % all.size] })
        }
        // a video that failed to play, kept for the operators
        s.route("video/resource/anomaly") { call ->
            s.list("videoAnomalies").add(obj("userId" to call.user.s("id"), "videoId" to call.str("videoId"),
                "chapterId" to call.str("chapterId"), "type" to call.str("type")))
            true
        }
        s.route("video/list") { call -> paged(s.objects("videos"), call) }
        s.route("video/history") { call -> paged(usersSeries(call, "videoHistory"), call) }
        // one series with its episodes; opening it makes it the latest in the user's history
        s.route("video/details") { call ->
            val v = video(call.str("videoId"))
            val id = JsonPrimitive(v.s("id"))
            call.user.strings("videoHistory").apply { remove(id); add(id) }
            obj("id" to v.s("id"), "title" to v.s("title"), "img" to v.s("img"),
                "collected" to call.user.strings("videoCollect").contains(id), "episodes" to jsonArray(episodes(v)))
        }
        s.route("video/search") { call -> paged(s.objects("videos").filter { it.s("title").contains(call.str("name")) }, call) }
        // collect (true) or uncollect a series; answers whether it is collected now
        s.route("video/collect") { call ->
            val id = JsonPrimitive(video(call.str("videoId")).s("id"))
            val collect = call.body.get("collect")?.asBoolean == true
            call.user.strings("videoCollect").apply { remove(id); if (collect) add(id) }
            collect
        }
        s.route("video/collect/list") { call -> paged(usersSeries(call, "videoCollect"), call) }
    }
}
