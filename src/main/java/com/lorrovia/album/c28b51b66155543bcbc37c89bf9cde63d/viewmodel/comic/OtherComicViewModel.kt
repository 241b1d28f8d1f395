package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic

/** The 国漫 grid: the class page's comic requests, with the type fixed by the page. */
class OtherComicViewModel : ComicClassViewModel()
