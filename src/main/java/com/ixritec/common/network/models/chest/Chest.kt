/*
 * Models for the chest lottery: ChestInfoDto is read when the chest screen opens, and each attempt
 * returns ChestResultDto with the prize, the refreshed info and the new balance.
 */
package com.ixritec.common.network.models.chest

import com.ixritec.common.network.models.base.BaseResponse

/**
 * Sums are in hundredths, but jackpotPaymentValue, which is whole currency; nextFreeLotteryAttempt
 * is the millis until the next free chest.
 */
class ChestInfoDto(
    val canAttempt: Boolean = false,
    val expense: Long = 0,
    val jackpotPayment: Long = 0,
    val jackpotPaymentValue: Long = 0,
    val jackpotWinRate: Double = 0.0,
    val nextFreeLotteryAttempt: Long = 0
) : BaseResponse()

class ChestPrizeDto(val name: String? = null, val payment: Long? = null)

/**
 * In ChestTest a userBalance of 1750 shows as "17 dia." on screen and is stored as 1750.
 */
class ChestResultDto(
    val prizeData: ChestPrizeDto? = null,
    val lotteryInfoData: ChestInfoDto? = null,
    val userBalance: Long? = null
) : BaseResponse()
