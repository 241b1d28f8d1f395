package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.SystemRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentMineBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.mine.MineFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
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

/** The main screen (its start-up dialogs closed) on its mine tab, once the tab shows the user. */
fun mineTab(): Pair<MainActivity, FragmentMineBinding> {
    SpUtil.putBoolean(App.instance, "KEY_COUPON_SHOW", true)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    ShadowDialog.getShownDialogs().forEach { it.dismiss() }
    main.tabOf(R.id.navigation_mine)!!.select()
    val mine = (main.fragments.getValue(R.id.navigation_mine) as MineFragment).binding
    waitUntil("user shown") { mine.userid.text.isNotEmpty() }
    return main to mine
}

/** The range notices [adapter] gives from now on: "inserted 10+2", "changed 2+10". */
fun notices(adapter: RecyclerView.Adapter<*>): List<String> = mutableListOf<String>().also { seen ->
    adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { seen += "inserted $positionStart+$itemCount" }
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { seen += "changed $positionStart+$itemCount" }
    })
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
