// Part of the backend stand-in (for the app's backend server): the mine pages' endpoints (binding and
// unbinding the user's phone with a code the server issues) and the user info they show (coins and the
// worn decorations' images), each working on the server's state.
package backend

import com.google.gson.JsonObject
import kotlin.random.Random

object MineRoutes {
    private val phoneNumber = Regex("1\\d{10}")

    fun register(s: BackendServer) {
        // "true" when an account other than the caller's holds the number
        s.route("user/phone/check") { call ->
            val uid = call.user.s("id")
            s.objects("users").any { it.s("id") != uid && it.s("phone") == call.str("phone") }.toString()
        }
        // a fresh six-digit code for the number (kept in the state's "phoneCodes"), valid until it is used
        s.route("user/phone/code") { call ->
            call.user // signed in
            val phone = call.str("phone")
            if (!phoneNumber.matches(phone)) throw ApiError(500, "请填入正确的手机号")
            val codes = s.db.getAsJsonObject("phoneCodes") ?: JsonObject().also { s.db.add("phoneCodes", it) }
            codes.addProperty(phone, "%06d".format(Random.nextInt(1_000_000)))
            "true"
        }
        // the number moves to the caller from any account that held it
        s.route("user/phone/bind") { call ->
            val user = call.user
            val phone = useCode(s, call)
            s.objects("users").filter { it.s("phone") == phone }.forEach { it.addProperty("phone", "") }
            user.addProperty("phone", phone)
            "true"
        }
        s.route("user/phone/unbind") { call ->
            val user = call.user
            if (call.str("phone").isEmpty() || call.str("phone") != user.s("phone")) throw ApiError(500, "该手机号未绑定当前账号")
            useCode(s, call)
            user.addProperty("phone", "")
            "true"
        }
    }

    /** The request's phone, once its code matches the one issued for it (the code is then used up). */
    private fun useCode(s: BackendServer, call: Call): String {
        val phone = call.str("phone")
        val codes = s.db.getAsJsonObject("phoneCodes")
        if (call.str("code").isEmpty() || codes?.get(phone)?.asString != call.str("code")) throw ApiError(500, "验证码错误")
        codes.remove(phone)
        return phone
    }
}

/** The user as user info shows it: its coins, its shown id and the images of what it wears (3 avatar frame, 2 nameplate, 4 wall). */
fun BackendServer.userInfo(user: JsonObject): JsonObject = user.deepCopy().apply {
    val dress = user.getAsJsonObject("dress")
    fun worn(type: String) = dress?.get(type)?.asString?.let { id -> objects("assets").firstOrNull { it.s("id") == id }?.s("img") }
    addProperty("headImgAssetImg", worn("3"))
    addProperty("nameplateAssetImg", worn("2"))
    addProperty("backgroundAssetImg2", worn("4"))
    addProperty("balance", user.get("balance")?.asInt ?: 0)
    addProperty("showUserId", user.s("id"))
}
