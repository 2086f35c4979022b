/*
 * Moves the ivPlay image into panelBottom, sizing it to a third of the screen's pixel width and
 * placing it above progressBar.
 */
package com.ixritec.common.config.uifc

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asPx

class TwitchButtonUifc : IUiFlavorConfigurable {

    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {

        val twitchButton: ImageView = view.findViewById(R.id.ivPlay)
        twitchButton.adjustViewBounds = true
        (twitchButton.layoutParams as? RelativeLayout.LayoutParams)?.let {
            it.width = view.resources.displayMetrics.widthPixels / 3
            it.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            it.setMargins(asPx(4), asPx(4), asPx(4), asPx(4))
            view.elevation = asPx(2).toFloat()
            it.removeRule(RelativeLayout.CENTER_VERTICAL)
            it.addRule(RelativeLayout.ABOVE, R.id.progressBar)
        }

        (twitchButton.parent as? ViewGroup)?.removeView(twitchButton)
        view.findViewById<RelativeLayout>(R.id.panelBottom).addView(twitchButton)
    }
}
