/*
 * Fills a GldAlertBuilder for the payout acceptance prompt: OK runs the adapter's receive
 * callback, and the negative button opens the account screen and reports a metric.
 */
package com.ixritec.common.gui.adapters

import com.ixritec.common.R
import com.ixritec.common.gui.util.dialogs.GldAlertBuilder
import com.ixritec.common.util.helpers.reportEventMetric

internal class ReceiveAlert(private val adapter: EventsAdapter,
                            private val text: String): (GldAlertBuilder) -> Unit {

    override fun invoke(builder: GldAlertBuilder) {
        builder.titleResource = R.string.redeem_payout_accept
        builder.message = text
        builder.okButton { adapter.receiveOnClick() }
        builder.negativeButton(R.string.go_to_account_screen) {
            adapter.goToAccountClick()
            reportEventMetric("Show Events Account")
        }
    }
}
