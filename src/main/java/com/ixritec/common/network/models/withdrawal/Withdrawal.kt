/*
 * A payout as the events list returns it, together with the request that creates one;
 * NotReadyReasonDto says why a payout can't be paid yet.
 */
package com.ixritec.common.network.models.withdrawal

import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.network.models.profile.GiftCodeDto
import com.ixritec.common.network.models.profile.PaySystemDto

/**
 * id may be absent, as for the READY entry in EventsTest; the take and activate calls put the id
 * in their path.
 */
data class WithdrawalDto(
    var id: Long? = null,
    var state: WithdrawalStateDto? = null,
    var notReadyReason: NotReadyReasonDto? = null,
    var account: String? = null,
    var paymentInCurrency: Int? = null,
    var paySystem: PaySystemDto? = null,
    var giftCode: GiftCodeDto? = null
)

enum class NotReadyReasonDto {
    IP_BANNED,
    ACCOUNT_BANNED,
    GAME_NAME_BANNED,
    FRAUD_ALERT,
    INVALID_PAYSYSTEM,
    WITHDRAWAL_LIMIT_EXCEPTION,
    GAME_UID_NOT_DEFINED
}

/**
 * Gson writes it as {"paySystemId":1,"account":"Player1"}, the body EventsTest checks.
 */
class WithdrawalRequest(val paySystemId: Long?, val account: String?)

class WithdrawalResponseDto : BaseResponse()

class FbAuthRequest
