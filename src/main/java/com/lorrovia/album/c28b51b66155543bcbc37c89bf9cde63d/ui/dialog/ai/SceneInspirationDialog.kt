/*
 * A bottom sheet that lists suggested replies for the activity's current scene. Opening it
 * registers an observer on the activity view model's sceneRepliesResult and then requests replies
 * for activity.sceneId; dismissing it removes that observer again. Each result rebuilds the list
 * from scratch, with one TextView per reply line.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai

import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.Observer
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.SceneRepliesData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogAiSceneInspirationBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.ai.SceneChatActivity

/** The scene's inspiration replies, asked for when it opens and listed while it shows. */
class SceneInspirationDialog(private val activity: SceneChatActivity) :
    BaseDialog<DialogAiSceneInspirationBinding>(activity, R.style.BottomDialog) {

    /**
     * Kept in a field so the same instance can be handed to removeObserver on dismiss.
     */
    private val repliesObserver = Observer<SceneRepliesData> { data ->
        binding.replies.removeAllViews()
        // A null replies list leaves the container empty.
        data.replies.orEmpty().forEach { line ->
            binding.replies.addView(TextView(context).apply {
                text = line
                setPadding(0, 12, 0, 12)
            })
        }
    }

    override fun getViewBinding(inflater: LayoutInflater) = DialogAiSceneInspirationBinding.inflate(inflater)

    override fun initData() {
        setupBottomWindow()
        // The activity is the lifecycle owner, and it outlives the dialog; without the
        // dismiss-time removal, observers of closed dialogs would keep running until the activity
        // is destroyed.
        activity.viewModel.sceneRepliesResult.observe(activity, repliesObserver)
        setOnDismissListener { activity.viewModel.sceneRepliesResult.removeObserver(repliesObserver) }
        // Requested after observing; LiveData also delivers any value it already holds as soon as
        // the observer starts.
        activity.viewModel.sceneReplies(activity.sceneId)
    }

    override fun initClick() {
        binding.close.setOnClickListener { dismiss() }
    }
}
