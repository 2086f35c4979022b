/*
 * Completes a save request started by AccountBaseFragment.sendDataToServer. It first undoes the
 * input lock taken there. On success it reloads the profile from settings and renders the screen
 * again; otherwise it reports the error and shows a dialog.
 */
package com.ixritec.common.gui.fragments.account

import com.ixritec.common.R
import com.ixritec.common.gui.util.dialogs.showResponseErrorDialog
import com.ixritec.common.gui.widget.updateWidget
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.network.models.profile.UserResponseDto
import com.ixritec.common.util.toast
import com.ixritec.common.util.helpers.reportEventMetric
import com.ixritec.common.util.helpers.reportRequestErrorMetric
import com.ixritec.common.util.models.UserProfile
import retrofit2.Response

internal class SendDataResponseHandler(
    private val fragment: AccountBaseFragment, private val force: Boolean,
    private val psList: List<PaySystemDto>?, private val response: Response<UserResponseDto>?
) {
    fun handle() {
        // Runs on both outcomes, so the name field and save button disabled before the request can
        // be used again.
        listOf(fragment.userNameEt, fragment.startLoginBtn).forEach { it.isEnabled = true }
        if (response?.isSuccessful == true) {
            if (force) fragment.toast(R.string.account_changes_saved)
            fragment.apply {
                userProfile = UserProfile.loadFromSettings()
                // Reattaches the pay system list the request was sent with, so setupInitedState
                // rebuilds the spinner from it.
                userProfile.paySystemList = psList
                setupInitedState()
                updateWidget()
            }
            reportEventMetric("Login Success")
        } else {
            reportRequestErrorMetric("Login Error", response)
            fragment.showResponseErrorDialog(response)
        }
    }
}
