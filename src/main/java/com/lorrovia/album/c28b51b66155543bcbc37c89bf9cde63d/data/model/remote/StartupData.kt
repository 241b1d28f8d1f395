package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

/** Result of identity login: the new token and how to set the install up. */
data class LoginUser(
    val token: String = "",
    val userId: String = "",
    val umInit: Boolean = false,
    val channelId: String? = null,
    val subChannelId: String? = null
)

/** Result of token validation. */
data class LoginValidData(val valid: Boolean = false, val isInitUmid: Boolean = false)

/** Private-zone layer of the user ("RISK", "LOW_VALUE", "HIGH_VALUE"). */
data class PrivateZoneLayerData(
    val layer: String? = null,
    val layerDesc: String? = null,
    val entranceEnabled: Boolean = false,
    val privateZoneVip: Boolean = false
)

/** Version update check; [update] false when there is nothing to offer. */
data class SystemUpdataData(
    val update: Boolean = false,
    val versionCode: Int = 0,
    val versionName: String? = null,
    val content: String? = null,
    val apkPath: String? = null,
    val isForceUpdate: Boolean = false,
    val tksyVersionUpdateSubChannelId: String? = null
)

data class TeenagerItem(val id: String = "", val name: String? = null, val img: String? = null)

data class TeenagerMainData(val id: String = "", val name: String? = null, val list: List<TeenagerItem>? = null)
