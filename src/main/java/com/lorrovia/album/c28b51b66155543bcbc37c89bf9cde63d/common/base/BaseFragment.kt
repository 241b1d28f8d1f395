/*
 * Base fragment that inflates its binding and fetches its view model in onCreateView, runs
 * initObserver, initData and initClick in onViewCreated, and turns resume, pause and hide or show
 * into one visibility callback.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

abstract class BaseFragment<VB : ViewBinding, VM : BaseViewModel> : Fragment() {

    private var mBinding: VB? = null
    /**
     * Throws before onCreateView or if getViewBinding returned null.
     */
    val binding: VB get() = mBinding!!
    lateinit var viewModel: VM
    lateinit var mContext: Context

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB?
    abstract fun getViewModelClass(): Class<VM>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = getViewBinding(inflater, container)
        // Scoped to the fragment itself, so sibling fragments get separate instances.
        viewModel = ViewModelProvider(this)[getViewModelClass()]
        return mBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObserver()
        initData()
        initClick()
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment stays silent on resume and pause; onHiddenChanged reports it instead,
        // but only while resumed, so hiding a resumed tab gives false and showing it again gives
        // true.
        if (!isHidden) onFragmentVisibilityChanged(true)
    }

    override fun onPause() {
        super.onPause()
        if (!isHidden) onFragmentVisibilityChanged(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) onFragmentVisibilityChanged(!hidden)
    }

    open fun initObserver() {}
    open fun initData() {}
    open fun initClick() {}

    /** Called when the fragment becomes visible to the user or stops being so. */
    open fun onFragmentVisibilityChanged(isVisible: Boolean) {}
}
