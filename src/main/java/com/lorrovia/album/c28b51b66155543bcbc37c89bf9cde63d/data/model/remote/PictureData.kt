package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

data class PictureItem(val mid: String = "", val title: String? = null, val img: String? = null, val count: Int = 0)

/** One page of the picture ("youliao") list. */
data class VideoPictureListData(val list: List<PictureItem>? = null, val total: Int = 0, val pageNo: Int = 0, val pageSize: Int = 0)

/** The images of one picture set. */
data class PictureDetailsListData(val mid: String = "", val title: String? = null, val images: List<String>? = null)
