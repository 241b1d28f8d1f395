/*
 * Opens a chat screen for one scene, with the scene id, role id and role name taken from the
 * launching intent. In onCreate it asks the view model to enter the scene. When the enter result
 * arrives, the title bar shows the role name, the scene name and the plot progress. initClick
 * applies the window insets, makes the back button close the screen, and opens an inspiration
 * dialog from the light icon.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.ai

import android.os.Bundle
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivitySceneChatBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.SceneInspirationDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ai.SceneChatViewModel

class SceneChatActivity:BaseActivity<ActivitySceneChatBinding, SceneChatViewModel>() {
    companion object{
        private const val TAG = "ShowTimeActivity"
        //sceneId
        const val EXTRA_SCENE_ID = "sceneId"
        //roleId
        const val EXTRA_ROLE_ID = "roleId"
        //roleName
        const val EXTRA_ROLE_NAME = "roleName"
    }
    //sceneId
    val sceneId:String by lazy {
        // Read from the intent on first access; a missing extra becomes "0", and that value is
        // still sent on as the scene id.
        intent.getStringExtra(EXTRA_SCENE_ID) ?: "0"
    }
    //roleId
    val roleId:String by lazy {
        intent.getStringExtra(EXTRA_ROLE_ID) ?: "0"
    }
    val roleName:String by lazy {
        // A missing name leaves the character-name label blank.
        intent.getStringExtra(EXTRA_ROLE_NAME) ?: ""
    }

    override fun getViewBinding(): ActivitySceneChatBinding {
        return ActivitySceneChatBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<SceneChatViewModel> {
        return SceneChatViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses sceneId, so the extra is read here; the answer arrives through sceneEnterResult,
        // which initObserver watches.
        viewModel.sceneEnter(sceneId)
    }

    override fun initObserver() {
        super.initObserver()
        // 监听进入场景结果
        viewModel.sceneEnterResult.observe(this) { data ->
            LogUtil.d(TAG, "sceneEnterResult: $data")
            binding.tvCharacterName.text = roleName
            binding.tvSceneTitle.text = data.sceneName
            // For example, currentRound 3 and totalRounds 10 show "剧情进度：3/10".
            binding.tvSceneProgress.text ="剧情进度：${data.currentRound}/${data.totalRounds}"
        }
    }

    override fun initClick() {
        super.initClick()
        setupWindowInsetsForTopBar()
        setupWindowInsetsForTopBar(binding.llBody)
        binding.btnBack.setOnClickListener {
            finish()
        }
        binding.ivLight.setOnClickListener {
            // A new dialog is built on every tap.
            SceneInspirationDialog(this).show()
        }
    }

}
