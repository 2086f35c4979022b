/*
 * Robolectric tests of the events screen, a list of payouts from GET /ff/events shown as cards.
 * events() builds five entries in a fixed order: a READY payout with no id, two gift-code payouts
 * with ids 3 and 2 whose code states are passed in, a NOT_READY payout blocked by the withdrawal
 * limit, and a FAILED one. The tests act on cards by position. They send the receive, take and
 * activate calls and check that each success reloads the list, then cover the help dialogs,
 * refresh, copy and redeem.
 */
package com.ixritec.common

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixritec.common.gui.activities.LaunchActivity
import com.ixritec.common.gui.activities.SupportActivity
import com.ixritec.common.gui.activities.WebviewActivity
import com.ixritec.common.util.PUBGJSScripts
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

// Tall enough for all five cards
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val backend = TestBackend()
    private lateinit var activity: LaunchActivity

    /**
     * Raw JSON with the gift code objects spliced in unquoted, so hidden, taken and activated must
     * each be a JSON object.
     */
    private fun events(hiddenState: String, takenState: String) = """{"events":[
        {"state":"READY","paymentInCurrency":20,"paySystem":{"id":1,"title":"Top-up"},"account":"Player1"},
        {"id":3,"state":"COMPLETED","paymentInCurrency":50,"paySystem":{"id":2,"title":"Gift code"},"giftCode":$hiddenState},
        {"id":2,"state":"COMPLETED","paymentInCurrency":50,"paySystem":{"id":2,"title":"Gift code"},"giftCode":$takenState},
        {"id":1,"state":"NOT_READY","notReadyReason":"WITHDRAWAL_LIMIT_EXCEPTION","paySystem":{"id":1,"title":"Top-up"}},
        {"id":0,"state":"FAILED","paySystem":{"id":1,"title":"Top-up"}}]}"""

    private val hidden = """{"state":"HIDDEN"}"""
    private val taken = """{"state":"TAKEN","code":"ABC123"}"""
    private val activated = """{"state":"ACTIVATED","code":"ABC123"}"""

    /**
     * A holder exists only for a card that has been laid out; the !! fails the test at once for a
     * missing one.
     */
    private fun card(position: Int) =
        activity.findViewById<RecyclerView>(R.id.events_rv).findViewHolderForAdapterPosition(position)!!.itemView

    private fun tap(position: Int, id: Int) = card(position).findViewById<View>(id).performClick()

    private fun cardText(position: Int, id: Int) = card(position).findViewById<TextView>(id).text.toString()

    private fun pressOk() =
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun eventLoads() = backend.requested("GET /ff/events").size

    @Before
    fun openEventsScreen() {
        backend.answer("GET /ff/events", events(hidden, taken))
        activity = backend.startApp()
        activity.findViewById<View>(R.id.eventsBtn).performClick()
        // A holder at position 4, the last card, means all five cards are laid out.
        waitUntil { activity.findViewById<RecyclerView>(R.id.events_rv)?.findViewHolderForAdapterPosition(4) != null }
    }

    @Test
    fun receiveGetCodeAndConfirmReachTheBackendAndTheListShowsTheNewState() {
        // Card text is the amount, then the pay system title, then a state line.
        assertEquals("20 dia. · Top-up\nYour payout is ready", cardText(0, R.id.event_text_tv))
        backend.answer("POST /withdrawals/v2", "{}")
        tap(0, R.id.receive_code_btn)
        // The confirmation names the amount, the pay system and the event's account.
        assertEquals("Receive 20 dia. by Top-up to Player1?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        pressOk()
        waitUntil { eventLoads() == 2 }
        // The request body carries the event's pay system id and account, and the list reload
        // counts as the second events load.
        assertEquals("""{"paySystemId":1,"account":"Player1"}""", backend.requested("POST /withdrawals/v2").single().body.readUtf8())

        backend.answer("POST /withdrawals/v2/3/take", "{}")
        // Reloads after the take now show that code as taken.
        backend.answer("GET /ff/events", events(taken, taken))
        tap(1, R.id.get_code_btn)
        // The take path uses the event's id, 3, not its position, 1.
        waitUntil { eventLoads() == 3 && cardText(1, R.id.code_string_tv) == "ABC123" }
        assertEquals(1, backend.requested("POST /withdrawals/v2/3/take").size)

        backend.answer("POST /withdrawals/v2/2/activate", "{}")
        backend.answer("GET /ff/events", events(taken, activated))
        // Card 2 is the payout with id 2, whose code is already taken; activating it asks for
        // confirmation first.
        tap(2, R.id.confirmCodeButton)
        pressOk()
        waitUntil { eventLoads() == 4 && cardText(2, R.id.event_text_tv).endsWith("Code activated") }
        assertEquals(1, backend.requested("POST /withdrawals/v2/2/activate").size)
    }

    @Test
    fun helpExplainsTheBlockedOrFailedPayoutAndRefreshReloads() {
        // WITHDRAWAL_LIMIT_EXCEPTION maps to its own help text.
        tap(3, R.id.withdraw_help_iv)
        assertEquals(activity.getString(R.string.withdrawal_limit_exception),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        tap(4, R.id.withdraw_help_iv)
        // A FAILED payout gets the general payout error text.
        assertEquals(activity.getString(R.string.other_payout_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The support screen starts only after the main looper runs the pending work.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SupportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // A second tap while the refresh runs is ignored; the new code shows once it has finished
        backend.answer("GET /ff/events", events(taken, taken))
        tap(0, R.id.refresh_ibtn)
        tap(0, R.id.refresh_ibtn)
        waitUntil { cardText(1, R.id.code_string_tv) == "ABC123" }
        // Two taps gave one load, because the second tap came while the first refresh was still
        // running.
        assertEquals(2, eventLoads())
        tap(0, R.id.refresh_ibtn)
        // Once the refresh has finished, the button works again.
        waitUntil { eventLoads() == 3 }
    }

    @Test
    fun copyAndRedeemUseTheCode() {
        // Card 2 holds the TAKEN code ABC123, which copy puts on the clipboard.
        tap(2, R.id.copy_code_btn)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("ABC123", clipboard.primaryClip!!.getItemAt(0).text)

        tap(2, R.id.redeem_code_btn)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BuildConfig.WITHDRAWAL_URL, intent.getStringExtra(WebviewActivity.WEBVIEW_EXTRA_URL))
        // A real WebviewActivity is built from the started intent so that its web view can be
        // checked.
        val webView = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
            .window.decorView.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) as WebView }
        assertEquals(BuildConfig.WITHDRAWAL_URL, shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.onPageFinished(webView, BuildConfig.WITHDRAWAL_URL)
        // When the page finishes loading, the code-entry script for ABC123 runs in the page.
        assertEquals(PUBGJSScripts.getJsCodeScript("ABC123"), shadowOf(webView).lastEvaluatedJavascript)
    }
}
