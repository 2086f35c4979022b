/*
 * Builds a support e-mail and hands it to a mail app on the device. The subject carries the app
 * name, the user id and the device Android id. The body carries the build version, the current
 * server label, the caller's message and the in-file log text. sendEmailToSupport assembles these
 * parts, then asks createEmailIntent for a mailto: SENDTO intent, or for a plain-text SEND chooser
 * when nothing resolves mailto:. Any Throwable along the way is reported as an error metric and
 * shown as a short toast.
 */
package com.ixritec.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import com.ixritec.common.BuildConfig
import com.ixritec.common.R
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.reportEventErrorMetric
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.preferences.UserPreferences

object MailUtil {

    fun sendEmailToSupport(
        context: Context,
        userId: String,
        message: String?,
        email: String?,
        asAttachment: Boolean
    ) {
        try {
            // The annotation only silences the lint warning about hardware ids; if the lookup
            // returns null, the template prints the text null.
            @SuppressLint("HardwareIds")
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )

            // The subject resource is joined straight to "app name" with no separator, so any
            // spacing has to come from the resource text itself.
            val topic =
                "${R.string.support_email_subject.asString()}app name - ${appName()} user id - $userId, android id - $androidId"
            // Each section starts with both an HTML break and a newline, so sections stay apart
            // whether the client renders the body as HTML or as plain text; a null message prints
            // as MESSAGE: null.
            val server = "<br>\nCurrent server: ${UserPreferences.psLabel.getString()}"
            val messageString = "<br>\nMESSAGE: $message"
            val logs = "<br>\nLOGS: ${LogInFileTree.getLogsText()}"
            val text = "Build version:${BuildConfig.VERSION_NAME}$server$messageString$logs"
            val intent = createEmailIntent(
                context, email, topic, text,
                R.string.support_sending_mail_text.asString()
            )
            // If no activity handles the intent, startActivity throws ActivityNotFoundException,
            // which the catch below turns into the no-clients toast.
            context.startActivity(intent)
            reportEventMetric("send_support_email")
        } catch (t: Throwable) {
            reportEventErrorMetric("Send Support Email Error", t)
            Toast.makeText(
                context, R.string.no_email_clients.asString(),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun createEmailIntent(
        context: Context, toEmail: String?, subject: String, message: String?,
        chooserTitle: String
    ): Intent {
        // Each part is URI-encoded, so a space, & or ? inside the subject or body cannot split the
        // mailto query; "a&b" is sent as a%26b.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
            .setData(
                Uri.parse(
                    "mailto:" + Uri.encode(toEmail) + "?subject=" + Uri.encode(
                        subject
                    ) + "&body=" + Uri.encode(message)
                )
            )
        val emailActivities = context.packageManager.queryIntentActivities(emailIntent, 0)
        // No app handles mailto: links, fall back to a plain-text send chooser
        if (emailActivities.isEmpty()) {
            val selectorIntent = Intent(Intent.ACTION_SEND)
            selectorIntent.type = "text/plain"
            // EXTRA_EMAIL expects a String array, not a single address.
            selectorIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(toEmail))
            selectorIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            selectorIntent.putExtra(Intent.EXTRA_TEXT, message)
            return Intent.createChooser(selectorIntent, chooserTitle)
        }
        return emailIntent
    }
}
