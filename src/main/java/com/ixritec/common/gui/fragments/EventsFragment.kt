/*
 * Lists the user's withdrawals in a RecyclerView and wires the card buttons to server actions.
 * Every change goes through change(), which sends one request and, on success, reloads the whole
 * list through loadEvents; failures show the server's error text. Both paths first pass
 * trySendRequest, so nothing is sent without a connection.
 */
package com.ixritec.common.gui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixritec.common.BuildConfig
import com.ixritec.common.R
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.activities.LaunchActivity
import com.ixritec.common.gui.activities.WebviewActivity
import com.ixritec.common.gui.adapters.EventsAdapter
import com.ixritec.common.gui.base.TranslatedBaseFragment
import com.ixritec.common.gui.fragments.account.AccountFragment
import com.ixritec.common.gui.util.dialogs.showResponseErrorDialog
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.withdrawal.WithdrawalRequest
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.preferences.UserPreferences
import retrofit2.Response

/**
 * The user's withdrawal events; each change is sent, then the list is loaded again.
 */
class EventsFragment : TranslatedBaseFragment(R.layout.fragment_events, R.string.menu_events_label.asString(), emptyMap()) {

    private lateinit var adapter: EventsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added in onCreate so the tweaks are in place when the base class applies them in
        // onViewCreated.
        uifcs.addAll(UIFlavorConfig.payoutsUifc)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        adapter = EventsAdapter(
            requireActivity(),
            redeemOnClick = ::redeem,
            receiveOnClick = {
                val request = WithdrawalRequest(UserPreferences.psId.getLong(), UserPreferences.gameName.getString())
                change { Network.createWithdrawal(request) }
            },
            getOnClick = { id -> change { Network.takeWithdrawalCode(id) } },
            refreshOnClick = ::loadEvents,
            confirmOnClick = { id -> change { Network.activateWithdrawalCode(id) } },
            goToAccountClick = { (requireActivity() as LaunchActivity).showScreen(AccountFragment()) }
        )
        view.findViewById<RecyclerView>(R.id.events_rv).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // adapter must be set before this first load, as the response goes into it.
        loadEvents {}
    }

    private fun loadEvents(onDone: () -> Unit) = trySendRequest {
        doAsyncAndThenUi({ Network.getEvents() }) { response ->
            response.body()?.events?.let { adapter.setNewData(it) } ?: showResponseErrorDialog(response)
            // Called on success and on error, so a refresh control can stop either way. It is not
            // called when the connection check fails or the request throws.
            onDone()
        }
    }

    private fun change(request: suspend () -> Response<*>) = trySendRequest {
        doAsyncAndThenUi(request) { response ->
            if (response.isSuccessful) loadEvents {} else showResponseErrorDialog(response)
        }
    }

    /**
     * Opens the shop page, where the code is entered.
     */
    private fun redeem(code: String) = startActivity(
        Intent(requireContext(), WebviewActivity::class.java)
            .putExtra(WebviewActivity.WEBVIEW_EXTRA_URL, BuildConfig.WITHDRAWAL_URL)
            .putExtra(WebviewActivity.WEBVIEW_EXTRA_CODE, code)
    )
}
