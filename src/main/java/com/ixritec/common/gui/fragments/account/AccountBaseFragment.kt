/*
 * Drives an account screen where the user picks a pay system and, when that system requires one,
 * enters a game name. initUI loads the cached profile, shows a loading state and requests fresh
 * data. onProfileResponse stores the result and calls setupInitedState to render the balance, the
 * progress bar and the pay system list. Choosing a spinner entry goes through setPaySystem and
 * saving goes through tryToSaveData; both persist the choice to UserPreferences and call
 * sendDataToServer, whose async result is handled by SendDataResponseHandler. The userProfile
 * field is shared by every step and must be set in initUI before any other method runs.
 */
package com.ixritec.common.gui.fragments.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.ixritec.common.R
import com.ixritec.common.config.BString
import com.ixritec.common.config.NoCurrentPaySystemException
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.activities.LaunchActivity
import com.ixritec.common.gui.activities.WebviewActivity
import com.ixritec.common.gui.adapters.PaysystemListAdapter
import com.ixritec.common.gui.base.TranslatedBaseFragment
import com.ixritec.common.gui.util.dialogs.alert
import com.ixritec.common.gui.util.dialogs.showAnyErrorDialog
import com.ixritec.common.gui.util.dialogs.showResponseErrorDialog
import com.ixritec.common.gui.widget.updateWidget
import com.ixritec.common.network.models.profile.UserResponseDto
import com.ixritec.common.util.getFromHtml
import com.ixritec.common.util.hideKeyboard
import com.ixritec.common.util.toast
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.helpers.putIfNotNull
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.helpers.asUnderlinedString
import com.ixritec.common.util.helpers.setSpannedText
import com.ixritec.common.util.helpers.show
import com.ixritec.common.util.helpers.hide
import com.ixritec.common.util.helpers.invisible
import com.ixritec.common.util.helpers.showIf
import com.ixritec.common.util.models.UserProfile
import com.ixritec.common.util.preferences.UserPreferences
import retrofit2.Response
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Open so subclasses can override setPaySystem and showTipDialog; layout, title and key bindings
 * come from AccountFragmentConfig.
 */
open class AccountBaseFragment : TranslatedBaseFragment(
    AccountFragmentConfig.layoutRes,
    AccountFragmentConfig.titleText,
    AccountFragmentConfig.keyBindsMap) {

    private val balanceFormat = "%.1f"
    private lateinit var adapter: PaysystemListAdapter
    /**
     * Set in initUI and replaced after each successful request; getCurrentPaySystem and the render
     * code read it, so touching it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var userProfile: UserProfile

    // Views of the inflated layout, looked up on each access
    internal val userNameEt get() = requireView().findViewById<EditText>(R.id.userNameEt)
    internal val startLoginBtn get() = requireView().findViewById<Button>(R.id.startLoginBtn)
    private val logoutBtn get() = requireView().findViewById<Button>(R.id.logoutBtn)
    private val emailPromptTv get() = requireView().findViewById<TextView>(R.id.emailPromptTv)
    private val paysystemSpinner get() = requireView().findViewById<Spinner>(R.id.paysystemSpinner)
    private val paysystemCaptionTv get() = requireView().findViewById<TextView>(R.id.paysystemCaptionTv)
    private val accountPb get() = requireView().findViewById<ProgressBar>(R.id.accountPb)
    private val accountLl get() = requireView().findViewById<LinearLayout>(R.id.accountLl)
    private val userBalance get() = requireView().findViewById<TextView>(R.id.userBalance)
    private val minSumTv get() = requireView().findViewById<TextView>(R.id.minSum)
    private val gainedInfo get() = requireView().findViewById<TextView>(R.id.gainedInfo)
    private val withdrawInfoTv get() = requireView().findViewById<TextView>(R.id.withdrawInfoTv)
    private val progressBar get() = requireView().findViewById<ProgressBar>(R.id.progressBar)
    private val instructionTv get() = requireView().findViewById<TextView>(R.id.instructionTv)

    /**
     * Throws NoCurrentPaySystemException when the list is null or no entry matches psId.
     */
    protected fun getCurrentPaySystem() = userProfile
        .paySystemList?.firstOrNull { it.id == userProfile.psId } ?: throw NoCurrentPaySystemException

    /**
     * Returns null only if the field is absent; callers check both null and empty text.
     */
    internal fun getUserInput() = userNameEt?.text?.toString()

    /**
     * Decides whether saving would change anything. A pay system switch counts on its own; when a
     * game name is required, a non-empty input that differs from the stored name also counts.
     * Example: stored name "abc" and input "abd" give true, while input "" falls through to the
     * pay system check.
     */
    private fun isNewInput(): Boolean {
        val curName = UserPreferences.gameName.getString()
        val curPsId = UserPreferences.psId.getLong()
        val paySystemChanged = getCurrentPaySystem().id != curPsId!!
        if (!getCurrentPaySystem().gameNameRequired) return paySystemChanged
        if (curName == null && getUserInput() != null && getUserInput()!!.length > 0) return true
        if (curName != null && curName != getUserInput() && getUserInput()!!.length > 0) return true
        if (!paySystemChanged) return false
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uifcs.addAll(UIFlavorConfig.accountUifc)
    }

    /**
     * Order matters: the profile must be loaded before anything reads it, and the loading state
     * stays until onProfileResponse calls setupInitedState.
     */
    override fun initUI(view: View, savedInstanceState: Bundle?) {
        userProfile = UserProfile.loadFromSettings()
        initViews()
        setupInitLoadingState()
        updateProfileData()
    }

    private fun initViews() {
        startLoginBtn.setOnClickListener { tryToSaveData() }
        logoutBtn.setOnClickListener { startLogoutActivity() }
        emailPromptTv?.setText(BString.accountUsernameInputString())
        userNameEt?.setHint(BString.accountUsernameHint())
        adapter = PaysystemListAdapter(requireActivity())
        paysystemSpinner?.adapter = adapter
        // The spinner reports the adapter's item id, not the position, so setPaySystem looks the
        // item up by id.
        paysystemSpinner?.onItemSelectedListener = object : SimpleSpinnerAdapter {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                setPaySystem(id)
            }
        }
    }

    private fun setupInitLoadingState() {
        accountPb.show()
        accountLl.invisible()
    }

    /**
     * Renders the loaded profile; called after each successful profile or save response.
     */
    internal fun setupInitedState() {
        accountPb.invisible()
        accountLl.show()
        setKeyTextsMap(getCurrentPaySystem().localizations)
        // Balance is stored in hundredths, so 1234 becomes 12.34.
        val curBalance = userProfile.balance?.div(100.0)
        val minSum = userProfile.minSumStr?.toDoubleOrNull()
        val gainedMsgTemplate = R.string.info_text_gained.asString()
        val gainedInfoMsg = String.format(gainedMsgTemplate, userProfile.gainedStr)
        paysystemCaptionTv.text = R.string.ps_prompt.asString()
        startLoginBtn.setText(BString.saveUserDataString(getCurrentPaySystem()))
        userBalance?.setText(BString.accountBalanceString(userProfile))
        minSumTv?.setText(BString.accountRemainingString(userProfile))
        gainedInfo?.setText(gainedInfoMsg.getFromHtml())
        minSum?.let {
            withdrawInfoTv?.setSpannedText(withdrawInfoTv.text.toString())
        }
        // The bar spans the withdrawal minimum: minSum 15.5 and balance 12.34 give max 16 and
        // progress 12.
        if (minSum != null && curBalance != null) {
            progressBar?.max = ceil(minSum).toInt()
            progressBar?.progress = floor(curBalance).toInt()
        }
        userNameEt?.clearFocus()
        listOf(userNameEt, emailPromptTv)
            .showIf(getCurrentPaySystem().gameNameRequired)
        userProfile.userName?.let {
            userNameEt?.setText(it)
        }
        instructionTv.text = instructionTv.text.toString().asUnderlinedString()
        instructionTv.showIf(getCurrentPaySystem().meta?.showTipView == true)
        instructionTv.setOnClickListener { onTipClick() }
        userProfile.paySystemList?.let { paysystemList ->
            adapter.clear()
            adapter.add(SelectPsItem)
            paysystemList.forEach { paysystem ->
                adapter.add(PsItem(paysystem))
            }
            adapter.notifyDataSetChanged()
            // With at most one pay system there is nothing to choose. If it needs no game name the
            // save button is hidden; otherwise the picker and its caption are hidden. An empty
            // list hits neither branch.
            if (paysystemList.size <= 1) {
                if (paysystemList.firstOrNull()?.gameNameRequired == false) {
                    startLoginBtn.hide()
                } else if (paysystemList.firstOrNull()?.gameNameRequired == true) {
                    paysystemCaptionTv.hide()
                    paysystemSpinner.hide()
                }
            }
            paysystemSpinner?.setSelection(adapter.findPositionById(userProfile.psId))
        }
    }

    /**
     * Handles a spinner choice. An id with no matching item, such as the placeholder, clears the
     * stored pay system to -1 and tells the server; a real item is persisted and sent without
     * force, so no saved toast appears.
     */
    protected open fun setPaySystem(id: Long) {
        val item = adapter.findItemById(id)
        // The isEmpty check skips the reset while the adapter has not been filled yet.
        if (item == null && !adapter.isEmpty) {
            UserPreferences.user.getUser()!!.apply {
                psId = -1
                minSumStr = null
                UserPreferences.user.putUser(this)
                UserPreferences.minSum.putString(null)
                UserPreferences.psId.putLong(-1)
            }
            paysystemSpinner?.setSelection(0)
            sendDataToServer(psId = -1, force = false)
            return
        }
        paysystemSpinner?.setSelection(adapter.findPositionById(id))
        item?.minPaymentSumInCurrency?.let {
            UserPreferences.minSum.putString(it.toString())
        }
        item?.title?.let {
            UserPreferences.psLabel.putString(it)
        }
        item?.id?.let {
            UserPreferences.psId.putLong(it)
        }
        item?.id?.let {
            sendDataToServer(it)
        }
    }

    /**
     * Opens the first tip available, in this order: web link, video, then layout dialog. Nothing
     * happens if meta is null or showTipView is false.
     */
    private fun onTipClick() {
        getCurrentPaySystem().meta?.let { meta ->
            if (!meta.showTipView) return
            if (meta.tipLink != null) {
                val intent = Intent(requireContext(), WebviewActivity::class.java).apply {
                    putExtra(WebviewActivity.WEBVIEW_EXTRA_URL, meta.tipLink)
                }
                startActivity(intent)
                return
            }
            if (meta.youtubeTipVideo != null) {
                val intent = Intent(requireContext(), WebviewActivity::class.java).apply {
                    putExtra(WebviewActivity.WEBVIEW_EXTRA_URL, meta.youtubeTipVideo)
                }
                startActivity(intent)
                return
            }
            if (meta.tipLayout != null) {
                showTipDialog()
                return
            }
        }
    }

    /**
     * Empty hook for subclasses that supply a tip layout.
     */
    protected open fun showTipDialog() {
    }

    private fun updateProfileData() {
        trySendRequest(UpdateProfileDataRequest(this))
    }

    /**
     * A blank name is rejected only when the pay system needs one. Without that requirement the
     * data is sent at once with force, which shows a saved toast. Otherwise an unchanged input
     * only shows a toast, and a changed one asks for confirmation first.
     */
    private fun tryToSaveData() {
        if ((getUserInput()==null || getUserInput()!!.isBlank()) && getCurrentPaySystem().gameNameRequired) {
            showAnyErrorDialog(BString.accountUsernameNotValid())
            return
        }
        if (!getCurrentPaySystem().gameNameRequired) {
            sendDataToServer(getCurrentPaySystem().id, force = true)
        } else if (isNewInput()) {
            alert {
                titleResource = R.string.warning_caption
                message = BString.userDataEditingString(getUserInput())
                okButton(SaveDataOkHandler(this@AccountBaseFragment))
                cancelButton { SaveDataCancelHandler(this@AccountBaseFragment).invoke(it) }
            }.show()
        } else toast(BString.accountUsernameNotChanged())
    }

    /**
     * Stores the pay system id and game name locally before the request runs; gname is added only
     * when the input is not null.
     */
    internal fun sendDataToServer(psId: Long, force: Boolean = false) {
        val parameters = HashMap<String, String>()
        parameters.putIfNotNull("gname", getUserInput())
        parameters["paysystem"] = psId.toString()
        // Captured now so SendDataResponseHandler can reattach it to the profile it reloads from
        // settings.
        val paysystemList = userProfile.paySystemList
        UserPreferences.psId.putLong(psId)
        UserPreferences.gameName.putString(getUserInput())

        // Kept disabled until SendDataResponseHandler re-enables them, so a second save cannot
        // start while a request is running.
        listOf(userNameEt, startLoginBtn).forEach { it.isEnabled = false }
        hideKeyboard()
        doAsync(SendDataRequest(this, parameters, force, paysystemList))
    }

    internal fun onProfileResponse(response: Response<UserResponseDto>?) {
        // Success needs both an HTTP success and no exception in the body; a null response also
        // goes to the error dialog.
        if (response?.isSuccessful == true && response.body()?.exception == null) {
            IxriTecUtil.onUserProfileResponse(response, userProfile)
            IxriTecUtil.processEvents(activity, userProfile)
            UserPreferences.user.putUser(userProfile)
            setupInitedState()
            updateWidget()
        } else showResponseErrorDialog(response)
    }

    private fun startLogoutActivity() {
        // The flags clear the whole task, so the account screen cannot be reached with Back after
        // logout.
        val logoutIntent = LaunchActivity.getLogoutIntent(requireContext(), LaunchActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(logoutIntent)
    }

    companion object {
        const val TAG = "ACCOUNT_FRAGMENT"
    }
}
