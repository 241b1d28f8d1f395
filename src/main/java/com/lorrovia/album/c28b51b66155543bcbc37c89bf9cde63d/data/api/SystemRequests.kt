/*
 * Request bodies for SystemApiService and for the album calls of YouliaoApiService.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

data class ErrorLogRequest(val errorLogs: String, val versionCode: String, val logLevel: String)

data class CloseAppRequest(val recordsId: String)

data class IdentityLoginRequest(val boxId: String, val adId: String, val channel: String)

data class UpdateUserInfoRequest(val nickname: String, val gender: String)

/**
 * versionCode is an Int here but a String in ErrorLogRequest.
 */
data class VersionUpdateRequest(val versionCode: Int)

data class CloseVersionUpdateRequest(val subChannelId: String)

data class PictureListRequest(val pageNo: Int, val pageSize: Int, val title: String)

data class PictureImagesRequest(val mid: String)
