/*
 * Builds and shows the account screen's tutorial dialog: a title, a separator, then points from a
 * string array resource. The title and points use black, and the points also get the highlight
 * color.
 */
package com.ixritec.common.gui.fragments.account

import com.ixritec.common.BuildConfig
import com.ixritec.common.R
import com.ixritec.common.gui.util.views.tip.TipItemStyleSettings
import com.ixritec.common.gui.util.views.tip.TipSeparatorItem
import com.ixritec.common.gui.util.views.tip.TipTitleItem
import com.ixritec.common.gui.util.views.tip.mapTutorialPoints
import com.ixritec.common.gui.util.views.tip.showTipDialog
import com.ixritec.common.util.helpers.asColor
import com.ixritec.common.util.helpers.asString

class AccountFragment : AccountBaseFragment() {

    override fun showTipDialog() {
        // Both colors are resolved once and shared by the title and point styles.
        val black = android.R.color.black.asColor()
        val highlighted = R.color.highlightMainColor.asColor()

        requireContext().showTipDialog(
            buildList {
                add(
                    TipTitleItem(
                        R.string.tutorial_title.asString(), true,
                        style = TipItemStyleSettings(black)
                    )
                )
                add(TipSeparatorItem())
                // The points receive the "withdrawal_hint_" prefix and a pair of 1 with the
                // build's withdrawal URL.
                addAll(
                    R.array.tutorial_points.mapTutorialPoints(
                        requireContext(),
                        "withdrawal_hint_",
                        Pair(1, BuildConfig.WITHDRAWAL_URL),
                        style = TipItemStyleSettings(black, highlighted)
                    )
                )
            }
        )
    }
}
