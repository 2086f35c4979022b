/*
 * Appends timestamped lines to a file in the app's private files directory and reads that file
 * back whole.
 */
package com.ixritec.common.util

import com.ixritec.common.gui.IxriTecApplication
import java.io.File
import java.util.Date

/**
 * The app's log file: the metrics write to it and the support mail attaches it.
 */
object LogInFileTree {
    private val file get() = File(IxriTecApplication.context.filesDir, "logs.txt")

    fun log(message: String) = file.appendText("${Date()} $message\n")

    /**
     * Empty when nothing has been logged yet.
     */
    fun getLogsText() = if (file.exists()) file.readText() else ""
}
