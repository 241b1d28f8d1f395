/*
 * Forwards barrage settings from the bullet dialog's callbacks straight to the activity's barrage
 * view, so each change applies as soon as it is reported.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.BulletDialog

class BarrageTipListener(private val activity: ComicDetailsActivity) :
    BulletDialog.TipListener {

    /**
     * Divides by 100f, so a value of 80 becomes an alpha of 0.8f on the view.
     */
    override fun transparency(alpha: Int) {
        activity.binding.barrageView.setBarrageAlpha(alpha / 100f)
    }

    override fun textSize(size: Int) {
        activity.binding.barrageView.setTextSize(size)
    }

    override fun lineNum(lineNum: Int) {
        activity.binding.barrageView.setLineCount(lineNum)
    }

    override fun speed(speed: Int) {
        activity.binding.barrageView.setSpeed(speed)
    }

    override fun close() {

    }
}
