/*
 * Builds and shows the app's alert dialogs. alert collects settings on a GldAlertBuilder without
 * showing it, so callers end with show(). The helpers on top handle a missing connection and
 * server errors, taking the error text from the response body when it parses.
 */
package com.ixritec.common.gui.util.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import androidx.fragment.app.Fragment
import com.ixritec.common.R
import com.ixritec.common.util.getFromHtml
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.parseErrorBodyAsResponseOrNull
import retrofit2.Response

/**
 * Collects a dialog's title, message (HTML allowed) and buttons; show() builds and shows it.
 */
class GldAlertBuilder(context: Context) {
    /**
     * 0 means no title.
     */
    var titleResource = 0
    var message: String? = null
    private val builder = AlertDialog.Builder(context)

    fun okButton(handler: (DialogInterface) -> Unit) {
        builder.setPositiveButton(android.R.string.ok) { dialog, _ -> handler(dialog) }
    }

    fun cancelButton(handler: (DialogInterface) -> Unit) {
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> handler(dialog) }
    }

    fun negativeButton(textRes: Int, handler: (DialogInterface) -> Unit) {
        // Uses the same negative slot as cancelButton, so whichever is set last is shown.
        builder.setNegativeButton(textRes) { dialog, _ -> handler(dialog) }
    }

    fun show(): AlertDialog {
        if (titleResource != 0) builder.setTitle(titleResource)
        // The message is parsed as HTML only here, when the dialog is built.
        return builder.setMessage(message?.getFromHtml()).show()
    }
}

fun Context.alert(init: GldAlertBuilder.() -> Unit) = GldAlertBuilder(this).apply(init)

fun Fragment.alert(init: GldAlertBuilder.() -> Unit) = requireContext().alert(init)

fun showAttentionEventDialog(context: Context, text: String) = context.alert {
    titleResource = R.string.main_event_warn_title
    message = text
    okButton {}
}.show()

/**
 * Null when connected; else the dialog that offers to retry.
 */
fun Fragment.checkedShowNoConnectionDialog(retry: () -> Unit): AlertDialog? {
    val connectivity = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // No active network at all counts as disconnected.
    if (connectivity.activeNetworkInfo?.isConnected == true) return null
    return alert {
        message = R.string.no_connection.asString()
        // Tapping retry also closes this dialog, so a new check can show a fresh one.
        negativeButton(R.string.retry) { retry() }
    }.show()
}

fun Fragment.showResponseErrorDialog(response: Response<*>?) = requireContext().showResponseErrorDialog(response)

/**
 * The cast picks the private Context version; without it the call would resolve to this function
 * itself.
 */
fun Activity.showResponseErrorDialog(response: Response<*>?) = (this as Context).showResponseErrorDialog(response)

/**
 * The server's error text when the error body has one, else a general one.
 */
private fun Context.showResponseErrorDialog(response: Response<*>?) = showAnyErrorDialog(
    response?.errorBody()?.string()?.parseErrorBodyAsResponseOrNull()?.exception?.message
        ?: R.string.response_error.asString()
)

fun Fragment.showAnyErrorDialog(text: String) = requireContext().showAnyErrorDialog(text)

private fun Context.showAnyErrorDialog(text: String) = alert {
    titleResource = R.string.error_title
    message = text
    okButton {}
}.show()
