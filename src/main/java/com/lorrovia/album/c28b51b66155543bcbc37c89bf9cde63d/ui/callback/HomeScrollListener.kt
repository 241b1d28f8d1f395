/*
 * Callback interface that hands a single Int position to whoever implements scroll.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.callback

interface HomeScrollListener {

    fun scroll(position: Int)
}
