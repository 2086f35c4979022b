/*
 * Robolectric tests of the UIFlavorConfig lists. Each uifc is applied in order to a view tree
 * built by hand, and the tests check the children added, the colours, the layout rules that tie
 * views together and the status bar colour. The views come from a SupportActivity, whose window
 * receives the bar colour.
 */
package com.ixritec.common

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.activities.SupportActivity
import com.ixritec.common.util.helpers.asColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The promo, invite, help and main screens are not in this app: their uifcs are applied to views
 * that hold the ids they look up.
 */
@RunWith(RobolectricTestRunner::class)
class FlavorUiTest {
    private val activity: Activity = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
    /**
     * The colour the configs give the status bar, compared as an int.
     */
    private val barColor = 0xFF1C1E2D.toInt()

    /**
     * Adds each child under its id and returns the group, so a screen can be built in one
     * expression.
     */
    private fun <T : ViewGroup> T.with(vararg children: Pair<Int, View>) = apply {
        children.forEach { (id, child) -> addView(child.also { it.id = id }) }
    }

    private fun inviteCodeScreen() = ConstraintLayout(activity).with(
        R.id.LinearLayout02 to LinearLayout(activity),
        R.id.tv_invite_code_instruction to TextView(activity),
        R.id.refCodeCancelBtn to Button(activity)
    )

    @Test
    fun eachScreenGetsItsBottomImageColoursAndBar() {
        val inviteCode = inviteCodeScreen()
        UIFlavorConfig.inviteCodeUifc.forEach { it.applyFlavorUiConfig(activity, inviteCode, null) }
        // Three hand-made children plus one added by the config.
        assertEquals(4, inviteCode.childCount)
        assertEquals(R.color.highlightMainColor.asColor(), inviteCode.findViewById<Button>(R.id.refCodeCancelBtn).currentTextColor)
        val instruction = inviteCode.findViewById<View>(R.id.tv_invite_code_instruction).layoutParams as ConstraintLayout.LayoutParams
        assertEquals(R.id.LinearLayout02, instruction.topToBottom)
        assertEquals(barColor, activity.window.statusBarColor)

        val help = RelativeLayout(activity).with(R.id.help_content_ll to LinearLayout(activity), R.id.user_info_ll to LinearLayout(activity))
        // The root id is set as well, so configs that find the root by its id can reach it.
        help.id = R.id.helpRootRl
        UIFlavorConfig.helpUifc.forEach { it.applyFlavorUiConfig(activity, help, null) }
        assertEquals(3, help.childCount)
        val userInfo = help.findViewById<View>(R.id.user_info_ll).layoutParams as RelativeLayout.LayoutParams
        assertEquals(R.id.help_content_ll, userInfo.getRule(RelativeLayout.BELOW))

        val invite = RelativeLayout(activity).apply { id = R.id.inviteRootRl }
        UIFlavorConfig.inviteUifc.forEach { it.applyFlavorUiConfig(activity, invite, null) }
        // An empty invite root gains one child.
        assertEquals(1, invite.childCount)
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun twitchButtonMovesIntoTheBottomPanel() {
        val panel = RelativeLayout(activity)
        val main = RelativeLayout(activity).with(R.id.ivPlay to ImageView(activity), R.id.panelBottom to panel)
        // ivPlay starts as a direct child of main and must end up inside panelBottom.
        UIFlavorConfig.mainUifc.forEach { it.applyFlavorUiConfig(activity, main, null) }
        assertEquals(panel, main.findViewById<View>(R.id.ivPlay).parent)
        // 4 dp at density 1.5
        assertEquals(6, (main.findViewById<View>(R.id.ivPlay).layoutParams as ViewGroup.MarginLayoutParams).topMargin)
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeKeepsTheLayoutUnlessForced() {
        val promo = ConstraintLayout(activity).with(R.id.LinearLayout02 to LinearLayout(activity), R.id.refCodeCancelBtn to Button(activity))
        UIFlavorConfig.promoCodeUifc.forEach { it.applyFlavorUiConfig(activity, promo, null) }
        // In landscape the promo screen gains no child, and the bar keeps its colour.
        assertEquals(2, promo.childCount)
        assertNotEquals(barColor, activity.window.statusBarColor)

        val inviteCode = inviteCodeScreen()
        UIFlavorConfig.inviteCodeUifc.forEach { it.applyFlavorUiConfig(activity, inviteCode, null) }
        // The invite-code screen gains no child in landscape either, yet it still sets the bar
        // colour.
        assertEquals(3, inviteCode.childCount)
        assertEquals(barColor, activity.window.statusBarColor)
    }
}
