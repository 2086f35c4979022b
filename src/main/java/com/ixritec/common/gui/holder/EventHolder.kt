/*
 * Binds one withdrawal to its card. It chooses which buttons are visible from the withdrawal state
 * and the gift code state, and writes a two-line text of amount, pay system and status.
 */
package com.ixritec.common.gui.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixritec.common.R
import com.ixritec.common.network.models.profile.GiftCodeStatusDto
import com.ixritec.common.network.models.withdrawal.WithdrawalDto
import com.ixritec.common.network.models.withdrawal.WithdrawalStateDto
import com.ixritec.common.util.findChild
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.showIf
import com.ixritec.common.util.shortCurrencyStr

/**
 * Shows a withdrawal's card and tags its buttons for their listeners: the id as a decimal string,
 * or the gift code.
 */
class EventHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val eventTextTv: TextView = view.findChild(R.id.event_text_tv)
    private val codeStringTv: TextView = view.findChild(R.id.code_string_tv)
    private val idViews = listOf<View>(
        view.findChild(R.id.receive_code_btn), view.findChild(R.id.get_code_btn),
        view.findChild(R.id.confirmCodeButton), view.findChild(R.id.withdraw_help_iv)
    )
    private val codeViews = listOf<View>(
        codeStringTv, view.findChild(R.id.copy_code_btn), view.findChild(R.id.share_code_btn), view.findChild(R.id.redeem_code_btn)
    )

    fun setEventData(item: WithdrawalDto) {
        // Destructured in the order idViews was built.
        val (receiveBtn, getCodeBtn, confirmBtn, helpIv) = idViews
        val codeState = item.giftCode?.state
        // A card is blocked when it is not ready yet or when its state has an error text.
        val blocked = item.state == WithdrawalStateDto.NOT_READY || item.state?.getErrorString() != null
        // Every card sets both tags, so a recycled view never keeps another card's id or code.
        idViews.forEach { it.tag = item.id.toString() }
        codeViews.forEach { it.tag = item.giftCode?.code }
        codeStringTv.text = item.giftCode?.code

        receiveBtn.showIf(item.state == WithdrawalStateDto.READY)
        helpIv.showIf(blocked)
        getCodeBtn.showIf(codeState == GiftCodeStatusDto.HIDDEN)
        codeViews.showIf(item.giftCode?.code != null)
        confirmBtn.showIf(codeState == GiftCodeStatusDto.TAKEN)

        // First match wins: a READY state beats any code state, and a blocked one beats ACTIVATED,
        // HIDDEN and TAKEN. For example, NOT_READY with a TAKEN code shows the failed text and the
        // help icon, yet the confirm button too.
        val state = when {
            item.state == WithdrawalStateDto.READY -> R.string.event_ready
            blocked -> R.string.event_failed
            codeState == GiftCodeStatusDto.ACTIVATED -> R.string.event_activated
            codeState == GiftCodeStatusDto.HIDDEN || codeState == GiftCodeStatusDto.TAKEN -> R.string.event_code
            else -> R.string.event_processing
        }
        // A missing amount shows as 0.
        val payment = item.paymentInCurrency ?: 0
        eventTextTv.text = "${payment.shortCurrencyStr()} · ${item.paySystem?.title.orEmpty()}\n${state.asString()}"
    }
}
