/*
 * Per-flavor UI tweaks that screens apply to their views after inflation. Each
 * IUiFlavorConfigurable gets the activity, the inflated view and the saved state. ScreenType marks
 * which screen a tweak targets, and ready-made bottom-image tweaks exist for the four screens.
 */
package com.ixritec.common.config.uifc

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.ixritec.common.R
import com.ixritec.common.util.helpers.asDrawable

/**
 * A flavor's change to a screen or item view, applied once the view is inflated.
 */
interface IUiFlavorConfigurable {
    fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?)
}

sealed class ScreenType

object PromoScreen : ScreenType()

object InviteScreen : ScreenType()

object InviteCodeScreen : ScreenType()

object HelpScreen : ScreenType()

class MarginsData(val start: Int, val top: Int, val end: Int, val bottom: Int)

/**
 * Puts the background on the screen's action bar and colours the status bar; skipped in landscape
 * unless forced.
 */
class BackgroundUifc(private val backgroundId: Int, private val color: Int, private val force: Boolean = false) :
    IUiFlavorConfigurable {

    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {
        val landscape = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (landscape && !force) return
        // actionBar is null when the activity has no framework action bar; the safe call then
        // skips the background, but the status bar is still coloured.
        activity.actionBar?.setBackgroundDrawable(backgroundId.asDrawable())
        activity.window.statusBarColor = color
    }
}

/**
 * One bottom-image tweak per screen type, each pairing the screen with its own drawable.
 */
val defaultPromoBottom = BottomImageUifc(PromoScreen, R.drawable.bottom_promo_img)
val defaultInviteCodeBottom = BottomImageUifc(InviteCodeScreen, R.drawable.bottom_invite_code_img)
val defaultHelpBottom = BottomImageUifc(HelpScreen, R.drawable.bottom_help_img)
val defaultInviteBottom = BottomImageUifc(InviteScreen, R.drawable.bottom_invite_img)
