/*
 * Paging request body giving a page number and a page size.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

data class BookPageRequest(val pageNo: Int, val pageSize: Int)
