/*
 * Base for the app's screens: one layout, a title, a list of flavor tweaks, and helpers that run
 * network requests tied to the view's life. trySendRequest checks the connection first. doAsync
 * runs a suspend block and turns a connection failure into an error dialog, and doAsyncAndThenUi
 * chains its result into a UI step.
 */
package com.ixritec.common.gui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ixritec.common.config.uifc.IUiFlavorConfigurable
import com.ixritec.common.gui.util.dialogs.checkedShowNoConnectionDialog
import com.ixritec.common.gui.util.dialogs.showResponseErrorDialog
import com.ixritec.common.util.helpers.reportEventErrorMetric
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * A screen: inflates its layout, takes its title, applies its flavor UI list, then initUI. Texts
 * that the server localizes go on the views that keyBindsMap binds to their keys.
 */
open class TranslatedBaseFragment(
    private val layoutRes: Int,
    private val titleText: String,
    private val keyBindsMap: Map<String, Int>
) : Fragment() {

    /**
     * Subclasses fill this before onViewCreated, for example in onCreate, or their tweaks are not
     * applied.
     */
    val uifcs = mutableListOf<IUiFlavorConfigurable>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutRes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().title = titleText
        uifcs.forEach { it.applyFlavorUiConfig(requireActivity(), view, savedInstanceState) }
        // Runs after the tweaks, so initUI sees the view as configured.
        initUI(view, savedInstanceState)
    }

    open fun initUI(view: View, savedInstanceState: Bundle?) {}

    fun setKeyTextsMap(localizations: Map<String, String>?) {
        localizations?.forEach { (key, text) ->
            keyBindsMap[key]?.let { requireView().findViewById<TextView>(it).text = text }
        }
    }

    /**
     * Without a connection, the dialog offers to try again; else the request runs.
     */
    fun trySendRequest(request: () -> Unit) {
        // The retry button calls this again, so the connection is checked anew each time.
        if (checkedShowNoConnectionDialog { trySendRequest(request) } == null) request()
    }

    /**
     * Runs the request while the view lives; a failed connection shows the error dialog.
     */
    fun doAsync(request: suspend () -> Unit) = viewLifecycleOwner.lifecycleScope.launch {
        try {
            request()
        } catch (e: IOException) {
            reportEventErrorMetric("Request Error", e)
            showResponseErrorDialog(null)
        }
    }

    /**
     * ui runs only when background returns; if background throws an IOException, the dialog shows
     * and ui is skipped.
     */
    fun <T> doAsyncAndThenUi(background: suspend () -> T, ui: (T) -> Unit) = doAsync { ui(background()) }
}
