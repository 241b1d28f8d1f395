/*
 * Shows a settings dialog for on-screen barrage text: opacity, number of lines, speed and text
 * size. initData reads the starting values from the given BarrageView, or uses fixed defaults when
 * it is null, and shows them on a seek bar, three dot selectors and their text labels. In the
 * handlers set up by initClick, each user change is saved to SpUtil under its own BARRAGE_* key
 * and then passed to the optional TipListener as an index or a percent. The back button dismisses
 * the dialog and reports close. binding and tipListener are the only state the handlers share.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic

import android.content.Context
import android.view.LayoutInflater
import android.widget.SeekBar
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogBulletBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.view.BarrageView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.view.BulletProgressView

/**
 * barrageView may be null; the defaults are then opacity 1.0, line index 3, speed index 2 and text
 * size index 2.
 */
class BulletDialog(context: Context, private var barrageView: BarrageView?) : BaseDialog<DialogBulletBinding>(context, R.style.UpdataDialog) {
    override fun getViewBinding(inflater: LayoutInflater): DialogBulletBinding {
        return DialogBulletBinding.inflate(inflater)
    }

    override fun initData() {
        super.initData()
        val bulletTransparency = if (barrageView != null) {//透明度
            barrageView!!.barrageAlpha
        } else {
            1.0f
        }
        // Opacity is stored as a fraction and shown as a whole percent, e.g. 0.85f becomes 85 and
        // "85%"; toInt drops any further fraction.
        val progress = (bulletTransparency * 100).toInt()
        binding.progressBar.progress = progress
        binding.progressText.text = "$progress%"

        binding.lineProgressView.itemNum = 7//行数
        // Seven dots stand for 2 to 8 lines, so the default index 3 means 5 lines.
        binding.lineProgressView.itemSelected =
            if (barrageView != null) barrageView!!.linePosition else 3
        // Each label is set from the selected index so it matches the dot shown.
        setLineNum(binding.lineProgressView.itemSelected)

        binding.speedProgressView.itemNum = 5//速度
        // The default index 2 is shown by setSpeed as "1.0X".
        binding.speedProgressView.itemSelected =
            if (barrageView != null) barrageView!!.speedPosition else 2
        setSpeed(binding.speedProgressView.itemSelected)

        binding.textSizeProgressView.itemNum = 5//字体大小
        // The default index 2 is the standard size.
        binding.textSizeProgressView.itemSelected =
            if (barrageView != null) barrageView!!.textSizePosition else 2
        setTextSize(binding.textSizeProgressView.itemSelected)
    }

    override fun initClick() {
        super.initClick()
        //透明度
        binding.progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // progress is a percent in 0..100; it is saved as a fraction (40 becomes 0.4f), but
            // the listener gets the integer percent.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                binding.progressText.text = "$progress%"
                SpUtil.putFloat(context, "BARRAGE_ALPHA", (progress / 100f))
                if (tipListener != null) {
                    tipListener?.transparency(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        //字体大小
        binding.textSizeProgressView.setOnDotClickListener(object :
            BulletProgressView.OnDotClickListener {
            // The dot index is saved, not a pixel size; the label is updated after the listener
            // has run.
            override fun onDotClick(index: Int) {
                SpUtil.putInt(context, "BARRAGE_TEXTSIZE", index)
                if (tipListener != null) {
                    tipListener?.textSize(index)
                }
                setTextSize(index)
            }
        })
        //弹幕行数
        binding.lineProgressView.setOnDotClickListener(object : BulletProgressView.OnDotClickListener {
            // The saved and reported value is the index, e.g. index 0 means 2 lines, so receivers
            // must map it themselves.
            override fun onDotClick(index: Int) {
                SpUtil.putInt(context, "BARRAGE_LINENUM", index)
                if (tipListener != null) {
                    tipListener?.lineNum(index)
                }
                setLineNum(index)

            }
        })
        //速度
        binding.speedProgressView.setOnDotClickListener(object : BulletProgressView.OnDotClickListener {
            // Indices 0..4 stand for 0.5X, 0.75X, 1.0X, 1.5X and 2.0X.
            override fun onDotClick(index: Int) {
                SpUtil.putInt(context, "BARRAGE_SPEED", index)
                if (tipListener != null) {
                    tipListener?.speed(index)
                }
                setSpeed(index)
            }
        })
        //关闭弹窗
        binding.back.setOnClickListener {
            // The dialog is dismissed first, then close is reported.
            dismiss()
            if (tipListener != null) {
                tipListener?.close()
            }
        }
    }

    /**
     * Any index outside 0..4 leaves the label as it was.
     */
    private fun setTextSize(index: Int) {
        when (index) {
            0 -> binding.textSizeText.text = "特小号"
            1 -> binding.textSizeText.text = "小号"
            2 -> binding.textSizeText.text = "标准"
            3 -> binding.textSizeText.text = "大号"
            4 -> binding.textSizeText.text = "特大号"
        }
    }

    /**
     * The label always shows index + 2 lines, for indices 0..6.
     */
    private fun setLineNum(index: Int) {
        when (index) {
            0 -> binding.lineText.text = "2行"
            1 -> binding.lineText.text = "3行"
            2 -> binding.lineText.text = "4行"
            3 -> binding.lineText.text = "5行"
            4 -> binding.lineText.text = "6行"
            5 -> binding.lineText.text = "7行"
            6 -> binding.lineText.text = "8行"
        }
    }

    /**
     * Maps a speed index to its multiplier label; other indices leave the label unchanged.
     */
    private fun setSpeed(index: Int) {
        when (index) {
            0 -> binding.speedText.text = "0.5X"
            1 -> binding.speedText.text = "0.75X"
            2 -> binding.speedText.text = "1.0X"
            3 -> binding.speedText.text = "1.5X"
            4 -> binding.speedText.text = "2.0X"
        }
    }


    /**
     * 点击事件接口
     */
    interface TipListener {

        fun transparency(alpha: Int)  //透明度

        fun textSize(size: Int)   //字体大小

        fun lineNum(lineNum: Int)   //弹幕行数

        fun speed(speed: Int)    //速度

        /**
         * This class calls close only from the back button, not on other ways of dismissing.
         */
        fun close()
    }

    /**
     * Stays null until setTipListener is called; while it is null, changes are still saved but not
     * reported.
     */
    private var tipListener: TipListener? = null

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }
}
