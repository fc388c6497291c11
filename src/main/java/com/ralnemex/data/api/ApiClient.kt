package com.ralnemex.data.api

import android.content.Context
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The backend client. Its base URL is a setting: the system property ralnemex.api.base_url when
 * set, otherwise http://localhost:8080/. The property is read on every use, and the Retrofit
 * service is rebuilt whenever the resolved URL differs from the one it was built for.
 */
object ApiClient {
    const val BASE_URL_PROPERTY = "ralnemex.api.base_url"
    private const val DEFAULT_BASE_URL = "http://localhost:8080/"

    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    // A server-sent event stream stays open and idle between events, so it has no read timeout.
    private val streamClient: OkHttpClient by lazy {
        httpClient.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build()
    }

    private var builtFor: String? = null
    private var builtService: MovieApiService? = null

    // Callers read this both as a property and as getCurrentBaseUrl(); it always ends with "/".
    val currentBaseUrl: String
        @JvmName("currentBaseUrlValue") get() {
            val url = System.getProperty(BASE_URL_PROPERTY)?.trim().orEmpty().ifEmpty { DEFAULT_BASE_URL }
            return if (url.endsWith("/")) url else "$url/"
        }

    fun getCurrentBaseUrl(): String = currentBaseUrl

    val service: MovieApiService
        get() = synchronized(this) {
            val base = currentBaseUrl
            builtService?.takeIf { builtFor == base } ?: Retrofit.Builder()
                .baseUrl(base)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MovieApiService::class.java)
                .also { builtService = it; builtFor = base }
        }

    /** Builds the service for the current base URL before the first request. */
    fun init(context: Context) {
        service
    }

    /** A call for a streaming route (for example api/notifications/stream), relative to the base URL. */
    fun openSseCall(relativeUrl: String): Call {
        val request = Request.Builder()
            .url(currentBaseUrl + relativeUrl.trimStart('/'))
            .header("Accept", "text/event-stream")
            .build()
        return streamClient.newCall(request)
    }
}
