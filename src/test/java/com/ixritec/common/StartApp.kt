/*
 * Starts LaunchActivity under Robolectric and waits until the account layout is shown and the
 * login button is enabled. It then prints the window title, every visible non-blank text and the
 * message of each dialog that was shown.
 */
package com.ixritec.common

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixritec.common.gui.activities.LaunchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Not a test: the README's start command runs it to start the app as its host would, against the
 * backend that api.host names, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    /**
     * Walks the view tree depth first. isShown also checks ancestors, so a hidden container drops
     * every text beneath it, while views that are neither TextView nor ViewGroup add nothing.
     */
    private fun View.texts(): List<String> = when {
        !isShown -> emptyList()
        this is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.accountLl)?.isShown == true }
        // This is a second wait because the layout can show before the button is enabled.
        waitUntil { activity.findViewById<View>(R.id.startLoginBtn).isEnabled }
        println("== ${activity.title} ==")
        activity.window.decorView.texts().forEach { println(it) }
        ShadowAlertDialog.getShownDialogs().forEach { println("dialog: ${shadowOf(it as android.app.AlertDialog).message}") }
    }
}
