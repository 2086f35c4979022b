/*
 * Request and dialog callbacks for the account screen, written as function objects so they can be
 * passed to its helpers. UpdateProfileDataRequest fits trySendRequest, SendDataRequest fits
 * doAsync, and the two handlers fit dialog buttons. All of them act on the AccountBaseFragment
 * they hold.
 */
package com.ixritec.common.gui.fragments.account

import android.content.DialogInterface
import com.ixritec.common.network.Network
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.models.UserProfile
import com.ixritec.common.util.preferences.UserPreferences
import java.io.IOException

/**
 * Loads the profile and hands it to the screen.
 */
internal class UpdateProfileDataRequest(private val fragment: AccountBaseFragment) : () -> Unit {
    override fun invoke() {
        fragment.doAsyncAndThenUi({ Network.getProfile() }) { fragment.onProfileResponse(it) }
    }
}

/**
 * Sends the game name and pay system; a successful answer becomes the stored user. The handler
 * runs in any case, with no response when the connection failed.
 */
internal class SendDataRequest(
    private val fragment: AccountBaseFragment,
    private val params: Map<String, String>,
    private val force: Boolean,
    private val psList: List<PaySystemDto>?
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The IOException is caught here rather than left to doAsync, so the handler always runs
        // and can tell a failed connection by a null response.
        val response = try {
            Network.signUp(params)
        } catch (e: IOException) {
            null
        }
        if (response?.isSuccessful == true) {
            val user = UserProfile.loadFromSettings()
            IxriTecUtil.onUserProfileResponse(response, user)
            // The stored user is replaced only on success; otherwise it keeps its earlier values.
            UserPreferences.user.putUser(user)
        }
        SendDataResponseHandler(fragment, force, psList, response).handle()
    }
}

/**
 * The user confirmed the new game name: send it.
 */
internal class SaveDataOkHandler(private val fragment: AccountBaseFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // No stored pay system is sent as -1, the id the spinner gives its placeholder.
        fragment.sendDataToServer(fragment.userProfile.psId ?: -1)
    }
}

/**
 * The user kept the old game name: put it back in the field.
 */
internal class SaveDataCancelHandler(private val fragment: AccountBaseFragment) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        fragment.userNameEt.setText(UserPreferences.gameName.getString())
        dialog.dismiss()
    }
}
