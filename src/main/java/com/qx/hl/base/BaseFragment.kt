/*
 * Base for screens with one shared loading dialog: subclasses give the layout, view setup, refresh
 * and cleanup, and the lifecycle calls them in order. On teardown the dialog is hidden before
 * releaseResources, and both run before the platform's onDestroyView, so no dialog outlives its
 * screen; reload just forwards to refreshData.
 */
package com.qx.hl.base

import android.app.Activity
import android.app.Fragment
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates getLayoutId(), runs initViews() once the view exists, and shows the loading dialog.
 */
abstract class BaseFragment : Fragment() {
    private var loading: ProgressDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun refreshData()

    abstract fun releaseResources()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
    }

    override fun onDestroyView() {
        hideLoading()
        releaseResources()
        super.onDestroyView()
    }

    fun reload() {
        refreshData()
    }

    fun showLoading(message: String) {
        // Dismissing first keeps at most one dialog; otherwise the old one would stay up with no
        // reference left to dismiss it.
        hideLoading()
        loading = ProgressDialog.show(activity, null, message)
    }

    fun hideLoading() {
        loading?.dismiss()
        loading = null
    }

    fun requireView(): View = view ?: throw IllegalStateException("$this has no view")

    fun requireActivity(): Activity = activity ?: throw IllegalStateException("$this is not attached")
}
