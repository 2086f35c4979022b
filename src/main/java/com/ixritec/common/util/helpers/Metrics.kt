/*
 * Each report becomes one line of the log file: the event name, then the error or the response's
 * HTTP code.
 */
package com.ixritec.common.util.helpers

import com.ixritec.common.util.LogInFileTree
import retrofit2.Response

/**
 * Analytics: each event goes to the app's log file.
 */
fun reportEventMetric(name: String) = LogInFileTree.log(name)

fun reportEventErrorMetric(name: String, error: Throwable) = LogInFileTree.log("$name: $error")

/**
 * A null response logs "HTTP null".
 */
fun reportRequestErrorMetric(name: String, response: Response<*>?) = LogInFileTree.log("$name: HTTP ${response?.code()}")
