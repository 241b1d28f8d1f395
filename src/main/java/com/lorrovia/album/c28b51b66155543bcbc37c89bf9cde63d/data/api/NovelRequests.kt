package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

data class BookIdRequest(val id: String)

/** An empty [chapterId] asks for the book's first chapter. */
data class BookChapterRequest(val bookId: String, val chapterId: String)

data class BookClassRequest(val className: String, val pageNo: Int, val pageSize: Int)
