/*
 * Sends the typed message to the support address by mail when the button is pressed.
 */
package com.ixritec.common.gui.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.ixritec.common.R
import com.ixritec.common.util.MailUtil
import com.ixritec.common.util.preferences.Preferences
import com.ixritec.common.util.supportEmail

/**
 * Contact support: the user's message goes out by mail, signed with the session id.
 */
class SupportActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        val messageEt = findViewById<EditText>(R.id.supportMessageEt)
        findViewById<View>(R.id.supportSendBtn).setOnClickListener {
            // Read on each tap, so a session gained after the screen opened is used; orEmpty keeps
            // null out of the call.
            val userId = Preferences.activeSessionId.getString().orEmpty()
            MailUtil.sendEmailToSupport(this, userId, messageEt.text.toString(), supportEmail(), false)
        }
    }
}
