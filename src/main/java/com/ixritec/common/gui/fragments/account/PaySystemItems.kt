/*
 * Spinner items for pay systems, a placeholder item, and a listener interface with a default for
 * the empty case.
 */
package com.ixritec.common.gui.fragments.account

import android.widget.AdapterView
import com.ixritec.common.R
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.util.helpers.asString

/**
 * A pay system in the spinner; shown by its title.
 */
open class PsItem(val paySystem: PaySystemDto?) {
    /**
     * ArrayAdapter shows an item's toString, so a missing title shows as blank text.
     */
    override fun toString() = paySystem?.title.orEmpty()
}

/**
 * The placeholder on top of the list, standing for no pay system.
 */
object SelectPsItem : PsItem(null) {
    override fun toString() = R.string.ps_select.asString()
}

/**
 * An item-selected listener that has nothing to do when the selection is gone.
 */
interface SimpleSpinnerAdapter : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
