package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

/** A comic in a list: its cover [img], its wide image [imgW] (rankings) and [author]. */
data class ComicData(val id: String? = null, val name: String? = null, val img: String? = null, val author: String? = null, val imgW: String? = null)

/** A comic on the user's shelf (collected or read). */
typealias ComicBookshelfItem = ComicData

/** A class label of the comic class page; classId "0" is every class. */
data class ComicClassLabelData(val classId: String? = null, val className: String? = null)

/** One page of comics. */
data class ComicTotalListData(val list: List<ComicData> = emptyList(), val total: Int = 0)

/** A banner of the comic home page; the highest [sortWeight] comes first. */
data class BannerData(val id: String? = null, val img: String? = null, val sortWeight: Int? = null)

/** A hot search word and how often it was searched. */
data class SearchHotListData(val searchKeyword: String, val searchCount: Int)
