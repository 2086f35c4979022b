/*
 * Backs the pay-system spinner and applies flavor tweaks to every row it hands out, both closed
 * and in the drop-down.
 */
package com.ixritec.common.gui.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.ixritec.common.config.uifc.UIFlavorConfig
import com.ixritec.common.gui.fragments.account.PsItem
import com.ixritec.common.network.models.profile.PaySystemDto

/**
 * The pay-system spinner's items; an item's id is its pay system's id (-1 for the placeholder).
 */
class PaysystemListAdapter(private val activity: Activity) :
    ArrayAdapter<PsItem>(activity, android.R.layout.simple_spinner_item) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    /**
     * The placeholder has no pay system, so it gets -1.
     */
    override fun getItemId(position: Int) = getItem(position)?.paySystem?.id ?: -1L

    override fun hasStableIds() = true

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        super.getView(position, convertView, parent).also { view ->
            UIFlavorConfig.paysystemItemUifc.forEach { it.applyFlavorUiConfig(activity, view, null) }
        }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        super.getDropDownView(position, convertView, parent).also { view ->
            UIFlavorConfig.paysystemDropdownUifc.forEach { it.applyFlavorUiConfig(activity, view, null) }
        }

    /**
     * The placeholder's position, 0, when no item has the id.
     */
    fun findPositionById(id: Long?) = (0 until count).firstOrNull { getItemId(it) == id } ?: 0

    /**
     * mapNotNull drops the placeholder, so id -1 gives null.
     */
    fun findItemById(id: Long): PaySystemDto? = (0 until count).mapNotNull { getItem(it)?.paySystem }.firstOrNull { it.id == id }
}
