/*
 * In portrait, recolors the invite-code screen's cancel button with highlightMainColor and its
 * instruction text with textMainColor, acting only when the root is a ConstraintLayout.
 */
package com.ixritec.common.config.uifc

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asColor

class InviteCodeUifc : IUiFlavorConfigurable {

    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {

        // Both lookups are non-null calls, so a ConstraintLayout root lacking either view throws.
        // Only landscape is skipped.
        if (view is ConstraintLayout) {
            val orientation = activity.resources.configuration.orientation
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                view.findViewById<Button>(R.id.refCodeCancelBtn)
                    .setTextColor(asColor(R.color.highlightMainColor))
                view.findViewById<TextView>(R.id.tv_invite_code_instruction)
                    .setTextColor(asColor(R.color.textMainColor))
            }
        }
    }
}
