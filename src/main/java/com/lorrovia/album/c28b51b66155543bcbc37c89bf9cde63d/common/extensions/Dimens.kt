/*
 * dp to pixels at system density, rounded: 16 dp at 2.75 gives 44.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.extensions

import android.content.res.Resources

fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
