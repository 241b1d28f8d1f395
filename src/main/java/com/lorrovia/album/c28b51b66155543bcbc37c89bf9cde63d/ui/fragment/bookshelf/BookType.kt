/*
 * Picks which list a BookListFragment page shows: collection or history.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.bookshelf

enum class BookType {
    Collect,
    History
}
