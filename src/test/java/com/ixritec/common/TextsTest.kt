/*
 * Checks text formatting without a running screen. The span builder turns bold and link markers
 * into styles, and the BString, currency and state helpers pick amounts, singular or plural words,
 * or null where data is missing. Each case is worked through with fixed profiles and payouts.
 */
package com.ixritec.common

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.widget.TextView
import com.ixritec.common.config.BString
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.network.models.withdrawal.NotReadyReasonDto
import com.ixritec.common.network.models.withdrawal.WithdrawalDto
import com.ixritec.common.network.models.withdrawal.WithdrawalStateDto
import com.ixritec.common.util.fullCurrencyStr
import com.ixritec.common.util.helpers.GldSpannableBuilder
import com.ixritec.common.util.helpers.setSpannedText
import com.ixritec.common.util.models.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextsTest {
    private val textView = TextView(RuntimeEnvironment.getApplication())

    /**
     * Returns the start and end of each bold span, sorted by start so the order from getSpans does
     * not matter.
     */
    private fun Spanned.boldRanges() = getSpans(0, length, StyleSpan::class.java)
        .filter { it.style == Typeface.BOLD }.map { getSpanStart(it) to getSpanEnd(it) }.sortedBy { it.first }

    @Test
    fun boldAndLinkMarkersAreStyledAndRemoved() {
        textView.setSpannedText("**12** of **20** diamonds")
        val text = textView.text as Spanned
        assertEquals("12 of 20 diamonds", text.toString())
        // Once the markers are removed, "12" spans 0 to 2 and "20" spans 6 to 8, each end
        // exclusive.
        assertEquals(listOf(0 to 2, 6 to 8), text.boldRanges())

        // An unclosed marker is left in the text unchanged.
        assertEquals("a **b", GldSpannableBuilder(textView).apply("a **b").toString())

        var clicked = false
        val linked = GldSpannableBuilder(textView).apply { onClick { clicked = true } }.apply("open ##the shop## now")
        assertEquals("open the shop now", linked.toString())
        val link = linked.getSpans(0, linked.length, ClickableSpan::class.java).single()
        // "open " is 5 characters and "the shop" is 8, so the clickable span covers 5 to 13.
        assertEquals(5 to 13, linked.getSpanStart(link) to linked.getSpanEnd(link))
        link.onClick(textView)
        assertTrue(clicked)
    }

    @Test
    fun accountTextsFollowBalanceAndMinimum() {
        // A balance of 1234 shows as 12.3, so it is divided by 100 and shown with one decimal. A
        // default profile gives null.
        assertEquals("12.3", BString.accountBalanceString(UserProfile(balance = 1234)))
        assertNull(BString.accountBalanceString(UserProfile()))
        // 1250 is 12.50 against a minimum of 20, which leaves 7.5. A balance past the minimum
        // gives 0.0, and a minimum that is not a number gives null.
        assertEquals("Left to the minimum: 7.5", BString.accountRemainingString(UserProfile(balance = 1250, minSumStr = "20")))
        assertEquals("Left to the minimum: 0.0", BString.accountRemainingString(UserProfile(balance = 2500, minSumStr = "20")))
        assertNull(BString.accountRemainingString(UserProfile(balance = 2500, minSumStr = "twenty")))
        assertEquals("Save", BString.saveUserDataString(PaySystemDto(gameNameRequired = false)))
        assertEquals("Save player ID", BString.saveUserDataString(PaySystemDto(gameNameRequired = true)))
    }

    @Test
    fun payoutAndPrizeTextsUseTheRightAmountsAndWords() {
        val giftCode = PaySystemDto(title = "Gift code", minPaymentSumInCurrency = 1)
        // With paymentInCurrency left at its default, the amount shown, 1, matches the pay
        // system's minimum.
        assertEquals("Receive <b>1 dia.</b> by <b>Gift code</b> to <b>Player1</b>?",
            BString.redeemPayoutString(WithdrawalDto(account = "Player1", paySystem = giftCode)))
        assertNull(BString.redeemPayoutString(WithdrawalDto(paymentInCurrency = 5, paySystem = PaySystemDto())))
        // A count of one gives the singular "diamond", and five gives the plural.
        assertEquals("Congratulations! You won 1 diamond", BString.prizeTypeString("JACKPOT", 1))
        assertEquals("5 diamonds", fullCurrencyStr(5, true))
        assertEquals("The payout failed. Please contact support.", WithdrawalStateDto.FAILED.getErrorString())
        assertNull(WithdrawalStateDto.READY.getErrorString())
        // The reason messages are called inside with(BString) because they are extension members
        // of it applied to the enum values.
        with(BString) {
            assertEquals("Your account is blocked. Please write to support@rewards.example.",
                NotReadyReasonDto.GAME_NAME_BANNED.getWithdrawErrorMessageString())
            assertEquals("Diamonds can't be paid out yet: enter your player ID for Free Fire on the account screen.",
                NotReadyReasonDto.GAME_UID_NOT_DEFINED.getWithdrawErrorMessageString())
        }
    }
}
