package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The reader's barrage (bullet comment) layer. It holds the settings the bullet dialog changes: the opacity
 * (0..1, applied to the view at once) and the dot indices of text size (0..4, 特小..特大), lines (0..6, 2..8
 * lines) and speed (0..4, 0.5X..2.0X).
 */
class BarrageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val barrageAlpha: Float
        get() = alpha
    var textSizePosition = 2
        private set
    var linePosition = 3
        private set
    var speedPosition = 2
        private set

    fun setBarrageAlpha(alpha: Float) {
        this.alpha = alpha
    }

    fun setTextSize(index: Int) {
        textSizePosition = index
    }

    fun setLineCount(index: Int) {
        linePosition = index
    }

    fun setSpeed(index: Int) {
        speedPosition = index
    }
}
