// Stand-in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure). Umeng is on Maven Central
// (com.umeng.umsdk:common 9.5.6, an aar), but its classes cannot load on the JVM that runs Robolectric: they are
// class version 51 without stack-map frames (built for Android only), so the first call fails with
// "VerifyError: Expecting a stackmap frame". Running them would take switching off the JVM's bytecode verifier.
// This stand-in starts only after the user's consent and an app key, and gives a UMID derived from ANDROID_ID
// and the app key (the real one comes from Umeng's servers).
package com.umeng.commonsdk

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    private var policyGranted = false
    @Volatile
    private var umid: String? = null

    fun submitPolicyGrantResult(context: Context, granted: Boolean) {
        policyGranted = granted
    }

    /** Starts only when the privacy policy was granted and [appKey] is set. */
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String?) {
        if (!policyGranted || appKey.isEmpty()) return
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val digest = MessageDigest.getInstance("MD5").digest("$appKey:$androidId".toByteArray())
        umid = digest.joinToString("") { "%02x".format(it) }
    }

    /** The device's UMID, or null before init. */
    fun getUMIDString(context: Context): String? = umid
}
