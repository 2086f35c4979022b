/*
 * Robolectric tests of the chest screen and its home-screen widget against TestBackend. They cover
 * the info shown on opening, an attempt through the ad with its prize and new balance, the
 * empty-prize and no-attempt states, the local balance check and the server's refusals. info()
 * builds the chest info JSON; sums are in hundredths except jackpotPaymentValue, so an expense of
 * 1000 reads as 10 dia.
 */
package com.ixritec.common

import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.TextView
import com.ixritec.common.config.BString
import com.ixritec.common.gui.activities.LaunchActivity
import com.ixritec.common.gui.widget.ChestWidgetProvider
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.preferences.UserPreferences
import com.unity3d.ads.UnityAds
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChestTest {
    private val backend = TestBackend()
    private lateinit var activity: LaunchActivity
    /**
     * A chest widget is registered for each test, so the provider's updates can be read back
     * through widgetText.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
    private val widgetId = widgets.createWidget(ChestWidgetProvider::class.java, R.layout.widget_chest)

    /**
     * canAttempt is the only true in this JSON, which the no-attempt test relies on when it
     * replaces "true".
     */
    private fun info(expense: Long, nextFree: Long = 0) = """{"canAttempt":true,"expense":$expense,"jackpotPayment":100000,
        "jackpotPaymentValue":1000,"jackpotWinRate":0.0123,"nextFreeLotteryAttempt":$nextFree}"""

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun widgetText() = widgets.getViewFor(widgetId).findViewById<TextView>(R.id.widgetTv).text.toString()

    private fun openChestScreen(expense: Long? = null) {
        // With no expense given, no info answer is set here, and any answer the test already set
        // is kept.
        expense?.let { backend.answer("GET /ff/chest/info", info(it)) }
        activity = backend.startApp()
        activity.findViewById<View>(R.id.chestBtn).performClick()
        // The screen is ready once its layout is shown; the null check covers the time before that
        // layout exists.
        waitUntil { activity.findViewById<View>(R.id.chest_cl)?.isShown == true }
    }

    private fun tapChest() = activity.findViewById<View>(R.id.chest_switcher).performClick()

    @Before
    fun noAd() {
        // Each test starts with no ad ready; the first test sets one only for its attempt.
        UnityAds.adReady = false
    }

    @Test
    fun showsTheInfoThenAnAttemptAfterTheAdShowsThePrizeAndTheNewBalance() {
        openChestScreen(expense = 0)
        // jackpotWinRate 0.0123 shows as 1.23%, and jackpotPaymentValue 1000 is already in whole
        // currency.
        assertEquals("1.23%", text(R.id.jackpot_chance_tv))
        assertEquals("1000 dia.", text(R.id.jackpot_sum_tv))
        assertEquals("Open the chest and win up to 1000 dia.", text(R.id.main_title_tv_text))
        assertEquals("12 dia.", text(R.id.balance_tv))
        // nextFreeLotteryAttempt 0 means a free chest is available now.
        assertEquals("A free chest is waiting!", widgetText())

        backend.answer("GET /ff/chest/attempt", """{"prizeData":{"name":"SMALL_PRIZE","payment":500},
            "lotteryInfoData":${info(1000, 3_600_000)},"userBalance":1750}""")
        UnityAds.adReady = true
        tapChest()
        waitUntil { text(R.id.prize_tv).isNotEmpty() }
        // 500 hundredths show as +5 and 1750 as 17, while the stored balance keeps the raw 1750.
        assertEquals("+5 dia.", text(R.id.prize_tv))
        assertEquals("17 dia.", text(R.id.balance_tv))
        assertEquals(1750L, UserPreferences.balance.getLong())
        // The test expects the ad to be used up by the attempt.
        assertEquals(false, UnityAds.adReady)
        // 3 600 000 ms is one hour, shown as 1:00:00.
        assertEquals("Next free chest in 1:00:00", widgetText())

        // Once the chest has opened, a new chest can be opened
        waitUntil { text(R.id.main_title_tv_text) == "Congratulations! You won 5 diamonds" }
        activity.findViewById<View>(R.id.open_new_chest_btn).performClick()
        // A new chest uses the refreshed info: its expense of 1000 shows as a price of 10.
        assertEquals("Open the chest and win up to 1000 dia.", text(R.id.main_title_tv_text))
        assertEquals("10 dia.", text(R.id.open_price_tv))
    }

    @Test
    fun aPrizeWithNoNameOrPaymentShowsTheSadChest() {
        openChestScreen(expense = 0)
        // An empty prizeData has neither a name nor a payment.
        backend.answer("GET /ff/chest/attempt", """{"prizeData":{},"lotteryInfoData":${info(1000)},"userBalance":1250}""")
        tapChest()
        waitUntil { text(R.id.main_title_tv_text) == R.string.dont_be_sad.asString() }
        assertEquals(true, activity.findViewById<View>(R.id.sad_iv).isShown)
    }

    @Test
    fun noAttemptLeftShowsTheCantOpenTodayState() {
        backend.answer("GET /ff/chest/info", info(1000).replace("true", "false"))
        openChestScreen()
        assertEquals(true, activity.findViewById<View>(R.id.cant_open_today_tv).isShown)
        assertEquals(false, activity.findViewById<View>(R.id.info_switcher).isShown)
    }

    @Test
    fun tooLittleBalanceToastsWithoutAnAttempt() {
        // An expense of 5000, which is 50 in whole units, is more than the balance, so the tap
        // toasts and no attempt request is sent.
        openChestScreen(expense = 5000)
        tapChest()
        assertEquals(BString.noBalanceForOpenString(), ShadowToast.getTextOfLatestToast())
        assertEquals(0, backend.requested("GET /ff/chest/attempt").size)
    }

    @Test
    fun serverRefusalsGiveTheToastOrTheDialog() {
        openChestScreen(expense = 0)
        // An HTTP 400 whose body names NOT_ENOUGH_MONEY gives the same toast as the local check.
        backend.answer("GET /ff/chest/attempt", """{"exception":{"type":"NOT_ENOUGH_MONEY"}}""", 400)
        tapChest()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(BString.noBalanceForOpenString(), ShadowToast.getTextOfLatestToast())

        backend.answer("GET /ff/chest/attempt", """{"exception":{"type":"CANT_ATTEMPT"}}""", 400)
        // The refusal above also left the general error dialog, so only a newly shown one counts
        ShadowAlertDialog.getLatestAlertDialog()?.dismiss()
        tapChest()
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(R.string.response_error.asString(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // After the refusal the chest can be tapped again.
        assertEquals(true, activity.findViewById<View>(R.id.chest_switcher).isClickable)
    }
}
