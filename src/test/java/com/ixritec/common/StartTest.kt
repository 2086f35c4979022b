/*
 * Drives the app's start against a TestBackend. One test checks that a fresh start signs in as a
 * guest, stores the session and profile, and shows the account screen with the profile's event in
 * a dialog. The other checks that logout restarts the task and that only the new start signs in
 * again.
 */
package com.ixritec.common

import android.content.Intent
import android.view.View
import com.ixritec.common.gui.activities.LaunchActivity
import com.ixritec.common.gui.fragments.account.AccountFragment
import com.ixritec.common.util.preferences.Preferences
import com.ixritec.common.util.preferences.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The backend is built per test instance, so each test gets its own server and api.host. The
     * account answer gains an events list, inserted just before the psId key of the stock profile.
     */
    private val backend = TestBackend().apply {
        answer("GET /ff/authorize", """{"sessionId":"guest-1"}""")
        answer("GET /ff/account", TestBackend.profile().replace("\"psId\"", "\"events\":[\"Welcome!\"],\"psId\""))
    }

    @Test
    fun startSignsInAsGuestLoadsTheProfileAndShowsTheAccountScreen() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is AccountFragment }

        // Exactly one authorize call is expected, with no id_token query parameter; route matching
        // ignores the query, so such a call would still count here.
        assertNull(backend.requested("GET /ff/authorize").single().requestUrl.queryParameter("id_token"))
        assertEquals("guest-1", Preferences.activeSessionId.getString())
        // 1250 and Player1 are the defaults of TestBackend.profile.
        assertEquals(1250L, UserPreferences.balance.getLong())
        assertEquals("Player1", UserPreferences.user.getUser()!!.userName)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.screenButtons).visibility)
        assertEquals("Welcome!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun logoutClearsTheSessionAndSignsInAfresh() {
        // A stale session is stored first, so the logout button is reached without a new sign-in.
        Preferences.activeSessionId.putString("old")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.logoutBtn)?.isShown == true }

        activity.findViewById<View>(R.id.logoutBtn).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // Only the clear-task bit is checked; other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Logout itself makes no authorize call; only the activity started from its intent does.
        assertEquals(0, backend.requested("GET /ff/authorize").size)

        Robolectric.buildActivity(LaunchActivity::class.java, intent).setup()
        waitUntil { Preferences.activeSessionId.getString() == "guest-1" }
        assertEquals(1, backend.requested("GET /ff/authorize").size)
    }
}
