package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.waitUntil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.DeviceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/** Device ids as the splash screen waits for them before login. */
@RunWith(RobolectricTestRunner::class)
class DeviceIdsTest {

    @Test
    fun boxIdReachesTheLoginListenerWhileOaidFailsEmptyToItsListener() {
        DeviceIDManager.boxId = null
        val got = AtomicReference<String>() // Shumei answers on its own thread
        DeviceIDManager.getBoxIdAsync(object : DeviceIDManager.SmRiskListence {
            override fun getBoxId(boxId: String) = got.set(boxId)
        })
        val oaidError = AtomicReference<String>()
        DeviceIDManager.getOaidAsync(object : DeviceIDManager.OaidListener {
            override fun onSuccess(oaid: String) = oaidError.set("success $oaid")
            override fun onError(errorMsg: String) = oaidError.set(errorMsg)
        })
        DeviceIDManager.startCollectDeviceId()
        waitUntil("box id") { got.get() != null }
        assertEquals(DeviceIDManager.boxId, got.get())
        // this host has no OAID provider: the error path leaves it empty and tells the waiting listener
        assertTrue(DeviceIDManager.oaid.isNullOrEmpty())
        assertEquals("getOaid error: no OAID provider on this device", oaidError.get())
    }

    @Test
    fun umidArrivesOnceUmengStartsAndNoTimeoutFollows() {
        val heard = CopyOnWriteArrayList<String>() // the UMID poll answers on a timer thread
        DeviceIDManager.getUmidAsync(object : DeviceIDManager.UmidListener {
            override fun onSuccess(umid: String) { heard += "umid" }
            override fun onError(errorMsg: String) { heard += errorMsg }
        })
        DeviceIDManager.initUMConfigure()
        waitUntil("umid") { heard.isNotEmpty() }
        assertTrue(DeviceUtil.isValidIdentity(DeviceIDManager.umid))
        Thread.sleep(5_300) // past the 5 s poll cap
        assertEquals(listOf("umid"), heard)
    }
}
