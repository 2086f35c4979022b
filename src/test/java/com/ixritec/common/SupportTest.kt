/*
 * Checks the support screen's send button. With no app answering mailto, it starts a plain-text
 * chooser carrying the address, the subject and a body with the server label, the message and the
 * logged events. Once a mail app is registered, it starts ACTION_SENDTO with a mailto link
 * instead.
 */
package com.ixritec.common

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.ixritec.common.gui.activities.SupportActivity
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.preferences.Preferences
import com.ixritec.common.util.preferences.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    /**
     * The activity is built before writeMessage runs. The session, server label and log written
     * there therefore have to be read when the button is clicked for the assertions to hold.
     */
    private val activity = Robolectric.buildActivity(SupportActivity::class.java).setup().get()

    @Before
    fun writeMessage() {
        Preferences.activeSessionId.putString("s1")
        UserPreferences.psLabel.putString("Top-up")
        // Logs an event that the body must list after "LOGS: ".
        reportEventMetric("Chest opened")
        activity.findViewById<EditText>(R.id.supportMessageEt).setText("No code & no diamonds")
    }

    private fun send(): Intent {
        activity.findViewById<View>(R.id.supportSendBtn).performClick()
        // Returns the intent the click started, taken from Robolectric's record of started
        // activities.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun withoutAMailAppTheMessageGoesToAPlainTextChooser() {
        val chooser = send()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", mail.type)
        assertEquals("support@rewards.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("user id - s1"))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, body.contains("Current server: Top-up") && body.contains("MESSAGE: No code & no diamonds"))
        assertTrue(body, body.contains("LOGS: ") && body.contains("Chest opened"))
    }

    @Test
    fun aMailAppGetsTheMailtoLink() {
        val mailApp = ComponentName("mail", "Mail")
        // Registering a component with a SENDTO filter for the mailto scheme lets the package
        // manager resolve the mail intent. That switches the screen to the direct link.
        shadowOf(activity.packageManager).addActivityIfNotPresent(mailApp)
        shadowOf(activity.packageManager).addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("mailto")
        })
        val intent = send()
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        // The data string is percent-encoded, so it is decoded before the subject and message are
        // matched.
        val link = Uri.decode(intent.dataString)
        assertTrue(link, link.startsWith("mailto:support@rewards.example?subject=") && link.contains("MESSAGE: No code & no diamonds"))
    }
}
