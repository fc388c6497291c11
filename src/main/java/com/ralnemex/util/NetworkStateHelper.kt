/*
 * Reports device connectivity and VPN state through ConnectivityManager, turns a failed request
 * into a ready-to-show ErrorPresentation with user-facing text and an icon, and checks server URLs
 * with OkHttp's parser. The object holds no state, so its methods can be called in any order;
 * analyzeError relies on isDeviceOnline before it looks at the HTTP code.
 */
package com.ralnemex.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.annotation.DrawableRes
import com.ralnemex.R
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object NetworkStateHelper {

    enum class ErrorType {
        NO_INTERNET,
        SERVER_UNREACHABLE,
        SERVER_MAINTENANCE,
        GENERIC_ERROR
    }

    /**
     * Bundles what an error screen needs; analyzeError never passes retryButtonText or
     * showDownloadsButton, so its results always carry those defaults.
     */
    data class ErrorPresentation(
        val type: ErrorType,
        val statusTag: String,
        val title: String,
        val message: String,
        @DrawableRes val iconRes: Int,
        val retryButtonText: String = "تلاش مجدد",
        val showDownloadsButton: Boolean = true
    )

    /**
     * Checks if the device is currently connected to a network with internet capabilities.
     */
    fun isDeviceOnline(context: Context): Boolean {
        return try {
            // The elvis returns leave the whole function with false, and any exception thrown
            // during the lookup also yields false.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            // Only the INTERNET capability is checked, so a network that declares internet access
            // counts as online.
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * True when the active network runs through a VPN; any failed lookup counts as no VPN.
     */
    fun isVpnActive(context: Context): Boolean {
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
            val network = connectivityManager.activeNetwork ?: return false
            // Comparing with true turns missing capabilities (null) into false.
            connectivityManager.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Evaluates the specific failure condition based on device state and response code.
     */
    fun analyzeError(context: Context, throwable: Throwable? = null, httpCode: Int? = null): ErrorPresentation {
        // 1. Check for Offline state first
        if (!isDeviceOnline(context)) {
            // The offline case wins over any HTTP code; for example, httpCode 503 while offline
            // still yields NO_INTERNET.
            return ErrorPresentation(
                type = ErrorType.NO_INTERNET,
                statusTag = "عدم دسترسی به اینترنت",
                title = "اتصال اینترنت برقرار نیست",
                message = "دستگاه شما به اینترنت متصل نیست. لطفاً وضعیت وای‌فای (Wi-Fi) یا اینترنت همراه خود را بررسی کرده و دوباره تلاش کنید.",
                iconRes = R.drawable.ic_solar_wifi_outline,
            )
        }

        // 2. Check for HTTP/Server error status codes
        if (httpCode != null && httpCode in 500..599) {
            // Any 5xx code, such as 503, maps to SERVER_MAINTENANCE with the code shown in
            // statusTag; a 404 or a null code falls through to SERVER_UNREACHABLE.
            return ErrorPresentation(
                type = ErrorType.SERVER_MAINTENANCE,
                statusTag = "به‌روزرسانی سرور (کد $httpCode)",
                title = "سرور در حال به‌روزرسانی است",
                message = "سرویس‌ها موقتاً در حال ارتقا و بهبود هستند. لطفاً دقایقی دیگر مجدداً امتحان کنید.",
                iconRes = R.drawable.ic_solar_server_off,
            )
        }

        // 3. Fallback for any other failure
        return ErrorPresentation(
            type = ErrorType.SERVER_UNREACHABLE,
            statusTag = "اختلال در ارتباط با سرور",
            title = "مشکل در برقراری ارتباط",
            message = "امکان اتصال به سرور فراهم نشد. لطفاً وضعیت اتصال اینترنت یا فیلترشکن خود را بررسی کرده و دوباره تلاش کنید.",
            iconRes = R.drawable.ic_solar_server_off,
        )
    }

    /**
     * Validates if a provided URL string is formatted correctly, non-blank, and valid for HTTP/HTTPS.
     */
    fun isValidServerUrl(url: String): Boolean {
        val trimmed = url.trim()
        // The 255-character cap applies to the trimmed input before any scheme is added.
        if (trimmed.isEmpty() || trimmed.length > 255) return false
        val withScheme = if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) {
            "http://$trimmed"
        } else {
            trimmed
        }
        // Malformed input makes the parser return null, which counts as invalid.
        val httpUrl = withScheme.toHttpUrlOrNull() ?: return false
        val scheme = httpUrl.scheme.lowercase(Locale.ROOT)
        return (scheme == "http" || scheme == "https") && httpUrl.host.isNotBlank()
    }
}
