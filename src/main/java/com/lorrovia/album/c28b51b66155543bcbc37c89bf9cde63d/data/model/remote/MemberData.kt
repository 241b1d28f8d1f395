package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

/** A member-only comic. */
data class MemberComicListData(val id: String = "", val title: String? = null, val img: String? = null, val classId: String? = null, val serialize: String? = null)

/** A VIP equity; [drawStatus] 1 while the user can draw it, 0 once drawn. */
data class EquitiesListData(val id: String = "", val equityName: String? = null, val equityType: String? = null, val drawStatus: Int = 0)

/** A decoration asset (2 medal, 3 avatar frame, 4 wall); [unlock] 1 when owned, [useDress] 1 when worn. */
data class AssetListData(
    val userAssetId: String = "",
    val assetName: String? = null,
    val img: String? = null,
    val unlock: Int? = null,
    var useDress: Int = 0
)
