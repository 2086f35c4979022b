/*
 * Explains a withdrawal's status when its help icon is tapped. The listener looks up the
 * withdrawal by the id in the view's tag among the adapter's current items. A NOT_READY withdrawal
 * picks its dialog by the not-ready reason; any other state picks its dialog by the state itself.
 * Account-related problems offer the account screen, and fraud or ban problems offer the support
 * screen. Every remaining case falls back to the generic attention dialog.
 */
package com.ixritec.common.gui.adapters

import android.content.Context
import android.content.Intent
import android.view.View
import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.gui.activities.SupportActivity
import com.ixritec.common.gui.util.dialogs.alert
import com.ixritec.common.gui.util.dialogs.showAttentionEventDialog
import com.ixritec.common.network.models.withdrawal.NotReadyReasonDto
import com.ixritec.common.network.models.withdrawal.WithdrawalStateDto

internal class WithdrawalClickListener(private val adapter: EventsAdapter,
                                       private val context: Context): View.OnClickListener {

    override fun onClick(view: View) {
        val withdrawalId = (view.tag as String).toLong()
        // If no current item has this id, for example after the list was replaced, nothing is
        // shown.
        val withdrawal = adapter.items.firstOrNull { it.id == withdrawalId } ?: return
        if (withdrawal.state == WithdrawalStateDto.NOT_READY) {
            // A NOT_READY withdrawal must carry a reason; a null reason throws here.
            val reason = withdrawal.notReadyReason!!
            // The message is built up front, but only the ban branch and the fallback use it.
            val errorString = with(BString) { reason.getWithdrawErrorMessageString() }
            when (reason) {
                NotReadyReasonDto.GAME_UID_NOT_DEFINED -> {
                    context.alert {
                        titleResource = R.string.main_event_warn_title
                        message = BString.eventGameUidNotDefinedString()
                        negativeButton(R.string.go_to_account_screen) { adapter.goToAccountClick() }
                    }.show()
                }
                NotReadyReasonDto.FRAUD_ALERT,
                NotReadyReasonDto.ACCOUNT_BANNED,
                NotReadyReasonDto.IP_BANNED -> {
                    context.alert {
                        titleResource = R.string.main_event_warn_title
                        message = errorString
                        negativeButton(R.string.support_send_btn) {
                            context.startActivity(Intent(context, SupportActivity::class.java))
                        }
                    }.show()
                }
                else -> showAttentionEventDialog(context, errorString)
            }
            // Returns so the state-based handling below never runs for NOT_READY.
            return
        }

        // Nothing is shown when the state is null or when it yields no error string.
        val errorString = withdrawal.state?.getErrorString() ?: return

        when (withdrawal.state) {
            WithdrawalStateDto.FAILED, WithdrawalStateDto.BANNED -> {
                context.alert {
                    titleResource = R.string.main_event_warn_title
                    message = errorString
                    negativeButton(R.string.support_send_btn) {
                        context.startActivity(Intent(context, SupportActivity::class.java))
                    }
                }.show()
                return
            }
            WithdrawalStateDto.INVALID_ACCOUNT -> {
                context.alert {
                    titleResource = R.string.main_event_warn_title
                    // This message is built from the withdrawal's account instead of the state's
                    // error string.
                    message = BString.eventInvalidAccountString(withdrawal.account)
                    negativeButton(R.string.go_to_account_screen) { adapter.goToAccountClick() }
                }.show()
                return
            }
            else -> {}
        }
        // Every other state that has an error string gets the generic attention dialog.
        showAttentionEventDialog(context, errorString)
    }
}
