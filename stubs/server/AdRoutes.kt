// Part of the backend stand-in: the ad endpoints, each working on the server's state.
package backend

import com.google.gson.JsonObject

object AdRoutes {
    private val behaviorFields = listOf(
        "groupId", "triggerPoint", "behaviorType", "packageName", "lookAdNum", "isPreAd",
        "adUniqueId", "adType", "placementId", "requestId", "ecpm"
    )

    fun register(s: BackendServer) {
        // One ad event: kept in "adBehaviors" with the user of the token (empty before login).
        s.route("ad/behavior/add") { call ->
            if (call.str("groupId").isEmpty() || call.str("behaviorType").isEmpty()) throw ApiError(400, "缺少广告行为参数")
            val event = JsonObject()
            behaviorFields.forEach { name -> call.body.get(name)?.let { event.add(name, it) } }
            event.addProperty("userId", s.userByToken(call.token)?.get("id")?.asString.orEmpty())
            event.addProperty("time", System.currentTimeMillis())
            s.list("adBehaviors").add(event)
            true
        }
    }
}
