/*
 * Turns a profile answer into app state and shows its pending events: onUserProfileResponse fills
 * the shared UserProfile and UserPreferences, and processEvents later drains the events it left on
 * the profile.
 */
package com.ixritec.common.util

import android.app.Activity
import com.ixritec.common.gui.util.dialogs.showAttentionEventDialog
import com.ixritec.common.network.models.profile.UserResponseDto
import com.ixritec.common.util.models.UserProfile
import com.ixritec.common.util.preferences.UserPreferences
import retrofit2.Response

object IxriTecUtil {

    /**
     * Copies the answer into the profile and into the stored values the screens read, balance
     * first.
     */
    fun onUserProfileResponse(response: Response<UserResponseDto>, profile: UserProfile) {
        // An answer without a body leaves the profile and the stored values as they were.
        val body = response.body() ?: return
        body.balance?.let { UserPreferences.balance.putLong(it) }
        // The profile takes every field as given, nulls included, while balance and psId are
        // stored only when present.
        profile.balance = body.balance
        profile.minSumStr = body.minSumStr
        profile.gainedStr = body.gainedStr
        profile.gainedRefStr = body.gainedRefStr
        profile.paySystemList = body.paySystemList
        profile.psId = body.psId
        profile.userName = body.userName
        profile.events = body.events
        body.psId?.let { UserPreferences.psId.putLong(it) }
        UserPreferences.gameName.putString(body.userName)
        UserPreferences.minSum.putString(body.minSumStr)
        // Label of the pay system whose id equals psId: psId 2 in a list with ids 1 and 2 gives
        // the second title. With no match, null is stored, which removes the key, as it does for
        // the two strings above.
        UserPreferences.psLabel.putString(body.paySystemList?.firstOrNull { it.id == body.psId }?.title)
    }

    /**
     * Shows each event of the last profile answer once.
     */
    fun processEvents(activity: Activity?, profile: UserProfile) {
        // Without an activity the events stay on the profile for a later call.
        activity ?: return
        profile.events?.forEach { showAttentionEventDialog(activity, it) }
        profile.events = null
    }
}
