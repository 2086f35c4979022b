/*
 * Shared error envelope: any answer type read from an error body exposes its ExceptionDto.
 */
package com.ixritec.common.network.models.base

/**
 * Every answer of the backend; an error answer carries only the exception.
 */
open class BaseResponse {
    var exception: ExceptionDto? = null
}

/**
 * A body such as {"exception":{"type":"NOT_ENOUGH_MONEY"}} fills type and leaves message null.
 */
class ExceptionDto(val type: String? = null, val message: String? = null)
