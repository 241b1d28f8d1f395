/*
 * Every field has a default, so an instance can be built with no arguments. numberOfAds and
 * statusType are var; all other fields are fixed once built.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

/** The advertisement block of the configuration: the "watch ads" page and prompt. */
data class AdData(
    var numberOfAds: Int? = null,
    var statusType: String? = null,
    val openScreenImage: String = "",
    val imageJson: List<String>? = null,
    val progressImageJson: List<String>? = null,
    val imageAdCountJson: List<String>? = null,
    val titleOfAds: String? = null,
    val isMinor: String? = null,
    val buttonCooldown: Long? = null,
    val floatingTrafficDownloadUrl: String? = null,
    val floatingTrafficIcon: String? = null,
    val adultPromptText: String? = null,
    val apkDownloadUrl: String? = null,
    val buttonSettings: List<ButtonSetting>? = null
)

/**
 * enabled is an Int flag that defaults to 0, alongside two optional button texts.
 */
data class ButtonSetting(val button1Text: String? = null, val button2Text: String? = null, val enabled: Int = 0)
