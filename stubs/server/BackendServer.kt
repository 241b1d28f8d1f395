// Stand-in for the app's backend server, which cannot be had here. A small HTTP server on loopback,
// started in-process by the tests and by the start command, keeping its state in memory (seeded from
// seed.json beside this file). Each endpoint computes its answer from the request and that state.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** A failed call: the envelope carries [code] and the message. */
class ApiError(val code: Int, message: String) : Exception(message)

/** One request: its JSON body (empty when there is none) and the user its token names. */
class Call(val path: String, val body: JsonObject, val token: String?, private val server: BackendServer) {
    fun str(name: String): String = body.get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
    fun int(name: String, default: Int): Int = body.get(name)?.takeIf { !it.isJsonNull }?.asString?.toIntOrNull() ?: default

    /** The signed-in user; an unknown or expired token fails with 401. */
    val user: JsonObject
        get() = server.userByToken(token) ?: throw ApiError(401, "登录已过期，请重新登录")
}

class BackendServer private constructor(val port: Int) {
    private val gson = Gson()
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)

    /** The whole state, as JSON: lists of users, comics, novels, … and what the app has reported. */
    lateinit var db: JsonObject
        private set
    /** token -> user id */
    val tokens = mutableMapOf<String, String>()
    /** Every request path served, in order (for looking at what the app called). */
    val calls = CopyOnWriteArrayList<String>()

    private val routes = mutableMapOf<String, (Call) -> Any?>()

    init {
        reset()
        Routes.register(this)
        ContentRoutes.register(this)
        ComicRoutes.register(this)
        ComicListRoutes.register(this)
        NovelRoutes.register(this)
        ChatRoutes.register(this)
        AdRoutes.register(this)
        MineRoutes.register(this)
        ComicDetailsRoutes.register(this)
        VideoRoutes.register(this)
        OrderRoutes.register(this)
        http.createContext("/") { ex -> serve(ex) }
        http.start()
    }

    fun route(path: String, handler: (Call) -> Any?) {
        routes[path] = handler
    }

    /** Back to the seed state. */
    fun reset() {
        db = JsonParser.parseString(javaClass.classLoader!!.getResource("seed.json")!!.readText()).asJsonObject
        // a seed user's "vipDaysLeft" becomes its membership expiry (epoch ms), counted from now
        list("users").map { it.asJsonObject }.forEach { u ->
            u.remove("vipDaysLeft")?.let { u.addProperty("comicModuleExpiry", (System.currentTimeMillis() + it.asLong * 86_400_000L).toString()) }
        }
        tokens.clear()
        calls.clear()
    }

    fun list(name: String): JsonArray = db.getAsJsonArray(name) ?: JsonArray().also { db.add(name, it) }

    fun userByToken(token: String?): JsonObject? {
        val id = tokens[token ?: return null] ?: return null
        return list("users").map { it.asJsonObject }.firstOrNull { it.get("id").asString == id }
    }

    fun newToken(userId: String): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = userId }

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        calls += path
        val (status, bytes, type) = try {
            if (path.startsWith("img/")) {
                Triple(200, Placeholder.png(path), "image/png")
            } else if (path.startsWith("pay/")) {
                Triple(200, synchronized(this) { OrderRoutes.cashier(this, path.removePrefix("pay/")) }.toByteArray(), "text/html")
            } else {
                val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
                val handler = routes[path] ?: throw ApiError(404, "no such endpoint: $path")
                val data = synchronized(this) { handler(Call(path, body, ex.requestHeaders.getFirst("token"), this)) }
                Triple(200, envelope(200, "success", data), "application/json")
            }
        } catch (e: ApiError) {
            Triple(200, envelope(e.code, e.message, null), "application/json")
        } catch (e: Exception) {
            Triple(500, envelope(500, e.toString(), null), "application/json")
        }
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun envelope(code: Int, msg: String?, data: Any?): ByteArray {
        val o = JsonObject()
        o.addProperty("code", code)
        o.addProperty("msg", msg)
        o.add("data", if (data == null) JsonNull.INSTANCE else absolute((data as? JsonElement)?.deepCopy() ?: gson.toJsonTree(data)))
        return o.toString().toByteArray()
    }

    /** The seed's image paths ("img/...") made absolute on this server. */
    private fun absolute(e: JsonElement): JsonElement = when {
        e.isJsonObject -> e.also { o -> o.asJsonObject.entrySet().forEach { it.setValue(absolute(it.value)) } }
        e.isJsonArray -> e.also { a -> a.asJsonArray.forEachIndexed { i, x -> a.asJsonArray.set(i, absolute(x)) } }
        e.isJsonPrimitive && e.asJsonPrimitive.isString && e.asString.startsWith("img/") -> JsonPrimitive("http://127.0.0.1:$port/${e.asString}")
        else -> e
    }

    companion object {
        @Volatile
        private var running: BackendServer? = null

        /** Starts the server on [port] once per process, or gives back the running one reset to the seed. */
        @Synchronized
        fun start(port: Int): BackendServer = (running ?: BackendServer(port).also { running = it }).also { it.reset() }
    }
}
