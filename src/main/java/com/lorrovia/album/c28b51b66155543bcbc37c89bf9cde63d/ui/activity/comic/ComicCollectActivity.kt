package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.bookshelf.BookFragment

/** The comic bookshelf page (收藏 and 历史), opened from the mine page: it holds [BookFragment]. */
class ComicCollectActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(android.R.id.content, BookFragment()).commit()
    }
}
