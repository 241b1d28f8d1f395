// Stand-in for the OAID library (com.github.gzuliyujiang.oaid.DeviceID); the library is not on Maven Central.
// OAID comes from a phone maker's identity service; this host has none, so every query ends in onOAIDGetError,
// as on an unsupported phone.
package com.github.gzuliyujiang.oaid

import android.content.Context

object DeviceID {
    @JvmStatic
    fun getOAID(context: Context, getter: IGetter) {
        getter.onOAIDGetError(UnsupportedOperationException("no OAID provider on this device"))
    }
}
