/*
 * Answer types of the backend calls; each extends BaseResponse, so a failed call's body still
 * parses into its exception, and most add no field of their own.
 */
package com.ixritec.common.network.models

import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.network.models.withdrawal.WithdrawalDto

class AuthorizeResponseDto(val sessionId: String? = null) : BaseResponse()

/**
 * The payouts for the events screen; stays null when the answer holds no events list.
 */
class EventsResponseDto(val events: ArrayList<WithdrawalDto>? = null) : BaseResponse()

class CodeResponseDto : BaseResponse()

class BonusCodeUseResponseDto : BaseResponse()

class CashbackResponseDto : BaseResponse()

class DirectLinkResponseDto : BaseResponse()

class PromoTrackResponseDto : BaseResponse()

class DeviceInfoBody
