/*
 * Adds an ImageView showing imageId to the bottom of one of four screen layouts, choosing the
 * layout code from the runtime type of screenType. Each setup path builds the image with
 * bottomImage. It then anchors the image below a known view and to the parent bottom, applies the
 * optional margins, and adds it to a container. The invite-code and help paths first re-anchor
 * existing views so the image has room. Only constructor values are kept, so every call that
 * reaches a setup path adds another ImageView.
 */
package com.ixritec.common.config.uifc

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixritec.common.R
import com.ixritec.common.util.helpers.asPx

/* add image to bottom */
class BottomImageUifc(
    private val screenType: ScreenType,
    private val imageId: Int,
    private val margins: MarginsData? = null
) : IUiFlavorConfigurable {

    /**
     * Only landscape returns early, so square or undefined orientation still gets the image. A
     * screenType other than the four checked below changes nothing, and savedInstanceState is not
     * read.
     */
    override fun applyFlavorUiConfig(activity: Activity, view: View, savedInstanceState: Bundle?) {

        val orientation = activity.resources.configuration.orientation

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) return

        if (screenType is PromoScreen) {
            setupImageForPromoScreen(activity, view, margins)
        } else if (screenType is InviteScreen) {
            setupImageForInviteScreen(activity, view, margins)
        } else if (screenType is InviteCodeScreen) {
            setupImageForInviteCodeScreen(activity, view, margins)
        } else if (screenType is HelpScreen) {
            setupImageForHelpScreen(activity, view, margins)
        }

    }

    private fun setupImageForPromoScreen(
        activity: Activity,
        view: View,
        margins: MarginsData?
    ) {
        if (view !is ConstraintLayout) return

        val bottomImg: ImageView = bottomImage(activity)

        // Height 0 with both top and bottom constraints set below makes the image stretch over the
        // space between LinearLayout02 and the parent bottom.
        val constraintParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            0
        )

        // The start and end values of MarginsData fill the left and right slots of setMargins, and
        // all four values are taken as pixels.
        if (margins != null) {
            constraintParams.setMargins(
                margins.start, margins.top, margins.end, margins.bottom
            )
        }
        // Declared non-null, so a layout without LinearLayout02 throws here instead of skipping.
        val refCodeInputLl: LinearLayout = view.findViewById(R.id.LinearLayout02)
        constraintParams.topToBottom = refCodeInputLl.id
        constraintParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        bottomImg.layoutParams = constraintParams
        view.addView(bottomImg)
    }

    private fun setupImageForInviteCodeScreen(
        activity: Activity,
        view: View,
        margins: MarginsData?
    ) {
        if (view !is ConstraintLayout) return

        val bottomImg: ImageView = bottomImage(activity)

        val constraintParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            0
        )

        if (margins != null) {
            constraintParams.setMargins(
                margins.start, margins.top, margins.end, margins.bottom
            )
        }
        val refCodeInputTv: TextView = view.findViewById(R.id.tv_invite_code_instruction)
        constraintParams.topToBottom = refCodeInputTv.id
        constraintParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        bottomImg.layoutParams = constraintParams
        view.addView(bottomImg)

        // The image now hangs below the instruction text, so the text is detached from the parent
        // bottom and placed below LinearLayout02 with asPx(20) more top margin. Without unsetting
        // bottomToBottom, its old bottom constraint would remain.
        val refcodeParams = refCodeInputTv.layoutParams as? ConstraintLayout.LayoutParams
        refcodeParams?.let {
            it.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            val refCodeInputLl: LinearLayout = view.findViewById(R.id.LinearLayout02)
            it.topToBottom = refCodeInputLl.id
            it.setMargins(
                it.leftMargin, it.topMargin + asPx(20), it.rightMargin, it.bottomMargin
            )
        }
    }

    /**
     * This path does not check the root type. It builds RelativeLayout params and adds the image
     * to inviteRootRl instead of to the root.
     */
    private fun setupImageForInviteScreen(
        activity: Activity,
        view: View,
        margins: MarginsData?
    ) {
        val bottomImg: ImageView = bottomImage(activity)

        val relativeLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        if (margins != null) {
            relativeLayoutParams.setMargins(margins.start, margins.top, margins.end, margins.bottom)
        }

        relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.invite_code_ll)
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        bottomImg.layoutParams = relativeLayoutParams

        // With a nullable lookup, a missing inviteRootRl means the image is built but never added.
        val invitebackgroundRl: RelativeLayout? = view.findViewById(R.id.inviteRootRl)
        invitebackgroundRl?.addView(bottomImg)
    }

    /**
     * The content block becomes top-aligned wrap-content, and user_info_ll moves from the parent
     * bottom to just below it, freeing the bottom for the image. A missing help_content_ll,
     * user_info_ll or helpRootRl throws.
     */
    private fun setupImageForHelpScreen(activity: Activity, view: View, margins: MarginsData?) {
        val helpContentLL: LinearLayout = view.findViewById(R.id.help_content_ll)
        helpContentLL.gravity = Gravity.TOP
        (helpContentLL.layoutParams as? RelativeLayout.LayoutParams)?.let {
            it.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            it.removeRule(RelativeLayout.ABOVE)
        }

        (view.findViewById<LinearLayout>(R.id.user_info_ll).layoutParams as? RelativeLayout.LayoutParams)?.let {
            it.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            it.addRule(RelativeLayout.BELOW, R.id.help_content_ll)
            // Overwrites all four margins, so any start, end or bottom margin from the layout is
            // dropped.
            it.setMargins(0, asPx(16), 0, 0)
        }

        val bottomImg: ImageView = bottomImage(activity)
        val relativeLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The parent bottom is free for this rule only because ALIGN_PARENT_BOTTOM was removed
        // from user_info_ll above.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.user_info_ll)
        if (margins != null) {
            relativeLayoutParams.setMargins(margins.start, margins.top, margins.end, margins.bottom)
        }

        bottomImg.layoutParams = relativeLayoutParams
        view.findViewById<RelativeLayout>(R.id.helpRootRl).addView(bottomImg)
    }

    /**
     * Creates a new ImageView on each call. adjustViewBounds lets its bounds follow the drawable's
     * aspect ratio, and FIT_END pushes the picture to the bottom end of the space it gets.
     */
    private fun bottomImage(context: Context): ImageView {
        val bottomImg = ImageView(context)
        bottomImg.setImageResource(imageId)
        bottomImg.adjustViewBounds = true
        bottomImg.scaleType = ImageView.ScaleType.FIT_END
        return bottomImg
    }
}
