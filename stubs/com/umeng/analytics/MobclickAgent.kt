// Stand-in for Umeng's analytics entry (com.umeng.analytics.MobclickAgent); see stubs/com/umeng/commonsdk/UMConfigure.kt
// for why Umeng's own classes cannot run here. Nothing is recorded, so there is nothing to flush on exit.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    fun onKillProcess(context: Context) {}
}
