/*
 * Holds a fixed list of IUiFlavorConfigurable steps for each screen, built once when the object is
 * first used. An empty list gives that screen no steps. Background steps come from two helpers
 * that differ only in passing true as the third BackgroundUifc argument.
 */
package com.ixritec.common.config.uifc

import com.ixritec.common.R

object UIFlavorConfig {

    /**
     * Promo and invite-code share one background drawable, but invite-code goes through
     * forceBackgroundUifc.
     */
    val promoCodeUifc = listOf(
        defaultPromoBottom,
        PromoUifc(),
        defaultBackgroundUifc(R.drawable.actionbar_promo_screen_background_img)
    )

    val inviteCodeUifc = listOf(
        defaultInviteCodeBottom,
        InviteCodeUifc(),
        forceBackgroundUifc(R.drawable.actionbar_promo_screen_background_img)
    )

    val helpUifc = listOf(
        defaultHelpBottom,
        defaultBackgroundUifc(R.drawable.actionbar_help_screen_background_img)
    )

    val inviteUifc = listOf(
        defaultInviteBottom,
        defaultBackgroundUifc(R.drawable.actionbar_invite_screen_background_img)
    )

    /**
     * The main screen pairs the play-button move with the force variant of its background.
     */
    val mainUifc = listOf(
        TwitchButtonUifc(),
        forceBackgroundUifc(R.drawable.actionbar_main_screen_background_img)
    )
    /**
     * The explicit type keeps the element type as IUiFlavorConfigurable; listOf would otherwise
     * infer List<BackgroundUifc>.
     */
    val accountUifc: List<IUiFlavorConfigurable> = listOf(defaultBackgroundUifc(R.drawable.actionbar_account_screen_background_img))
    val payoutsUifc: List<IUiFlavorConfigurable> = listOf(defaultBackgroundUifc(R.drawable.actionbar_payouts_screen_background_img))
    val chestUifc: List<IUiFlavorConfigurable> = listOf(defaultBackgroundUifc(R.drawable.actionbar_chest_screen_background_img))
    val cashbackUifc: List<IUiFlavorConfigurable> = listOf(defaultBackgroundUifc(R.drawable.actionbar_cashback_screen_background_img))
    val cybersportUifc: List<IUiFlavorConfigurable> = listOf(defaultBackgroundUifc(R.drawable.actionbar_cashback_screen_background_img))
    val offerwallsUifc: List<IUiFlavorConfigurable> = listOf(defaultBackgroundUifc(R.drawable.actionbar_main_screen_background_img))
    val mainItemUifc = listOf<IUiFlavorConfigurable>()
    val paysystemItemUifc = listOf<IUiFlavorConfigurable>()
    val paysystemDropdownUifc = listOf<IUiFlavorConfigurable>()
    val eventItemUifc = listOf<IUiFlavorConfigurable>()
    val historyUifc = listOf<IUiFlavorConfigurable>()
    val agreementUifc = listOf<IUiFlavorConfigurable>()
    val authorizeUifc = listOf<IUiFlavorConfigurable>()

    /**
     * Both helpers pass the same second argument. The literal exceeds Int range and is therefore a
     * Long, so toInt() is needed.
     */
    private fun defaultBackgroundUifc(backgroundId: Int): BackgroundUifc {
        return BackgroundUifc(
            backgroundId,
            0xFF1C1E2D.toInt()
        )
    }

    private fun forceBackgroundUifc(backgroundId: Int): BackgroundUifc =
        BackgroundUifc(backgroundId, 0xFF1C1E2D.toInt(), true)
}
