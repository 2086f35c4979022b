/*
 * Holds the account screen's layout, a title that is re-read from resources on each access, and
 * message keys mapped to view ids.
 */
package com.ixritec.common.gui.fragments.account

import com.codesncoins.ff.R as FfR
import com.ixritec.common.R
import com.ixritec.common.util.helpers.asString

object AccountFragmentConfig {
    val layoutRes = R.layout.account

    val titleText: String
        get() = R.string.menu_account_label.asString()

    /**
     * The ids come from two different R classes, and a repeated key would replace the earlier
     * entry.
     */
    val keyBindsMap: Map<String, Int> = HashMap<String, Int>().apply {
        put(
            "message.withdrawal_warning",
            R.id.tvTransferInfo
        )
        
        put(
            "message.withdrawal_instruction",
            FfR.id.instructionTv
        )
        
        put(
            "message.withdrawal_condition",
            FfR.id.withdrawInfoTv
        )
    }
}
