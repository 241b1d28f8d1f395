/*
 * Maps ad lifecycle events to string type codes and descriptions; fromType looks a code up and
 * returns null when no entry matches.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad

/**
 * 广告行为
 * 1-请求
 * 2-展示
 * 3-跳过
 * 4-关闭
 * 5-点击
 */
enum class AdBehavior(val type: String, val desc: String) {
    AD_REQUEST("1", "广告请求"),
    AD_SHOW("2", "广告展示"),
    AD_SKIP("3", "广告跳过"),
    AD_CLOSE("4", "广告关闭"),
    AD_CLICK("5", "广告点击");

    companion object {
        fun fromType(type: String): AdBehavior? {
            return entries.find { it.type == type }
        }
    }
}
