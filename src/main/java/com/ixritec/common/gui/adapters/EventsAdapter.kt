/*
 * Turns a list of withdrawals into event cards and routes each card's taps to the callbacks given
 * to the constructor. Each card is inflated once, styled by the flavor configurers, and given its
 * listeners in prepareViewHolder. The listeners read the withdrawal id or code from view tags at
 * tap time rather than capturing a position, so a recycled card acts on whatever its tags hold
 * when tapped. bindHolder fills the card through EventHolder. setNewData swaps the list and
 * animates changes only when the old and new lists share an id.
 */
package com.ixritec.common.gui.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import com.ixritec.common.R
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.base.BaseRecyclerAdapter
import com.ixritec.common.gui.holder.EventHolder
import com.ixritec.common.network.models.profile.GiftCodeDto
import com.ixritec.common.network.models.profile.GiftCodeStatusDto
import com.ixritec.common.network.models.withdrawal.WithdrawalDto
import com.ixritec.common.util.copyToBuffer
import com.ixritec.common.util.findChild

/**
 * The three internal callbacks are invoked from the separate listener and alert classes in this
 * package; the private ones are used only inside this adapter.
 */
class EventsAdapter(private val activity: Activity,
                    private val redeemOnClick: (code: String) -> Unit,
                    internal val receiveOnClick: () -> Unit,
                    private val getOnClick: (withdrawalId: Long) -> Unit,
                    private val refreshOnClick: (onDone: () -> Unit) -> Unit,
                    internal val confirmOnClick: (withdrawalId: Long) -> Unit,
                    internal val goToAccountClick: () -> Unit):
        BaseRecyclerAdapter<WithdrawalDto, EventHolder>() {

    /**
     * Every row uses the same event_card layout, so there is a single view type.
     */
    override fun getViewType(position: Int) = 0

    override fun prepareViewHolder(parent: ViewGroup, viewType: Int): EventHolder {
        val context = parent.context
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.event_card, parent, false)
        // Each flavor configurer gets the activity and the fresh view, with null as the third
        // argument, before any child is looked up or wired.
        UIFlavorConfig.eventItemUifc.forEach { it.applyFlavorUiConfig(activity, view, null) }
        val holder = EventHolder(view)

        val codeStringTv: View = view.findChild(R.id.code_string_tv)
        val getCodeBtn: Button = view.findChild(R.id.get_code_btn)
        val receiveCodeBtn: Button = view.findChild(R.id.receive_code_btn)
        val confirmCodeButton: Button = view.findChild(R.id.confirmCodeButton)
        val redeemCodeBtn: Button = view.findChild(R.id.redeem_code_btn)
        val shareCodeBtn: ImageButton = view.findChild(R.id.share_code_btn)
        val copyCodeBtn: ImageButton = view.findChild(R.id.copy_code_btn)
        val refreshIbtn: ImageView = view.findChild(R.id.refresh_ibtn)
        val withdrawHelpIv: ImageView = view.findChild(R.id.withdraw_help_iv)

        // One flag per card, captured by the refresh listener; it is cleared only when the refresh
        // callback calls onDone, so if onDone never runs, this card's refresh button stays inert.
        var refreshing = false

        refreshIbtn.setOnClickListener {
            // Ignore taps while a refresh is still running
            if (refreshing) return@setOnClickListener
            refreshing = true
            refreshOnClick { refreshing = false }
        }

        withdrawHelpIv.setOnClickListener(WithdrawalClickListener(this, context))

        redeemCodeBtn.setOnClickListener {
            // The code comes from the share button's tag, not the redeem button's own tag.
            // A null or non-String tag throws here.
            val code = shareCodeBtn.tag as String
            redeemOnClick(code)
        }

        shareCodeBtn.setOnClickListener(ShareClickListener(context))

        // The Boolean from copyCode is ignored for a plain click; a null tag makes the cast throw,
        // and an empty tag copies nothing.
        copyCodeBtn.setOnClickListener { copyCode(context, it.tag as String) }

        receiveCodeBtn.setOnClickListener(ReceiveClickListener(this, context))

        getCodeBtn.setOnClickListener {
            // The tag must be a numeric string, e.g. "42" gives 42L; any other text makes toLong
            // throw.
            val withdrawalId = (it.tag as String).toLong()
            getOnClick(withdrawalId)
        }

        confirmCodeButton.setOnClickListener(ConfirmClickListener(this, context))

        // The long-click result comes from copyCode, so an empty code returns false and the long
        // press is not consumed.
        codeStringTv.setOnLongClickListener { copyCode(context, it.tag as String) }

        return holder
    }

    override fun bindHolder(holder: EventHolder, position: Int) {
        // getItem is asserted non-null; a null result throws.
        val item = getItem(position)!!
        // A missing gift code is replaced by a placeholder in the EMPTY state, assigned onto the
        // item itself, so the holder always receives a gift code.
        if (item.giftCode == null) {
            item.giftCode = GiftCodeDto().apply { state = GiftCodeStatusDto.EMPTY }
        }
        holder.setEventData(item)
    }

    /**
     * Returns whether anything was copied, which doubles as the long-click consumed flag.
     */
    private fun copyCode(context: Context, code: String?): Boolean {
        if (code.isNullOrEmpty()) return false
        context.copyToBuffer(code, false, R.string.promo_code_copied)
        return true
    }

    /**
     * Items match by id and have the same contents when they are equal by ==.
     */
    private class WithdrawalsDiffUtilCallback(private val oldList: List<WithdrawalDto>,
                                              private val newList: List<WithdrawalDto>): DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            return old.id == new.id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            return old == new
        }
    }

    fun setNewData(newItems: List<WithdrawalDto>) {
        // Null ids become -1, so all id-less items share one id and are matched as the same item
        // by the diff.
        newItems.forEach { it.id = it.id ?: -1L }
        // Diff only when the new list shares at least one item with the current one
        val sameFound = newItems.any { new -> items.any { old -> old.id == new.id } }
        if (sameFound) {
            // The diff is computed before items is reassigned because the callback must see the
            // old list; updates are dispatched afterwards so the adapter reads the new list.
            val diffResult = DiffUtil.calculateDiff(WithdrawalsDiffUtilCallback(items, newItems))
            items = newItems as ArrayList<WithdrawalDto>
            diffResult.dispatchUpdatesTo(this)
        } else {
            items = newItems as ArrayList<WithdrawalDto>
        }
    }
}
