/*
 * Fakes the HTTP backend with MockWebServer. Constructing a TestBackend starts the server, routes
 * the app's traffic to it through the api.host system property, and serves canned JSON per method
 * and path, with a stock profile by default. waitUntil pumps the Robolectric main looper until a
 * condition holds, so tests interleave UI frames with replies from the server threads.
 */
package com.ixritec.common

import android.os.Looper
import android.view.View
import com.ixritec.common.gui.activities.LaunchActivity
import com.ixritec.common.util.preferences.Preferences
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The backend of a test: answers each "METHOD /path" with the JSON set for it, anything else with
 * 404, and keeps every request. The app is pointed at it through api.host.
 */
class TestBackend : Dispatcher() {
    private val answers = mutableMapOf<String, MockResponse>()
    /**
     * The list is copy-on-write because dispatch appends on the server's threads while tests read
     * it from the main thread.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val server = MockWebServer().also {
        it.dispatcher = this
        it.start()
        System.setProperty("api.host", it.url("/").toString())
    }

    init {
        answer("GET /ff/account", profile())
        answer("POST /ff/signup", profile())
    }

    /**
     * Starts the app with a session; returns once the profile is loaded and the screens can open.
     */
    fun startApp(): LaunchActivity {
        Preferences.activeSessionId.putString("s1")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.screenButtons).isShown }
        return activity
    }

    fun answer(route: String, json: String, code: Int = 200) {
        // A later answer for the same route replaces the earlier one, as StartTest does for the
        // account.
        answers[route] = MockResponse().setResponseCode(code).setBody(json)
    }

    fun requested(route: String) = requests.filter { route(it) == route }

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests += request
        return answers[route(request)] ?: MockResponse().setResponseCode(404).setBody("{}")
    }

    /**
     * encodedPath leaves out the query, so GET /ff/authorize?id_token=x still matches "GET
     * /ff/authorize".
     */
    private fun route(request: RecordedRequest) = "${request.method} ${request.requestUrl.encodedPath()}"

    companion object {
        const val PAY_SYSTEMS = """[
            {"id":1,"title":"Top-up","gameNameRequired":true,"minPaymentSumInCurrency":20,
             "localizations":{"message.withdrawal_condition":"From **20** diamonds"},
             "meta":{"showTipView":true,"tipLayout":"tutorial"}},
            {"id":2,"title":"Gift code","gameNameRequired":false,"minPaymentSumInCurrency":50,
             "meta":{"showTipView":true,"tipLink":"https://shop.example/help"}}]"""

        /**
         * A null userName becomes the JSON literal null, since the null from let is interpolated
         * as text.
         */
        fun profile(balance: Long = 1250, psId: Long = 1, userName: String? = "Player1") =
            """{"balance":$balance,"minSumStr":"20","gainedStr":"12.5","gainedRefStr":"0","psId":$psId,
               "userName":${userName?.let { "\"$it\"" }},"paySystemList":$PAY_SYSTEMS}"""
    }
}

/**
 * Runs the main looper, frames included, until the condition holds, while the network answers on
 * its own threads.
 */
fun waitUntil(condition: () -> Boolean) {
    repeat(1000) {
        // Each round advances the looper by 20 ms of virtual time, then sleeps 10 ms of real time
        // so replies can arrive. The 1000 rounds give at least ten real seconds before the wait
        // fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("The condition did not come true")
}
