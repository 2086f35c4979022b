/*
 * Lists the withdrawal states the backend can report and maps a few of them to a message the user
 * can read.
 */
package com.ixritec.common.network.models.withdrawal

import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.util.fullCurrencyStr
import com.ixritec.common.util.supportEmail
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.helpers.asString

enum class WithdrawalStateDto {
    READY,
    NEW,
    PROCESSING,
    MANUAL,
    PENDING,
    INVALID_ACCOUNT,
    UNAVAILABLE,
    COMPLETED,
    FAILED,
    PROCESSED,
    BANNED,
    NOT_READY;

    /**
     * Only INVALID_ACCOUNT, UNAVAILABLE, FAILED and BANNED give a message, filled with the
     * currency or support email where the text needs one. Every other state returns null, which
     * means there is no error text to show.
     */
    fun getErrorString() = when (this) {
        INVALID_ACCOUNT -> BString.eventInvalidAccountString()
        UNAVAILABLE -> asFormattedString(R.string.main_event_withdrawal_temporally_disabled_text, fullCurrencyStr())
        FAILED -> asString(R.string.other_payout_error)
        BANNED -> asFormattedString(R.string.main_event_banned_text, supportEmail())
        else -> null
    }
}
