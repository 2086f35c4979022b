/*
 * Holds the user's profile data in memory; IxriTecUtil fills it from a profile answer, and
 * loadFromSettings rebuilds it from the JSON stored under the "user" key.
 */
package com.ixritec.common.util.models

import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.util.preferences.UserPreferences

/**
 * The user as the screens see it; balance is in hundredths.
 */
class UserProfile(
    var balance: Long? = null,
    var minSumStr: String? = null,
    var gainedStr: String? = null,
    var gainedRefStr: String? = null,
    var paySystemList: List<PaySystemDto>? = null,
    var psId: Long? = null,
    var userName: String? = null,
    var events: List<String>? = null
) {
    companion object {
        /**
         * When nothing is stored, the result is an empty profile with every field null.
         */
        fun loadFromSettings() = UserPreferences.user.getUser() ?: UserProfile()
    }
}
