// Stand-in for the Shumei device-risk SDK (com.ishumei.smantifraud.SmAntiFraud); no registry serves it.
// create() checks its options and answers the registered server-id callback with a device id derived from the
// device's ANDROID_ID (the real service gets it from its server).
package com.ishumei.smantifraud

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

object SmAntiFraud {
    private var callback: IServerSmidCallback? = null

    interface IServerSmidCallback {
        fun onSuccess(boxId: String)
        fun onError(errCode: Int)
    }

    class SmOption {
        internal var org: String? = null

        fun setOrganization(organization: String) { org = organization }
        // No server is reached and no device fields are collected, so these change nothing here.
        fun setAppId(appId: String) {}
        fun setPublicKey(publicKey: String) {}
        fun setNotCollect(notCollect: Set<String>) {}
    }

    fun registerServerIdCallback(callback: IServerSmidCallback) {
        this.callback = callback
    }

    /** False (and onError) without an organization; otherwise the callback gets the device's id. */
    fun create(context: Context, option: SmOption): Boolean {
        if (option.org.isNullOrEmpty()) {
            callback?.onError(ERROR_OPTION)
            return false
        }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val digest = MessageDigest.getInstance("SHA-256").digest("${option.org}:$androidId".toByteArray())
        callback?.onSuccess("BX" + digest.joinToString("") { "%02x".format(it) }.take(32))
        return true
    }

    private const val ERROR_OPTION = -1
}
