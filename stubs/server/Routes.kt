// Part of the backend stand-in: the endpoints, each working on the server's state.
package backend

import com.google.gson.JsonObject

object Routes {
    fun register(s: BackendServer) {
        // user info: the stored user of the token, with its VIP, private-zone VIP, risk and no-ad-time flags
        s.route("user/info") { it.user }
    }
}
