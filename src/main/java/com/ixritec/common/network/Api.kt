/*
 * Declares the backend's HTTP endpoints as suspend Retrofit calls and builds the client that
 * serves them. Every call returns a Retrofit Response, so callers check the status and body
 * themselves; bodies are converted with Gson. create() chains an OkHttp interceptor that adds the
 * stored session token and the device language as query parameters, then an inspector that records
 * traffic, then Retrofit resolves each path against apiHost. Most endpoints sit under appPath,
 * while the twitch, cashback, withdrawal, tracking and offers calls use their own paths.
 */
package com.ixritec.common.network

import com.ixritec.common.gui.IxriTecApplication
import com.ixritec.common.network.models.AuthorizeResponseDto
import com.ixritec.common.network.models.BonusCodeUseResponseDto
import com.ixritec.common.network.models.CashbackResponseDto
import com.ixritec.common.network.models.CodeResponseDto
import com.ixritec.common.network.models.DeviceInfoBody
import com.ixritec.common.network.models.DirectLinkResponseDto
import com.ixritec.common.network.models.EventsResponseDto
import com.ixritec.common.network.models.PromoTrackResponseDto
import com.ixritec.common.network.models.base.BaseResponse
import com.ixritec.common.network.models.chest.ChestInfoDto
import com.ixritec.common.network.models.chest.ChestResultDto
import com.ixritec.common.network.models.cybersport.CybersportStartRequest
import com.ixritec.common.network.models.cybersport.CybersportUserResponse
import com.ixritec.common.network.models.profile.UserResponseDto
import com.ixritec.common.network.models.withdrawal.FbAuthRequest
import com.ixritec.common.network.models.withdrawal.WithdrawalRequest
import com.ixritec.common.network.models.withdrawal.WithdrawalResponseDto
import com.ixritec.common.util.preferences.Preferences
import com.readystatesoftware.chuck.ChuckInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url
import java.util.Locale

interface Api {

    /**
     * Retrofit leaves out any query parameter whose value is null, so a missing id or referrer is
     * not sent at all.
     */
    @GET("track")
    suspend fun saveAndroidTracking(
        @Query("advertising_id") advertisingId: String?,
        @Query("android_id") androidId: String?,
        @Query("ref") referrer: String?
    ): Response<BaseResponse>

    @GET("$appPath/agreement/accept")
    suspend fun acceptAgreement(): Response<BaseResponse>

    @GET(authorizePath)
    suspend fun auth(
        @Query("fcm_token") fcmToken: String?,
        @Query("id_token") googleIdToken: String?
    ): Response<AuthorizeResponseDto>

    /**
     * The device info goes out as a JSON body, while the referrer and each entry of params are
     * added to the query string.
     */
    @POST(appPath + "/signup")
    suspend fun signUp(
        @Body deviceInfo: DeviceInfoBody,
        @Query("referrer") referrer: String?,
        @QueryMap params: Map<String, String>
    ): Response<UserResponseDto>

    @GET("$appPath/chest/info")
    suspend fun getChestInfo(): Response<ChestInfoDto>

    @GET("$appPath/chest/attempt")
    suspend fun sendChestAttempt(): Response<ChestResultDto>

    @GET("$appPath/account")
    suspend fun getProfile(
        @Query("read_news") readNews: Boolean,
        @Query("get_blacklist") getBlacklist: Boolean?,
        @Query("readEvents") readEvents: Boolean?
    ): Response<UserResponseDto>

    @GET
    suspend fun getDirectLink(@Url url: String): Response<DirectLinkResponseDto?>

    @GET("$appPath/bonus-code/use")
    suspend fun useBonusCode(@Query("code") code: String?): Response<BonusCodeUseResponseDto?>

    @POST("$offersTrackingPath/{trackingId}/complete")
    suspend fun completeTrackedPromo(@Path("trackingId") trackingId: Int): Response<PromoTrackResponseDto>

    /**
     * A leading slash resolves from the host root rather than from the base URL's path. With a
     * base URL that has no path, such as the default, the result is the same.
     */
    @GET("/twitch/streams")
    suspend fun cybersportStreams(@Query("limit") limit: Int = 10): Response<List<CybersportUserResponse>?>

    @GET("/twitch/tournament/top")
    suspend fun cybersportTop(): Response<List<CybersportUserResponse>?>

    @GET("/twitch/streams/{id}")
    suspend fun cybersportGetStreamData(@Path("id") streamerId: String): Response<CybersportUserResponse>

    @POST("/twitch/start")
    suspend fun cybersportStart(@Body request: CybersportStartRequest): Response<CybersportUserResponse>

    @GET("/cashback")
    suspend fun cashbackState(): Response<CashbackResponseDto?>

    @POST("/cashback/start")
    suspend fun cashbackStart(): Response<CashbackResponseDto>

    @POST("/cashback/take")
    suspend fun cashbackTake(): Response<CashbackResponseDto?>

    @GET("$appPath/events")
    suspend fun getEvents(@Query("before") beforeId: Long?): Response<EventsResponseDto>

    /**
     * beforeId is sent as "before" and is left out when null, while limit falls back to 50 when
     * the caller omits it.
     */
    @GET("withdrawals/v2")
    suspend fun getWithdrawals(
        @Query("limit") limit: Int = 50,
        @Query("before") beforeId: Int?,
        @Query("success") success: Boolean
    ): Response<WithdrawalResponseDto?>

    @POST("withdrawals/v2")
    suspend fun createWithdrawal(@Body withdrawalRequest: WithdrawalRequest): Response<WithdrawalResponseDto>

    @POST("withdrawals/v2/{id}/take")
    suspend fun takeWithdrawalCode(@Path("id") id: Long): Response<CodeResponseDto?>

    @POST("withdrawals/v2/{id}/activate")
    suspend fun activateWithdrawalCode(@Path("id") id: Long): Response<CodeResponseDto?>

    @POST(fbAuthorizePath)
    suspend fun facebookAuth(@Body fbAuthRequest: FbAuthRequest): Response<AuthorizeResponseDto>
    companion object {
        // A run or a test points the app at another backend with the system property api.host
        private val apiHost get() = System.getProperty("api.host") ?: "https://api.appbackend.example/"
        // Shared prefix for the app endpoints and the auth paths. The interceptor compares URLs
        // against these same constants, so changing one changes which requests get a token.
        private const val appPath = "ff"
        private const val authorizePath: String = appPath + "/authorize"

        private const val offersTrackingPath = "offers/trackings"
        private const val fbAuthorizePath: String = appPath + "/auth"

        fun create(): Api {
            // Appends the session token and language to every request except the auth calls
            val interceptor = Interceptor { chain ->
                val request = chain.request()
                // Read again on every request, so a token saved after create() is picked up
                // without building a new client.
                val shortToken = Preferences.activeSessionId.getString()
                val url = request.url().toString()

                if (!shortToken.isNullOrBlank()) {
                    // This is a substring test on the full URL. Because "ff/auth" is a prefix of
                    // "ff/authorize", any URL containing apiHost plus "ff/auth" is sent without a
                    // token.
                    val needSessionId = "$apiHost$authorizePath" !in url && "$apiHost$fbAuthorizePath" !in url
                    if (needSessionId) {
                        val paramKey =
                            if ("$apiHost$offersTrackingPath" in url) "sessionId" else "id_token"
                        val newRequest = request
                            .run {
                                newBuilder()
                                    .url(
                                        this.url()
                                            .newBuilder()
                                            .addQueryParameter(
                                                paramKey,
                                                shortToken
                                            )
                                            .addQueryParameter("lang", Locale.getDefault().language)
                                            .build()
                                    )
                                    .build()
                            }
                        chain.proceed(newRequest)
                    } else
                        chain.proceed(request)
                } else
                    chain.proceed(request)
            }
            // OkHttp runs application interceptors in the order they are added, so the inspector
            // sees the rewritten URL with the token already in it.
            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(ChuckInterceptor(IxriTecApplication.context))
                .build()

            // Retrofit requires the base URL to end in "/", so any api.host override must end in
            // one too.
            val retrofit: Retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(apiHost)
                .build()

            return retrofit.create(Api::class.java)
        }
    }
}
