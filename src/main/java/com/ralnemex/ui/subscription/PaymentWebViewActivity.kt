/*
 * Hosts a payment page inside a WebView and returns to the caller with RESULT_OK and the app's
 * result URI, or with RESULT_CANCELED. onCreate reads the URL and overlay settings from the
 * intent, binds the views, configures the WebView and back handling, then loads the URL with extra
 * headers. The WebViewClient callbacks keep currentUrl and sslErrorOccurred up to date, and both
 * feed the URL bar's security indicator and its dialog. Main-frame load failures show a
 * full-screen overlay whose retry button reloads the original URL. An SSL error cancels the load
 * and offers only to close the page.
 */
package com.ralnemex.ui.subscription

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import com.google.android.material.button.MaterialButton
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.util.AppDialog
import com.ralnemex.util.InsetsHelper
import com.ralnemex.util.NetworkStateHelper

class PaymentWebViewActivity : AppCompatActivity() {

    private lateinit var layoutUrlBar          : View
    private lateinit var btnWebViewClose       : View
    private lateinit var btnWebViewRefresh     : View
    private lateinit var ivSslIcon             : ImageView
    private lateinit var tvWebViewUrl          : TextView
    private lateinit var tvSslStatus           : TextView
    private lateinit var pbWebViewProgress     : ProgressBar
    private lateinit var webView               : WebView
    private lateinit var layoutSafetyNetOverlay: View
    private lateinit var ivSafetyNetIcon       : ImageView
    private lateinit var tvSafetyNetTitle      : TextView
    private lateinit var tvSafetyNetDesc       : TextView
    private lateinit var btnSafetyNetRetry     : MaterialButton

    /**
     * Set once in onCreate from the intent; the retry button always reloads this, not currentUrl.
     */
    private var initialUrl: String = ""
    /**
     * Last URL reported by the WebView callbacks; the URL bar and the security dialog both read
     * it.
     */
    private var currentUrl: String = ""
    /**
     * When false, showSafetyNet does nothing, so load errors leave whatever the WebView rendered.
     */
    private var safetyNetEnabled: Boolean = true
    private var safetyNetTitle: String? = null
    private var safetyNetDesc: String? = null
    private var safetyNetBtnText: String? = null
    /**
     * Takes priority over the scheme in both the indicator and the dialog; cleared when a new page
     * starts or the user refreshes or retries.
     */
    private var sslErrorOccurred: Boolean = false

    /**
     * Referer and Origin are added only when ApiClient has a non-blank base URL, while
     * X-Device-VPN is always added, so the returned map is never empty.
     */
    private fun buildRequestHeaders(): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        val base = ApiClient.getCurrentBaseUrl()
        if (base.isNotBlank()) {
            headers["Referer"] = base
            // For a base ending in "/", Referer keeps the trailing slash and Origin drops it; a
            // base with several trailing slashes loses all of them.
            headers["Origin"] = base.trimEnd('/')
        }
        // Evaluated on each call, so a retry sends the VPN state at that moment.
        headers["X-Device-VPN"] = if (NetworkStateHelper.isVpnActive(this)) "1" else "0"
        return headers
    }

    /**
     * Since buildRequestHeaders always adds X-Device-VPN, the headers branch is the one taken; the
     * headers go only with this top-level load, not with later navigations or webView.reload().
     */
    private fun loadInitialPaymentUrl() {
        val headers = buildRequestHeaders()
        if (headers.isNotEmpty()) {
            webView.loadUrl(initialUrl, headers)
        } else {
            webView.loadUrl(initialUrl)
        }
    }

    companion object {
        const val EXTRA_PAYMENT_URL = "extra_payment_url"
        const val EXTRA_SAFETY_NET_ENABLED = "extra_safety_net_enabled"
        const val EXTRA_SAFETY_NET_TITLE = "extra_safety_net_title"
        const val EXTRA_SAFETY_NET_DESC = "extra_safety_net_desc"
        const val EXTRA_SAFETY_NET_BTN_TEXT = "extra_safety_net_btn_text"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL

        // Edge-to-edge drawing with transparent bars; the inset listeners in initViews then supply
        // the top and bottom padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }

        setContentView(R.layout.activity_payment_webview)

        // Null and whitespace-only extras both become blank and close the screen before any views
        // or the WebView are set up.
        initialUrl = intent.getStringExtra(EXTRA_PAYMENT_URL).orEmpty().trim()
        if (initialUrl.isBlank()) {
            Toast.makeText(this, "لینک پرداخت نامعتبر است.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Read Safety Net configuration from intent
        safetyNetEnabled = intent.getBooleanExtra(EXTRA_SAFETY_NET_ENABLED, true)
        safetyNetTitle = intent.getStringExtra(EXTRA_SAFETY_NET_TITLE)
        safetyNetDesc = intent.getStringExtra(EXTRA_SAFETY_NET_DESC)
        safetyNetBtnText = intent.getStringExtra(EXTRA_SAFETY_NET_BTN_TEXT)

        // Order matters: initViews binds the lateinit views that setupWebView, setupBackNavigation
        // and updateUrlAndSecurityIndicator use, and the safety net fields must already be read so
        // initViews can apply their texts.
        initViews()
        setupWebView()
        setupBackNavigation()
        currentUrl = initialUrl
        // Fills the URL bar before the first callback arrives, so it is never empty while the page
        // loads.
        updateUrlAndSecurityIndicator(currentUrl)
        loadInitialPaymentUrl()
    }

    private fun initViews() {
        // ── header insets ────────────────────────────────────
        findViewById<View>(R.id.layoutWebViewHeader)?.let {
            InsetsHelper.applyHeaderTopPadding(it, 6f)
        }

        // Bottom padding follows the larger of the navigation bar and keyboard insets, so the
        // page's form fields stay above the keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.layoutPaymentWebViewRoot)) { v, insets ->
            val navBars = insets.getInsets(
                WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.ime()
            )
            v.updatePadding(bottom = navBars.bottom)
            insets
        }

        btnWebViewClose        = findViewById(R.id.btnWebViewClose)
        btnWebViewRefresh      = findViewById(R.id.btnWebViewRefresh)
        layoutUrlBar           = findViewById(R.id.layoutUrlBar)
        ivSslIcon              = findViewById(R.id.ivSslIcon)
        tvWebViewUrl           = findViewById(R.id.tvWebViewUrl)
        tvSslStatus            = findViewById(R.id.tvSslStatus)
        pbWebViewProgress      = findViewById(R.id.pbWebViewProgress)
        webView                = findViewById(R.id.paymentWebView)
        layoutSafetyNetOverlay = findViewById(R.id.layoutSafetyNetOverlay)
        ivSafetyNetIcon        = findViewById(R.id.ivSafetyNetIcon)
        tvSafetyNetTitle       = findViewById(R.id.tvSafetyNetTitle)
        tvSafetyNetDesc        = findViewById(R.id.tvSafetyNetDesc)
        btnSafetyNetRetry      = findViewById(R.id.btnSafetyNetRetry)

        // Apply custom texts from intent if non-empty, else keep XML defaults
        safetyNetTitle?.takeIf { it.isNotBlank() }?.let { tvSafetyNetTitle.text = it }
        safetyNetDesc?.takeIf { it.isNotBlank() }?.let { tvSafetyNetDesc.text = it }
        safetyNetBtnText?.takeIf { it.isNotBlank() }?.let { btnSafetyNetRetry.text = it }

        // Closing sends RESULT_CANCELED even partway through a payment.
        btnWebViewClose.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        // refresh button: reload current page in WebView
        btnWebViewRefresh.setOnClickListener {
            // Refresh reloads the current page, unlike the retry button, which goes back to
            // initialUrl with fresh headers.
            hideSafetyNet()
            sslErrorOccurred = false
            webView.reload()
        }

        // URL bar click -> show security info dialog
        layoutUrlBar.setOnClickListener {
            showSecurityInfoDialog()
        }

        // ── Safety Net retry button ──────────────────────────
        btnSafetyNetRetry.setOnClickListener {
            // Retry restarts from the original payment URL, which helps when the failing page was
            // reached by redirect.
            hideSafetyNet()
            sslErrorOccurred = false
            loadInitialPaymentUrl()
        }
    }

    /**
     * Also hides the progress bar, because the overlay replaces the page view; the overlay's
     * visibility is what the back handler checks.
     */
    private fun showSafetyNet() {
        if (!safetyNetEnabled) return
        // WebView callbacks normally arrive on the UI thread, and runOnUiThread then runs the
        // block at once; otherwise it is posted.
        runOnUiThread {
            layoutSafetyNetOverlay.visibility = View.VISIBLE
            pbWebViewProgress.visibility = View.GONE
        }
    }

    private fun hideSafetyNet() {
        runOnUiThread {
            layoutSafetyNetOverlay.visibility = View.GONE
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Cookies, including third-party ones, stay enabled so that redirects between the
        // gateway's domains can keep their sessions.
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        with(webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = false
            displayZoomControls = false
            javaScriptCanOpenWindowsAutomatically = true
            // With multiple windows off, window.open requests are loaded in this same WebView
            // instead of creating new windows.
            setSupportMultipleWindows(false)
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Values 0 and 100 hide the bar: 100 is a finished load and 0 is the start, so the
                // bar appears only for 1 to 99.
                if (newProgress in 1..99) {
                    pbWebViewProgress.visibility = View.VISIBLE
                    pbWebViewProgress.progress = newProgress
                } else {
                    pbWebViewProgress.visibility = View.GONE
                }
            }
        }

        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request returns false and lets the WebView load as usual.
                val uri = request?.url ?: return false
                return handleUriNavigation(uri)
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The legacy overload turns its string into a Uri so that both overloads share
                // handleUriNavigation; an unparsable or null URL falls back to default loading.
                val uri = url?.let { runCatching { Uri.parse(it) }.getOrNull() }
                    ?: return false
                return handleUriNavigation(uri)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each new page load removes the overlay first; an error during this load shows it
                // again.
                hideSafetyNet()
                if (!url.isNullOrBlank()) {
                    // Resets the SSL flag for the new page; onReceivedSslError later sets it again
                    // if this load has a certificate problem.
                    sslErrorOccurred = false
                    currentUrl = url
                    updateUrlAndSecurityIndicator(currentUrl)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (!url.isNullOrBlank()) {
                    currentUrl = url
                    updateUrlAndSecurityIndicator(currentUrl)
                }
            }

            // Catches URL changes that trigger no page start, such as history pushes within a
            // single-page checkout, so the bar keeps up.
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                if (!url.isNullOrBlank()) {
                    currentUrl = url
                    updateUrlAndSecurityIndicator(currentUrl)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Failed images or scripts inside the page are ignored; only a failed top-level
                // document shows the overlay.
                if (request?.isForMainFrame == true && safetyNetEnabled) {
                    showSafetyNet()
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // The legacy callback has no request, so any error it reports shows the overlay.
                if (safetyNetEnabled) {
                    showSafetyNet()
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // A missing response becomes status 0, which matches no blocked code.
                val statusCode = errorResponse?.statusCode ?: 0
                val isMainFrame = request?.isForMainFrame == true
                // Only 403 and these 5xx codes count; for example, a main-frame 404 leaves the
                // WebView to show the server's page.
                val isBlockedCode = statusCode == 403 || statusCode == 500 || statusCode == 502 || statusCode == 503 || statusCode == 504
                if (isMainFrame && isBlockedCode && safetyNetEnabled) {
                    showSafetyNet()
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Cancels the load, so a page with a bad certificate is never shown.
                handler?.cancel()

                sslErrorOccurred = true
                // Shows the failing URL from the error when one exists, and currentUrl otherwise;
                // the flag set just before gives the invalid-certificate state.
                updateUrlAndSecurityIndicator(error?.url ?: currentUrl)

                // Cancel the load and let the user close the payment page
                AppDialog.showConfirm(
                    context = this@PaymentWebViewActivity,
                    title = "هشدار امنیتی SSL",
                    message = "گواهی امنیتی این صفحه معتبر نیست. برای حفظ امنیت اطلاعات بانکی، ادامه بارگذاری متوقف شد.",
                    positiveText = "بستن صفحه",
                    negativeText = null,
                    type = AppDialog.Type.DANGER,
                    onPositive = {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    },
                )
            }
        }
    }

    /**
     * Returns true when the app took the navigation and false to let the WebView load it. The
     * payment result URI ends the screen with RESULT_OK and returns the full URI (query included)
     * as the result intent's data; http and https stay in the WebView; every other scheme goes to
     * an external app.
     */
    private fun handleUriNavigation(uri: Uri): Boolean {
        val scheme = uri.scheme?.lowercase().orEmpty()
        // The scheme is lowercased but host and path are compared exactly, so the host must be
        // "payment" and the path exactly "/result"; "/result/" does not match.
        if (scheme == "movieapp" && uri.host == "payment" && uri.path == "/result") {
            setResult(
                Activity.RESULT_OK,
                Intent().apply { data = uri }
            )
            finish()
            return true
        }
        if (scheme == "http" || scheme == "https") return false

        // Hands other schemes, such as bank app or intent links, to the system; whether or not an
        // activity starts, true is returned so the WebView never tries to load them.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
        }
        return true
    }

    /**
     * Builds a short display form and picks one of three indicator states. The SSL error comes
     * first, then https, and anything else, including blank or unparsable input, counts as not
     * secure.
     */
    private fun updateUrlAndSecurityIndicator(rawUrl: String) {
        val uri = runCatching { Uri.parse(rawUrl) }.getOrNull()
        val host = uri?.host.orEmpty()
        val scheme = uri?.scheme?.lowercase().orEmpty()
        val displayUrl = if (host.isNotBlank()) {
            val path = uri?.path.orEmpty().let { if (it == "/") "" else it }
            "${if (scheme.isNotBlank()) "$scheme://" else ""}$host$path"
        } else {
            // With no host, for example for a data: or about: URL, the raw string is shown
            // unchanged.
            rawUrl
        }
        tvWebViewUrl.text = displayUrl

        if (sslErrorOccurred) {
            ivSslIcon.setImageResource(R.drawable.ic_solar_unlock)
            ivSslIcon.setColorFilter(Color.parseColor("#EF4444"))
            tvSslStatus.text = "Invalid SSL Certificate"
            tvSslStatus.setTextColor(Color.parseColor("#EF4444"))
        } else if (scheme == "https") {
            ivSslIcon.setImageResource(R.drawable.ic_solar_lock)
            ivSslIcon.setColorFilter(Color.parseColor("#10B981"))
            tvSslStatus.text = "Secure SSL Connection"
            tvSslStatus.setTextColor(Color.parseColor("#10B981"))
        } else {
            ivSslIcon.setImageResource(R.drawable.ic_solar_unlock)
            ivSslIcon.setColorFilter(Color.parseColor("#F59E0B"))
            tvSslStatus.text = "Not Secure (HTTP)"
            tvSslStatus.setTextColor(Color.parseColor("#F59E0B"))
        }
    }

    /**
     * Uses the same three-way order as the URL bar indicator, so the dialog always matches the
     * icon shown.
     */
    private fun showSecurityInfoDialog() {
        val uri = runCatching { Uri.parse(currentUrl) }.getOrNull()
        val scheme = uri?.scheme?.lowercase().orEmpty()
        // Falls back to the whole currentUrl when it has no host.
        val host = uri?.host ?: currentUrl

        val title: String
        val message: String
        val type: AppDialog.Type

        if (sslErrorOccurred) {
            title = "گواهی SSL نامعتبر"
            message = "دامنه فعال: $host"
            type = AppDialog.Type.DANGER
        } else if (scheme == "https") {
            title = "اتصال امن SSL"
            message = "دامنه فعال: $host"
            type = AppDialog.Type.SUCCESS
        } else {
            title = "اتصال ناامن"
            message = "دامنه فعال: $host"
            type = AppDialog.Type.WARNING
        }

        AppDialog.showConfirm(
            context = this,
            title = title,
            message = message,
            positiveText = "متوجه شدم",
            negativeText = null,
            type = type,
            onPositive = {}
        )
    }

    /**
     * Registered with this activity as lifecycle owner, so the callback is removed when the
     * activity is destroyed.
     */
    private fun setupBackNavigation() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // If Safety Net is shown, block WebView back and close activity
                    if (layoutSafetyNetOverlay.visibility == View.VISIBLE) {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    } else if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }
            }
        )
    }

    override fun onDestroy() {
        // onCreate can finish before initViews runs when the URL is blank; this check keeps
        // destroy from touching an unbound lateinit field in that case.
        if (::webView.isInitialized) {
            webView.stopLoading()
            webView.destroy()
        }
        super.onDestroy()
    }
}
