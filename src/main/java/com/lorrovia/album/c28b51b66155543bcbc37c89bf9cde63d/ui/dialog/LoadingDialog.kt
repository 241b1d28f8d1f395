/*
 * Full-screen dialog whose only content is a single image loaded from R.drawable.loading.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil

class LoadingDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {
    private lateinit var img: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        img = findViewById(R.id.img)
        // The image is loaded through GlideUtil instead of setImageResource, once per onCreate,
        // after the view is found.
        GlideUtil.loadResource(context, R.drawable.loading, img)
    }
}
