package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d

import android.os.Looper
import backend.BackendServer
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.net.URI
import java.time.Duration

/** The backend stand-in on the port of the app's own setting (R.string.api_base_url), reset to its seed. */
fun startBackend(): BackendServer =
    BackendServer.start(URI(App.instance.getString(R.string.api_base_url)).port)

/** Signs in the user of [boxId] (a new one for an unknown box) as the app does, loads the configuration and
 *  starts the ad SDK; gives back the user's id. */
fun signIn(boxId: String): String {
    val login = runBlocking { SystemRepository().identityLogin(boxId, "ad") }
    App.token = login.token
    App.setUser(runBlocking { SystemRepository().userInfo() })
    runBlocking { SystemRepository().loadAllConfiguration() }
    App.instance.initADSDK {}
    return login.userId
}

/** Lets the main looper run (coroutines, Retrofit results, Glide) until [condition] holds. */
fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}
