/*
 * Robolectric tests of the account screen against TestBackend. They cover the saved profile's
 * balance, minimum and pay system, the checks on the game name before a sign-up, saving a pay
 * system that needs no name, and the tip that opens a dialog or a web page. Every save is a POST
 * to /ff/signup, so the tests count those requests and wait for the save button to be enabled
 * again before asserting.
 */
package com.ixritec.common

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.ixritec.common.config.BString
import com.ixritec.common.gui.activities.LaunchActivity
import com.ixritec.common.gui.activities.WebviewActivity
import com.ixritec.common.util.preferences.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val backend = TestBackend()
    private lateinit var activity: LaunchActivity

    /**
     * T comes from the call site, as in view<Spinner>.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun lastDialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    private fun signUps() = backend.requested("POST /ff/signup")

    @Before
    fun openAccountScreen() {
        // The count is taken before the app starts, so a second call, as in the tip test, waits
        // for its own sign-up rather than an earlier one.
        val sent = signUps().size
        activity = backend.startApp()
        // Selecting the stored pay system sends it once
        waitUntil { signUps().size > sent && activity.findViewById<View>(R.id.startLoginBtn).isEnabled }
    }

    @Test
    fun showsBalanceRemainingProgressAndTexts() {
        // A shown balance of 12.5 against a minimum of 20 leaves 20 − 12.5 = 7.5; the bar holds
        // whole units, so its progress is 12 of 20.
        assertEquals("12.5", text(R.id.userBalance))
        assertEquals("Left to the minimum: 7.5", text(R.id.minSum))
        assertEquals(20, view<ProgressBar>(R.id.progressBar).max)
        assertEquals(12, view<ProgressBar>(R.id.progressBar).progress)
        assertEquals("From 20 diamonds", text(R.id.withdrawInfoTv))
        assertEquals("Top-up", view<Spinner>(R.id.paysystemSpinner).selectedItem.toString())
        // single() fails if anything beyond the one automatic sign-up was sent.
        assertEquals("1", signUps().single().requestUrl.queryParameter("paysystem"))
    }

    @Test
    fun blankRequiredNameGivesTheErrorDialog() {
        // A single space counts as blank.
        view<EditText>(R.id.userNameEt).setText(" ")
        view<View>(R.id.startLoginBtn).performClick()
        assertEquals(BString.accountUsernameNotValid(), lastDialogMessage())
    }

    @Test
    fun unchangedNameToastsAndAChangedOneIsSentAfterAsking() {
        // An unchanged name only toasts and sends no sign-up; otherwise the count awaited below
        // would pass 2.
        view<View>(R.id.startLoginBtn).performClick()
        assertEquals(BString.accountUsernameNotChanged(), ShadowToast.getTextOfLatestToast())

        view<EditText>(R.id.userNameEt).setText("Player2")
        view<View>(R.id.startLoginBtn).performClick()
        // The changed name is sent only once the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { signUps().size == 2 && view<View>(R.id.startLoginBtn).isEnabled }
        assertEquals("Player2", signUps().last().requestUrl.queryParameter("gname"))
    }

    @Test
    fun paySystemWithoutNameIsSentAtOnceAndSaveToasts() {
        // The next sign-up answers with pay system 2, and that is what ends up stored in psId.
        backend.answer("POST /ff/signup", TestBackend.profile(psId = 2))
        view<Spinner>(R.id.paysystemSpinner).setSelection(2)
        waitUntil { signUps().size == 2 && view<View>(R.id.startLoginBtn).isEnabled }
        assertEquals("2", signUps().last().requestUrl.queryParameter("paysystem"))
        assertEquals(2L, UserPreferences.psId.getLong())

        // With this pay system the save goes through without the name dialog and ends with a
        // toast.
        view<View>(R.id.startLoginBtn).performClick()
        waitUntil { signUps().size == 3 && view<View>(R.id.startLoginBtn).isEnabled }
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tipOpensTheTutorialDialogOrTheLink() {
        view<View>(R.id.instructionTv).performClick()
        // With pay system 1 the tip shows as a dialog.
        assertEquals(true, ShadowAlertDialog.getLatestAlertDialog().isShowing)

        backend.answer("GET /ff/account", TestBackend.profile(psId = 2))
        backend.answer("POST /ff/signup", TestBackend.profile(psId = 2))
        // Reopening with pay system 2 in both answers makes the tip open a link instead.
        openAccountScreen()
        activity.findViewById<View>(R.id.instructionTv).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, intent.component!!.className)
        assertEquals("https://shop.example/help", intent.getStringExtra(WebviewActivity.WEBVIEW_EXTRA_URL))
    }
}
