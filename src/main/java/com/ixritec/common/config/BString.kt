/*
 * Builds the app's user-facing text by filling localized string resources with currency labels,
 * game and user-name labels, the support address, and values from the user profile, withdrawal
 * records and pay systems. Every function is stateless and reads resources and helper values at
 * call time. Several functions choose between two resources based on AppConfig flags such as
 * hasMultiserver and requireAccount. Amounts kept in hundredths (profile balance, referral bonus)
 * are divided by 100 before formatting. Emphasis markers are split across two arguments so that
 * one span wraps several values.
 */
package com.ixritec.common.config

import com.ixritec.common.R
import com.ixritec.common.network.models.profile.PaySystemDto
import com.ixritec.common.network.models.withdrawal.NotReadyReasonDto
import com.ixritec.common.network.models.withdrawal.WithdrawalDto
import com.ixritec.common.util.appName
import com.ixritec.common.util.buttonCurrencyTextStr
import com.ixritec.common.util.fullCurrencyStr
import com.ixritec.common.util.fullCurrencyTextStr
import com.ixritec.common.util.gameName
import com.ixritec.common.util.helpers.asFormattedString
import com.ixritec.common.util.helpers.asString
import com.ixritec.common.util.menuCurrencyTextStr
import com.ixritec.common.util.models.UserProfile
import com.ixritec.common.util.preferences.UserPreferences
import com.ixritec.common.util.shortCurrencyStr
import com.ixritec.common.util.shortCurrencyTextStr
import com.ixritec.common.util.supportEmail
import com.ixritec.common.util.userNameType
import java.util.Locale

object BString {

    fun cashbackAllEarnedText(value: Double) = asFormattedString(R.string.cashback_all_earned_text, value)
    fun cashbackCounterText() = asFormattedString(R.string.cashback_counter_text, fullCurrencyStr())
    fun cashbackMainTitle(count: Long?, currencyText: String) = asFormattedString(R.string.cashback_main_title, count, currencyText)

    fun didntGetCurrency() = asFormattedString(R.string.didnt_get_coins, shortCurrencyTextStr())
    fun didntGetCode() = asFormattedString(R.string.didnt_get_coins, asString(R.string.code_label))

    /**
     * Divides the balance by 100.0 and formats it with one decimal in the default locale, e.g.
     * 1234 becomes "12.3". Yields null when the balance is null.
     */
    fun accountBalanceString(userProfile: UserProfile) = userProfile.balance?.let {
        "%.1f".format(it / 100.0)
    }

    fun accountRemainingString(userProfile: UserProfile): String? {
        // Returns null when the balance is missing; the next line also returns null when minSumStr
        // is null or not numeric.
        val gained = userProfile.balance?.let { it / 100.0 } ?: return null
        // Example: balance 350 gives 3.5, and minSumStr "10" leaves 6.5, shown as "<label> 6.5".
        // When the balance already exceeds the minimum, the remainder is clamped to 0.0 rather
        // than shown negative.
        val left = (userProfile.minSumStr?.toDoubleOrNull()?.minus(gained))?.coerceAtLeast(0.0) ?: return null
        return "${asString(R.string.account_remaining_label)} ${"%.1f".format(left)}"
    }
    fun accountUsernameInputString() = asFormattedString(R.string.username_input_text, gameName(), userNameType())
    fun accountUsernameHint() = asFormattedString(R.string.account_info_email_hint, userNameType())
    fun accountInfoEmailHintString() = asFormattedString(R.string.account_info_email_hint, userNameType())
    fun accountUsernameNotValid() = asFormattedString(R.string.email_not_valid_message, gameName(), userNameType())
    fun accountUsernameNotChanged() = asFormattedString(R.string.email_not_changed, gameName(), userNameType())


    /**
     * "**" opens before the amount and closes after the currency label, so both values sit inside
     * one emphasized span.
     */
    fun infoTextWithdraw(minSumArgs: String) = asFormattedString(R.string.info_text_withdraw, "**$minSumArgs", "${fullCurrencyStr()}**")

    fun didntGetCoinsTextString() = asFormattedString(R.string.didnt_get_coins_text, appName(), menuCurrencyTextStr())

    /**
     * The !! throws a NullPointerException when no profile is passed, as it also does in
     * withdrawnTextString below.
     */
    fun referralTextString(userProfile: UserProfile?) = asFormattedString(R.string.referral_text, menuCurrencyTextStr(), userProfile!!.gainedRefStr)

    fun withdrawnTextString(userProfile: UserProfile?) = asFormattedString(R.string.withdrawn_text, userProfile!!.gainedStr)

    /**
     * Written as a when expression with no else, so adding a constant to NotReadyReasonDto stops
     * this from compiling until a branch is added.
     */
    fun NotReadyReasonDto.getWithdrawErrorMessageString() = when (this) {

        // Banned
        NotReadyReasonDto.IP_BANNED,
        NotReadyReasonDto.ACCOUNT_BANNED -> asFormattedString(R.string.main_event_banned_text, supportEmail())

        NotReadyReasonDto.GAME_NAME_BANNED -> asFormattedString(R.string.main_event_banned_text, supportEmail())

        // Fraud alert - Device not supported
        NotReadyReasonDto.FRAUD_ALERT -> asFormattedString(R.string.main_event_device_not_supported_text, supportEmail())

        NotReadyReasonDto.INVALID_PAYSYSTEM -> asString(R.string.game_uid_not_defined_exception)

        NotReadyReasonDto.WITHDRAWAL_LIMIT_EXCEPTION -> asString(R.string.withdrawal_limit_exception)

        // Reuses the full "define username" message, filled with currency, user-name type and game
        // name.
        NotReadyReasonDto.GAME_UID_NOT_DEFINED -> eventGameUidNotDefinedString()
    }

    /**
     * minSumStr is parsed as a Double and truncated to Int, so "10.9" shows as 10. A null profile,
     * a null minSumStr or a non-numeric minSumStr throws.
     */
    fun withdrawEventsEmptyString(userProfile: UserProfile?) = asFormattedString(R.string.withdraw_events_empty, "**" + userProfile!!.minSumStr!!.toDouble().toInt(), "${shortCurrencyStr()}**")


    /**
     * buttonCurrencyTextStr is read as a property, not called. The result is upper-cased with the
     * device locale.
     */
    fun offersButtonTextString() = asFormattedString(R.string.offers_button_text, buttonCurrencyTextStr).uppercase(Locale.getDefault())

    fun bonusCodeEnterLabelCommonString() = asFormattedString(R.string.bonus_code_enter_label_common, fullCurrencyTextStr())

    fun prizeTypeString(lotteryPrizeName: String, payment: Int): String {

        // The map is rebuilt on each call. SMALL, MEDIUM and BIG prizes share the same text and
        // chest image.
        val map = mutableMapOf<String, Pair<Int, Int>>()

        map["NO_PRIZE"] = R.string.dont_be_sad to R.drawable.chest_empty
        map["SMALL_PRIZE"] = R.string.congratulations to R.drawable.chest_some_money
        map["MEDIUM_PRIZE"] = R.string.congratulations to R.drawable.chest_some_money
        map["BIG_PRIZE"] = R.string.congratulations to R.drawable.chest_some_money
        map["JACKPOT"] = R.string.congratulations to R.drawable.chest_jack_pot

        // Only the text resource of the pair is used; the drawable is discarded. A prize name
        // missing from the map makes !! throw.
        val (text, _) = map[lotteryPrizeName]!!
        return asFormattedString(text, payment, fullCurrencyStr(payment, false))
    }

    fun openChestAndGetMoneyString(jackpotPaymentValue: Long) = asFormattedString(R.string.open_chest_and_get_money, "**$jackpotPaymentValue", "${shortCurrencyStr()}**")

    fun noBalanceForOpenString() = asFormattedString(R.string.no_balance_for_open, fullCurrencyStr())

    fun shareTextString(refCode: String, referralInviteBonus: Long) = asFormattedString(
            R.string.share_text, refCode, fullCurrencyStr((referralInviteBonus / 100).toInt(), true), AppConfig.googlePlayUrl
    )

    fun menuInviteLabelString() = asFormattedString(R.string.menu_invite_label, menuCurrencyTextStr())
    fun webViewPlayerIdTipString(playerId: String) = asFormattedString(R.string.web_view_player_id_tip, playerId)
    fun webViewRedeemCodeTipString(code: String) = asFormattedString(R.string.web_view_redeem_code_tip, code)

    fun eventGameUidNotDefinedString(): String = asFormattedString(
        R.string.main_event_withdrawal_failed_define_username_text,
        menuCurrencyTextStr(),
        userNameType(),
        gameName()
    )

    /**
     * Each onboarding tier formats its own fixed amount through shortCurrencyStr with the same
     * false flag.
     */
    fun onbDiamondTaskRewardString(): String = asFormattedString(R.string.onb_diamond_task_reward, shortCurrencyStr(25_000, false))
    fun onbPlatinumTaskRewardString(): String = asFormattedString(R.string.onb_platinum_task_reward, shortCurrencyStr(12_500, false))
    fun onbRoyalTaskRewardString(): String = asFormattedString(R.string.onb_royal_task_reward, shortCurrencyStr(7_000, false))
    fun onbMagicTaskRewardString(): String = asFormattedString(R.string.onb_magic_task_reward, shortCurrencyStr(3_000, false))


    fun refcodeTipString() = asFormattedString(R.string.refcode_tip, fullCurrencyTextStr())

    /**
     * Branch order matters: when no game name is required, the server-only text wins regardless of
     * hasMultiserver.
     */
    fun saveUserDataString(currentPaySystem: PaySystemDto): String = when {
        !currentPaySystem.gameNameRequired -> asString(R.string.save_server)
        AppConfig.hasMultiserver -> asFormattedString(R.string.save_email_server, userNameType())
        else -> asFormattedString(R.string.save_email, userNameType())
    }

    fun userDataEditingString(userInput: String?): String = asFormattedString(
        if (AppConfig.hasMultiserver) R.string.email_editing_message_multiserver else R.string.email_editing_message,
        userInput,
        fullCurrencyTextStr()
    )

    fun eventInvalidAccountString(account: String? = null): String {
        // Both resources receive the same three arguments in the same order: currency text, name,
        // game name.
        val textRes = if (AppConfig.hasMultiserver) {
            R.string.main_event_invalid_username_multiserver_text
        } else {
            R.string.main_event_invalid_username_text
        }
        // Falls back to the saved game name, then to the generic user name label
        val name = account ?: UserPreferences.gameName.getString() ?: userNameType()
        return asFormattedString(textRes, fullCurrencyTextStr(), name, gameName())
    }

    fun redeemPayoutString(item: WithdrawalDto): String? {
        val textRes = if (AppConfig.requireAccount) {
            R.string.redeem_payout
        } else {
            R.string.redeem_payout_no_account
        }
        val account = item.account
        // Prefers the withdrawal's own amount, otherwise the pay system's minimum truncated to
        // Int. With neither present, or with no pay-system title, the function returns null.
        val payment = item.paymentInCurrency ?: item.paySystem?.minPaymentSumInCurrency?.toInt() ?: return null
        val currency = shortCurrencyStr(payment, false)
        val title = item.paySystem?.title ?: return null
        // Both resource variants get four arguments, including the account. A null account is
        // rendered as the text "null" by the string template.
        return asFormattedString(
            textRes,
            "<b>$payment", "$currency</b>",
            "<b>$title</b>",
            "<b>$account</b>"
        )
    }

    /**
     * The default full currency string fills the first two slots, and the multiplier formatted
     * through fullCurrencyStr fills the third.
     */
    fun adjoeWarningText(multiplier: Double) = asFormattedString(
        R.string.adjoe_warning_text,
        fullCurrencyStr(),
        fullCurrencyStr(),
        fullCurrencyStr(multiplier, false, false)
    )
}
