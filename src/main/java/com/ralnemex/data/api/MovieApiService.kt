/*
 * Declares the Retrofit HTTP contract that the app uses to talk to its backend. It covers app
 * config, the catalogue, search and stream resolution, watchlist and playback history, phone OTP
 * login, profile, subscriptions and free VIP tasks, access checks, payments and push
 * notifications. Every call is a suspend function returning Response<T>, so HTTP error statuses
 * come back as values for the caller to inspect, while network failures throw. Multi-step flows
 * are chained through these calls. OTP is sent and then verified for the same phone number. A
 * payment session is started and then read or submitted by its integer id. Polled notifications
 * are acknowledged by id.
 */
package com.ralnemex.data.api

import com.ralnemex.data.model.ActorListResponse
import com.ralnemex.data.model.AllUserHistoryResponse
import com.ralnemex.data.model.AnnouncementResponse
import com.ralnemex.data.model.AppVersionResponse
import com.ralnemex.data.model.BatchAccessCheckRequest
import com.ralnemex.data.model.BatchAccessCheckResponse
import com.ralnemex.data.model.CheckReferralResponse
import com.ralnemex.data.model.ContentAccessCheckRequest
import com.ralnemex.data.model.ContentAccessCheckResponse
import com.ralnemex.data.model.FiltersMetaResponse
import com.ralnemex.data.model.FreeVipClaimResponse
import com.ralnemex.data.model.FreeVipTasksResponse
import com.ralnemex.data.model.HistoryResponse
import com.ralnemex.data.model.HomeFeedResponse
import com.ralnemex.data.model.MovieDetailsResponse
import com.ralnemex.data.model.MovieListResponse
import com.ralnemex.data.model.MovieProgressResponse
import com.ralnemex.data.model.OnboardingSliderResponse
import com.ralnemex.data.model.PaymentGatewaySettingsResponse
import com.ralnemex.data.model.PaymentSessionResponse
import com.ralnemex.data.model.PaymentSessionStartRequest
import com.ralnemex.data.model.PaymentSessionSubmitRequest
import com.ralnemex.data.model.PaymentSubmitResponse
import com.ralnemex.data.model.PlaybackProgressResponse
import com.ralnemex.data.model.PushAckRequest
import com.ralnemex.data.model.PushAckResponse
import com.ralnemex.data.model.PushDeviceRegisterRequest
import com.ralnemex.data.model.PushPollResponse
import com.ralnemex.data.model.SearchResponse
import com.ralnemex.data.model.SeepalRequestPayload
import com.ralnemex.data.model.SeepalRequestResponse
import com.ralnemex.data.model.SendOtpResponse
import com.ralnemex.data.model.StreamResponse
import com.ralnemex.data.model.SubscriptionPlansResponse
import com.ralnemex.data.model.SubscriptionStatusResponse
import com.ralnemex.data.model.SupportConfigResponse
import com.ralnemex.data.model.ToggleWatchlistResponse
import com.ralnemex.data.model.UserProfileResponse
import com.ralnemex.data.model.VerifyOtpResponse
import com.ralnemex.data.model.WatchlistResponse

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MovieApiService {

    /**
     * Takes no parameters and is decoded straight into SupportConfigResponse.
     */
    @GET("api/app/support")
    suspend fun getAppSupportConfig(): Response<SupportConfigResponse>

    @GET("api/app/version")
    suspend fun getAppVersion(): Response<AppVersionResponse>

    @GET("api/app/announcement")
    suspend fun getAnnouncement(): Response<AnnouncementResponse>

    /**
     * With userIdentifier left null, the request is the bare api/home with no query string.
     */
    @GET("api/home")
    suspend fun getHomeFeed(
        @Query("user_identifier") userIdentifier: String? = null
    ): Response<HomeFeedResponse>

    /**
     * Called with no arguments, this requests api/movies?page=1&limit=20. Each filter that stays
     * null, such as type, genre, year or sort, is dropped from the query.
     */
    @GET("api/movies")
    suspend fun getMovies(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20,
        @Query("type") type: String? = null,
        @Query("genre") genre: String? = null,
        @Query("year") year: Int? = null,
        @Query("sort") sort: String? = null
    ): Response<MovieListResponse>

    /**
     * The id is substituted into the path, so getMovieDetails(42) requests api/movies/42/details.
     */
    @GET("api/movies/{id}/details")
    suspend fun getMovieDetails(
        @Path("id") id: Int
    ): Response<MovieDetailsResponse>

    /**
     * Both fileId and fileName are required. The force flag is sent as an integer and is 0 unless
     * the caller passes another value.
     */
    @GET("api/stream")
    suspend fun resolveStream(
        @Query("file_id") fileId: String,
        @Query("file_name") fileName: String,
        @Query("force") forceFresh: Int = 0
    ): Response<StreamResponse>

    @GET("api/filters")
    suspend fun getFilters(): Response<FiltersMetaResponse>

    /**
     * Every filter is optional, and only non-null ones become parameters. Wire names differ from
     * some Kotlin names: sort becomes sort_by and pageSize becomes per_page. For example,
     * searchMovies(query = "x", minRating = 7.5f) sends q=x&min_rating=7.5&page=1&per_page=24. The
     * year, is_dubbed and is_subtitled values are passed as strings, whereas year_from and year_to
     * are integers.
     */
    @GET("api/search")
    suspend fun searchMovies(
        @Query("q") query: String? = null,
        @Query("actor") actor: String? = null,
        @Query("actor_id") actorId: Int? = null,
        @Query("director") director: String? = null,
        @Query("type") type: String? = null,
        @Query("genre") genre: String? = null,
        @Query("country") country: String? = null,
        @Query("is_dubbed") dubbed: String? = null,
        @Query("is_subtitled") subtitled: String? = null,
        @Query("year") year: String? = null,
        @Query("year_from") yearFrom: Int? = null,
        @Query("year_to") yearTo: Int? = null,
        @Query("sort_by") sort: String? = null,
        @Query("min_rating") minRating: Float? = null,
        @Query("max_rating") maxRating: Float? = null,
        @Query("min_votes") minVotes: Int? = null,
        @Query("quality") quality: String? = null,
        @Query("page") page: Int? = 1,
        @Query("per_page") pageSize: Int? = 24
    ): Response<SearchResponse>

    /**
     * Defaults to the first page of 24 actors, and q is omitted when query is null.
     */
    @GET("api/actors")
    suspend fun getActors(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 24,
        @Query("q") query: String? = null
    ): Response<ActorListResponse>

    /**
     * When no identifier is given, the list is fetched for the literal account "default_user".
     */
    @GET("api/watchlist")
    suspend fun getWatchlist(
        @Query("user_identifier") userIdentifier: String = "default_user"
    ): Response<WatchlistResponse>

    /**
     * Sent as a form body rather than JSON, and the toggle carries no add or remove direction. The
     * resulting state is returned in ToggleWatchlistResponse.
     */
    @FormUrlEncoded
    @POST("api/watchlist/toggle")
    suspend fun toggleWatchlist(
        @Field("movie_id") movieId: Int,
        @Field("user_identifier") userIdentifier: String = "default_user"
    ): Response<ToggleWatchlistResponse>

    /**
     * Saves playback history as a form post. The Kotlin mediaId is sent as movie_id and accountId
     * as user_identifier. For a plain movie, the nullable episode and file fields can stay null
     * and are then not posted. The reply is returned as an unparsed ResponseBody.
     */
    @FormUrlEncoded
    @POST("api/history")
    suspend fun savePlaybackHistory(
        @Field("movie_id") mediaId: Int,
        @Field("position_ms") positionMs: Long,
        @Field("duration_ms") durationMs: Long,
        @Field("user_identifier") accountId: String = "default_user",
        @Field("season_number") seasonNumber: Int? = null,
        @Field("episode_number") episodeNumber: Int? = null,
        @Field("episode_title") episodeTitle: String? = null,
        @Field("file_id") fileId: String? = null,
        @Field("file_name") fileName: String? = null
    ): Response<ResponseBody>

    @GET("api/history")
    suspend fun getPlaybackHistory(
        @Query("user_identifier") userIdentifier: String = "default_user"
    ): Response<HistoryResponse>

    /**
     * Looks up progress for one title. Season and episode numbers narrow the lookup to an episode
     * and are omitted when null.
     */
    @GET("api/history/progress")
    suspend fun getPlaybackProgress(
        @Query("movie_id") movieId: Int,
        @Query("season_number") seasonNumber: Int? = null,
        @Query("episode_number") episodeNumber: Int? = null,
        @Query("user_identifier") userIdentifier: String = "default_user"
    ): Response<PlaybackProgressResponse>

    @GET("api/history/movie-progress")
    suspend fun getMovieProgress(
        @Query("movie_id") movieId: Int,
        @Query("user_identifier") userIdentifier: String = "default_user"
    ): Response<MovieProgressResponse>

    /**
     * Requests up to 150 history entries unless the caller passes another limit.
     */
    @GET("api/history/all")
    suspend fun getAllUserHistory(
        @Query("user_identifier") userIdentifier: String = "default_user",
        @Query("limit") limit: Int = 150
    ): Response<AllUserHistoryResponse>

    /**
     * Uses HTTP DELETE with the identifier in the query string rather than in a body.
     */
    @DELETE("api/history")
    suspend fun clearPlaybackHistory(
        @Query("user_identifier") userIdentifier: String = "default_user"
    ): Response<ResponseBody>

    /**
     * This is the first step of login. The phone number posted here must match the one later
     * passed to verifyOtp. The purpose field defaults to "login".
     */
    @FormUrlEncoded
    @POST("api/auth/send-otp")
    suspend fun sendOtp(
        @Field("phone_number") mobile: String,
        @Field("purpose") context: String = "login",
        @Field("device_id") deviceIdentifier: String = ""
    ): Response<SendOtpResponse>

    /**
     * Each optional field has a non-null empty default, so all seven fields are always posted,
     * whether or not the caller sets them.
     */
    @FormUrlEncoded
    @POST("api/auth/verify-otp")
    suspend fun verifyOtp(
        @Field("phone_number") phone: String,
        @Field("code") code: String,
        @Field("device_id") deviceId: String = "",
        @Field("device_model") deviceModel: String = "",
        @Field("disconnect_device_id") disconnectDeviceId: String = "",
        @Field("referral_code") referredByCode: String = "",
        @Field("full_name") fullName: String = ""
    ): Response<VerifyOtpResponse>

    /**
     * The phone number is optional and is only added to the query when it is non-null.
     */
    @GET("api/auth/check-referral")
    suspend fun checkReferral(
        @Query("referral_code") referralCode: String,
        @Query("phone_number") phoneNumber: String? = null
    ): Response<CheckReferralResponse>

    @GET("api/auth/slider-movies")
    suspend fun getLoginSliderMovies(): Response<OnboardingSliderResponse>

    /**
     * Subscription and profile calls identify the account with a username parameter, unlike the
     * history calls, which use user_identifier.
     */
    @GET("api/subscription/status")
    suspend fun getSubscriptionStatus(
        @Query("username") username: String = "default_user"
    ): Response<SubscriptionStatusResponse>

    @GET("api/user/profile")
    suspend fun getUserProfile(
        @Query("username") username: String = "default_user",
        @Query("phone_number") phoneNumber: String? = null,
        @Query("device_id") deviceId: String? = null
    ): Response<UserProfileResponse>

    /**
     * The fields fullName, age, phoneNumber and email have no defaults and must always be
     * supplied. The other fields fall back to the defaults shown.
     */
    @FormUrlEncoded
    @POST("api/user/profile")
    suspend fun updateUserProfile(
        @Field("username") username: String = "default_user",
        @Field("full_name") fullName: String,
        @Field("age") age: String,
        @Field("city") city: String = "",
        @Field("gender") gender: String = "",
        @Field("favorite_genres") favoriteGenres: String = "",
        @Field("phone_number") phoneNumber: String,
        @Field("email") email: String,
        @Field("device_id") deviceId: String = ""
    ): Response<UserProfileResponse>

    /**
     * phoneNumber is nullable but has no default, so the caller must pass it explicitly even when
     * it is null. When it is null, only username is sent.
     */
    @GET("api/free-vip/tasks")
    suspend fun getFreeVipTasks(
        @Query("phone_number") phoneNumber: String?,
        @Query("username") username: String
    ): Response<FreeVipTasksResponse>

    /**
     * The task is identified by taskKey, and the account by username plus an optional phone
     * number.
     */
    @FormUrlEncoded
    @POST("api/free-vip/claim")
    suspend fun claimFreeVipTask(
        @Field("task_key") taskKey: String,
        @Field("phone_number") phoneNumber: String?,
        @Field("username") username: String
    ): Response<FreeVipClaimResponse>

    /**
     * Reuses FreeVipClaimResponse as the reply. Here username may also be omitted.
     */
    @FormUrlEncoded
    @POST("api/free-vip/apply-referral")
    suspend fun applyReferralCode(
        @Field("referral_code") referralCode: String,
        @Field("phone_number") phoneNumber: String?,
        @Field("username") username: String? = null
    ): Response<FreeVipClaimResponse>

    @GET("api/subscription/plans")
    suspend fun getSubscriptionPlans(
        @Query("user_identifier") userIdentifier: String? = null,
        @Query("phone_number") phoneNumber: String? = null
    ): Response<SubscriptionPlansResponse>

    /**
     * The request object is serialized as the JSON body by the configured converter, not sent as a
     * form.
     */
    @POST("api/access/check")
    suspend fun checkContentAccess(
        @Body body: ContentAccessCheckRequest
    ): Response<ContentAccessCheckResponse>

    /**
     * Same as checkContentAccess, but checks many items in one request through
     * BatchAccessCheckRequest.
     */
    @POST("api/access/check-batch")
    suspend fun checkBatchAccess(
        @Body body: BatchAccessCheckRequest
    ): Response<BatchAccessCheckResponse>

    @GET("api/payment/settings")
    suspend fun getPaymentSettings(): Response<PaymentGatewaySettingsResponse>

    /**
     * Creates a payment session. The integer session id then addresses it in getPaymentSession and
     * submitPaymentSession.
     */
    @POST("api/payment/session")
    suspend fun startPaymentSession(
        @Body request: PaymentSessionStartRequest
    ): Response<PaymentSessionResponse>

    @GET("api/payment/session/{session_id}")
    suspend fun getPaymentSession(
        @Path("session_id") sessionId: Int
    ): Response<PaymentSessionResponse>

    /**
     * The session id goes in the path, and the submission details go in the JSON body.
     */
    @POST("api/payment/session/{session_id}/submit")
    suspend fun submitPaymentSession(
        @Path("session_id") sessionId: Int,
        @Body request: PaymentSessionSubmitRequest
    ): Response<PaymentSubmitResponse>

    /**
     * Posts a SeepalRequestPayload as JSON and decodes the reply into SeepalRequestResponse.
     */
    @POST("api/payment/seepal/request")
    suspend fun requestSeepalPayment(
        @Body request: SeepalRequestPayload
    ): Response<SeepalRequestResponse>

    /**
     * The reply is returned raw as a ResponseBody, with no model class.
     */
    @POST("api/notifications/register-device")
    suspend fun registerPushDevice(
        @Body body: PushDeviceRegisterRequest
    ): Response<ResponseBody>

    /**
     * deviceId is always required. The user, phone and app version parameters are each added only
     * when non-null.
     */
    @GET("api/notifications/poll")
    suspend fun pollPushNotifications(
        @Query("device_id") deviceId: String,
        @Query("user_identifier") userIdentifier: String? = null,
        @Query("phone_number") phoneNumber: String? = null,
        @Query("app_version") appVersion: String? = null
    ): Response<PushPollResponse>

    /**
     * Acknowledges one notification, with its id taken from the path and the acknowledgement
     * details in the JSON body.
     */
    @POST("api/notifications/{id}/ack")
    suspend fun ackPushNotification(
        @Path("id") notificationId: Int,
        @Body body: PushAckRequest
    ): Response<PushAckResponse>
}
