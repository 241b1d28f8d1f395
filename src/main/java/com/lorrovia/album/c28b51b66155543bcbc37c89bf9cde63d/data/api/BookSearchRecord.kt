/*
 * Data class wrapping one book name string, with value equality.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

data class BookSearchRecord(val bookName: String)
