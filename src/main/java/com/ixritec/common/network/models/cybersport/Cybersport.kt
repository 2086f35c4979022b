/*
 * These types carry no data: the request is empty and the answer holds only BaseResponse's
 * exception.
 */
package com.ixritec.common.network.models.cybersport

import com.ixritec.common.network.models.base.BaseResponse

class CybersportStartRequest

class CybersportUserResponse : BaseResponse()
