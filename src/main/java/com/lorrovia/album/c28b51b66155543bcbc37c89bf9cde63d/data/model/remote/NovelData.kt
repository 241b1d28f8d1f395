package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote

data class NovelData(
    val id: String = "",
    val name: String? = null,
    val className: String? = null,
    val content: String? = null,
    val picH: String? = null
) {
    /** Ticked on the favourites page while it is in edit mode. */
    var select: Boolean = false
}

/** One section of the novel home: a class's name, its badge letter and its books. */
class NovelHomeListData {
    var name: String? = null
    var bg: String? = null
    var classification: List<NovelData>? = null
}

/** A page of novels (bookshelf, favourites, a class). */
data class NovelPageData(val list: MutableList<NovelData> = mutableListOf())

/** A novel with its chapters in reading order. */
data class NovelDetailsData(
    val id: String = "",
    val name: String? = null,
    val className: String? = null,
    val content: String? = null,
    val picH: String? = null,
    val bookChapter: MutableList<NovelChapterData> = mutableListOf()
)

/** A chapter; [content] (its text) and [nextId] (the following chapter, empty after the last) come when it is read. */
data class NovelChapterData(val id: String = "", val title: String? = null, val content: String? = null, val nextId: String? = null)
