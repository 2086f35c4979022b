/*
 * Checks the query parameters that Api.create() adds to requests: the session id as id_token
 * together with the language, except on the tracking and auth calls.
 */
package com.ixritec.common

import com.ixritec.common.network.Api
import com.ixritec.common.util.preferences.Preferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private val backend = TestBackend()

    @Test
    fun sessionIdAndLanguageGoOnEveryCallButTheAuthCalls() = runBlocking {
        val api = Api.create()
        api.getChestInfo()
        // With no stored session id there is no id_token at all.
        assertNull(backend.requests.last().requestUrl.queryParameter("id_token"))

        Preferences.activeSessionId.putString("s1")
        api.getChestInfo()
        api.completeTrackedPromo(7)
        api.auth(null, "google")
        // The first request, made before the session id was stored, is skipped.
        val (chest, tracking, auth) = backend.requests.drop(1)
        assertEquals("s1", chest.requestUrl.queryParameter("id_token"))
        assertEquals("en", chest.requestUrl.queryParameter("lang"))
        assertEquals("s1", tracking.requestUrl.queryParameter("sessionId"))
        assertNull(tracking.requestUrl.queryParameter("id_token"))
        // There is exactly one id_token, the auth call's own argument, so the session id isn't
        // added on top of it.
        assertEquals(listOf("google"), auth.requestUrl.queryParameterValues("id_token"))
        assertNull(auth.requestUrl.queryParameter("lang"))
    }
}
