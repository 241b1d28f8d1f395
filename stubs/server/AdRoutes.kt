// Part of the backend stand-in: the ad endpoints, each working on the server's state.
package backend

object AdRoutes {
    fun register(s: BackendServer) {
    }
}
