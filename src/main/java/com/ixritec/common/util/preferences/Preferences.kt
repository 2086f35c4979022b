/*
 * Typed access to one SharedPreferences file: each Preference wraps a key, and the two objects
 * name the keys for the session, the chest state and the user's last profile values.
 */
package com.ixritec.common.util.preferences

import android.content.Context
import com.google.gson.Gson
import com.ixritec.common.gui.IxriTecApplication
import com.ixritec.common.util.models.UserProfile

/**
 * One value kept in the app's SharedPreferences; a missing value reads as null, and putting null
 * removes it.
 */
class Preference(private val key: String) {
    /**
     * Looked up anew on every call; all keys share the one "preferences" file.
     */
    private val prefs
        get() = IxriTecApplication.context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    fun getString(): String? = prefs.getString(key, null)

    /**
     * apply writes in the background, and a null value removes the key.
     */
    fun putString(value: String?) = prefs.edit().putString(key, value).apply()

    /**
     * The contains check lets a stored 0 differ from no value; reading a key that was stored with
     * another type throws.
     */
    fun getLong(): Long? = if (prefs.contains(key)) prefs.getLong(key, 0) else null

    fun putLong(value: Long) = prefs.edit().putLong(key, value).apply()

    fun getBoolean(): Boolean? = if (prefs.contains(key)) prefs.getBoolean(key, false) else null

    fun putBoolean(value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * Gson turns the stored JSON back into a UserProfile, or the result is null when nothing is
     * stored.
     */
    fun getUser(): UserProfile? = getString()?.let { Gson().fromJson(it, UserProfile::class.java) }

    fun putUser(user: UserProfile) = putString(Gson().toJson(user))
}

object Preferences {
    /**
     * ApiTest shows this value sent as id_token on most API calls.
     */
    val activeSessionId = Preference("activeSessionId")
    val millisToNextChest = Preference("millisToNextChest")
    val hasFreeLotteryAttempt = Preference("hasFreeLotteryAttempt")
}

object UserPreferences {
    val user = Preference("user")
    val gameName = Preference("gameName")
    val balance = Preference("balance")
    val psId = Preference("psId")
    val minSum = Preference("minSum")
    val psLabel = Preference("psLabel")
}
