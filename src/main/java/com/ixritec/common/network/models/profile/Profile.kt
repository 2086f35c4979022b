/*
 * Profile answer and its parts: IxriTecUtil copies UserResponseDto into UserProfile and the stored
 * preferences, and picks the pay-system label by matching psId against PaySystemDto ids.
 */
package com.ixritec.common.network.models.profile

import com.ixritec.common.network.models.base.BaseResponse

/**
 * The profile answer; balance is in hundredths, events are texts to show the user once.
 */
class UserResponseDto(
    val balance: Long? = null,
    val minSumStr: String? = null,
    val gainedStr: String? = null,
    val gainedRefStr: String? = null,
    val paySystemList: List<PaySystemDto>? = null,
    val psId: Long? = null,
    val userName: String? = null,
    val events: List<String>? = null
) : BaseResponse()

data class PaySystemDto(
    val id: Long = 0,
    val title: String? = null,
    val gameNameRequired: Boolean = false,
    val minPaymentSumInCurrency: Int? = null,
    val localizations: Map<String, String>? = null,
    val meta: PaySystemMetaDto? = null
)

data class PaySystemMetaDto(
    val showTipView: Boolean = false,
    val tipLink: String? = null,
    val youtubeTipVideo: String? = null,
    val tipLayout: String? = null
)

/**
 * In the events test a HIDDEN code arrives with no code string, and the code is filled once it is
 * TAKEN.
 */
data class GiftCodeDto(var code: String? = null, var state: GiftCodeStatusDto? = null)

/**
 * HIDDEN: a code to take; TAKEN: shown, to enter in the shop; ACTIVATED: entered.
 */
enum class GiftCodeStatusDto { EMPTY, HIDDEN, TAKEN, ACTIVATED }
