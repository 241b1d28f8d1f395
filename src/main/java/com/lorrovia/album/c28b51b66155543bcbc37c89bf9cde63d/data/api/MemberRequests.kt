/*
 * Request bodies for MemberApiService.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

data class MemberComicListRequest(val pageNo: Int, val pageSize: Int, val classId: String, val serialize: String, val sort: String)

data class MemberListRequest(val pageNo: Int, val pageSize: Int)

data class AssetListRequest(val userId: String, val equityType: String)

data class DrawEquitiesRequest(val equityId: String)

/**
 * useDress is a String here, though AssetListData holds it as an Int.
 */
data class UseToAssetRequest(val userId: String, val useDress: String, val userAssetId: String, val equityType: String)
