/*
 * Click listeners for the buttons on withdrawal cards; each reads what EventHolder put in the
 * view's tag.
 */
package com.ixritec.common.gui.adapters

import android.content.Context
import android.content.Intent
import android.view.View
import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.gui.util.dialogs.alert
import com.ixritec.common.util.helpers.asString

/**
 * Offers the code of the tapped card to other apps.
 */
internal class ShareClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(view: View) {
        // The share button is only shown when the card has a code, so the tag is the code string.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, view.tag as String)
        context.startActivity(Intent.createChooser(intent, null))
    }
}

/**
 * Asks to receive the ready payout of the tapped card.
 */
internal class ReceiveClickListener(private val adapter: EventsAdapter, private val context: Context) : View.OnClickListener {
    override fun onClick(view: View) {
        // The tag is the withdrawal id as decimal text. If the list was reloaded and the id is
        // gone, or no payout text exists, the tap does nothing.
        val item = adapter.items.firstOrNull { it.id == (view.tag as String).toLong() } ?: return
        val text = BString.redeemPayoutString(item) ?: return
        context.alert(ReceiveAlert(adapter, text)).show()
    }
}

/**
 * Asks whether the code was entered, then confirms its activation.
 */
internal class ConfirmClickListener(private val adapter: EventsAdapter, private val context: Context) : View.OnClickListener {
    override fun onClick(view: View) {
        val id = (view.tag as String).toLong()
        // Both buttons close the dialog; only OK activates, through the fragment's confirm
        // callback.
        context.alert {
            message = R.string.confirm_activation.asString()
            okButton { adapter.confirmOnClick(id) }
            cancelButton {}
        }.show()
    }
}
