/*
 * Starts the app. On logout it clears the stored session and user. It wires three buttons to swap
 * screens in one container, and on first creation runs a sign-in sequence in the lifecycle scope.
 * The sequence gets a session if none is stored and fetches the profile. It merges the profile
 * into the stored user, and only then reveals the button row and opens the account screen. Other
 * code logs out by starting this activity with the intent from getLogoutIntent.
 */
package com.ixritec.common.gui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.ixritec.common.R
import com.ixritec.common.gui.fragments.ChestFragment
import com.ixritec.common.gui.fragments.EventsFragment
import com.ixritec.common.gui.fragments.account.AccountFragment
import com.ixritec.common.gui.util.dialogs.showResponseErrorDialog
import com.ixritec.common.network.Network
import com.ixritec.common.util.IxriTecUtil
import com.ixritec.common.util.helpers.show
import com.ixritec.common.util.models.UserProfile
import com.ixritec.common.util.preferences.Preferences
import com.ixritec.common.util.preferences.UserPreferences
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * The launcher: signs in, loads the profile, then hosts the screens under a row of buttons.
 */
class LaunchActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        // Clearing both before start() runs makes it sign in again from scratch.
        if (intent.getBooleanExtra(LOGOUT_EXTRA, false)) {
            Preferences.activeSessionId.putString(null)
            UserPreferences.user.putString(null)
        }
        findViewById<View>(R.id.accountBtn).setOnClickListener { showScreen(AccountFragment()) }
        findViewById<View>(R.id.chestBtn).setOnClickListener { showScreen(ChestFragment()) }
        findViewById<View>(R.id.eventsBtn).setOnClickListener { showScreen(EventsFragment()) }
        // Only on a fresh start; after recreation the fragment manager restores the shown screen,
        // so the sequence is not repeated.
        if (savedInstanceState == null) lifecycleScope.launch { start() }
    }

    /**
     * Without a session, signs in as a guest (no Google token); the screens open once the profile
     * is stored, since they read it.
     */
    private suspend fun start() {
        try {
            if (Preferences.activeSessionId.getString() == null) {
                val auth = Network.auth()
                if (!auth.isSuccessful) {
                    showResponseErrorDialog(auth)
                    return
                }
                // Stored before getProfile, because the client is built per call and picks up the
                // new session.
                Preferences.activeSessionId.putString(auth.body()?.sessionId)
            }
            val response = Network.getProfile()
            if (!response.isSuccessful) {
                showResponseErrorDialog(response)
                return
            }
            val user = UserProfile.loadFromSettings()
            IxriTecUtil.onUserProfileResponse(response, user)
            IxriTecUtil.processEvents(this, user)
            // Saved after both helpers have worked on the user, so their changes are kept.
            UserPreferences.user.putUser(user)
            findViewById<View>(R.id.screenButtons).show()
            showScreen(AccountFragment())
        } catch (e: IOException) {
            showResponseErrorDialog(null)
        }
    }

    /**
     * replace drops the current screen, so the container holds one fragment at a time.
     */
    fun showScreen(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    companion object {
        private const val LOGOUT_EXTRA = "LOGOUT"

        fun getLogoutIntent(context: Context, cls: Class<*>) = Intent(context, cls).putExtra(LOGOUT_EXTRA, true)
    }
}
