/*
 * Maps each server action to one suspend call with its fixed arguments. Each returns the Retrofit
 * Response for the caller to check, and a failed connection throws an IOException to the caller.
 */
package com.ixritec.common.network

import com.ixritec.common.network.models.DeviceInfoBody
import com.ixritec.common.network.models.withdrawal.WithdrawalRequest

/**
 * The calls the screens make. The client is built per call, so a changed api.host or session
 * takes effect at once.
 */
object Network {
    private val api get() = Api.create()

    suspend fun auth() = api.auth(null, null)

    /**
     * Asks for news and events along with the profile.
     */
    suspend fun getProfile() = api.getProfile(readNews = true, getBlacklist = null, readEvents = true)

    suspend fun signUp(params: Map<String, String>) = api.signUp(DeviceInfoBody(), null, params)

    suspend fun getChestInfo() = api.getChestInfo()

    suspend fun sendChestAttempt() = api.sendChestAttempt()

    suspend fun getEvents() = api.getEvents(null)

    suspend fun createWithdrawal(request: WithdrawalRequest) = api.createWithdrawal(request)

    suspend fun takeWithdrawalCode(id: Long) = api.takeWithdrawalCode(id)

    suspend fun activateWithdrawalCode(id: Long) = api.activateWithdrawalCode(id)
}
