/*
 * In portrait, recolors the promo screen's cancel button with highlightMainColor when the root
 * view is a ConstraintLayout. Other roots and landscape are left as they are.
 */
package com.ixritec.common.config.uifc

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asColor

class PromoUifc : IUiFlavorConfigurable {

    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {

        if (view is ConstraintLayout) {
            val orientation = activity.resources.configuration.orientation
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // Throws if a ConstraintLayout root has no refCodeCancelBtn.
                view.findViewById<Button>(R.id.refCodeCancelBtn).setTextColor(asColor(R.color.highlightMainColor))
            }
        }
    }
}
