/*
 * Runs the sign-in entry screen: a poster carousel filled from the server, or from a built-in list
 * when that fails, a dot indicator, and buttons that open an authentication bottom sheet before
 * handing off to the home screen. onCreate goes straight home when a profile is already logged in;
 * otherwise it sets up a transparent right-to-left window and initialises the download manager and
 * API client. It then calls initViews, setupCarousel, setupListeners and loadSliderData in that
 * order, since each later step uses the views or adapter bound by the earlier ones. moviesList and
 * isAutoSlideRunning are shared by the loader, the self-reposting auto-slide runnable, and
 * onResume/onPause, which start and stop it. Page changes map adapter positions to real indices
 * for the dots, and the pager recentres whenever it goes idle near either end.
 */
package com.ralnemex.ui.login

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.notification.AppNotificationManager
import com.ralnemex.ui.home.HomeActivity
import com.ralnemex.util.InsetsHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    private lateinit var vpLoginPosters: ViewPager2
    private lateinit var pbCarouselLoading: ProgressBar

    // واحدهای پویای متن
    private lateinit var tvLoginTitle: TextView
    private lateinit var tvLoginSubtitle: TextView

    private lateinit var layoutSliderDots: LinearLayout
    private lateinit var btnActionSignUp: FrameLayout
    private lateinit var btnActionLogIn: FrameLayout

    private lateinit var posterAdapter: LoginPosterAdapter

    /**
     * Stays empty until loadSliderData finishes, and its size gates every auto-slide start, so
     * onResume does nothing before data has arrived.
     */
    private var moviesList: List<MovieItem> = emptyList()
    /**
     * Starts false and changes only when the slider response carries guestLoginEnabled; each auth
     * sheet reads it when built, so a sheet opened before the response arrives gets false.
     */
    private var isGuestLoginEnabled = false
    private var isAutoSlideRunning = false
    /**
     * Bound to the main looper so the runnable can move the pager on the UI thread.
     */
    private val autoSlideHandler = Handler(Looper.getMainLooper())
    /**
     * Advances one page with animation; at the adapter's last position it jumps without animation
     * to the adapter's start position for index 0. It re-posts itself every 4500 ms only while the
     * flag is set and more than one movie exists, so clearing the flag ends the chain.
     */
    private val autoSlideRunnable = object : Runnable {
        override fun run() {
            if (isAutoSlideRunning && moviesList.size > 1) {
                val nextItem = vpLoginPosters.currentItem + 1
                if (nextItem < posterAdapter.itemCount) {
                    vpLoginPosters.setCurrentItem(nextItem, true)
                } else {
                    vpLoginPosters.setCurrentItem(posterAdapter.getInitialPosition(0), false)
                }
                autoSlideHandler.postDelayed(this, 4500)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The return skips all view setup, so the lateinit views stay unset; later lifecycle calls
        // avoid them because moviesList is still empty and stopAutoSlide touches no view.
        if (UserProfileManager.isLoggedIn(this)) {
            navigateToHome()
            return
        }

        // تنظیم جهت صفحه به راست‌چین و پشتیبانی کامل Edge-to-Edge مدرن
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // Content draws behind the system bars, which is why initViews pads the header and pushes
        // the bottom views up by the navigation bar inset.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            window.isNavigationBarContrastEnforced = false
        }

        setContentView(R.layout.activity_login)

        // Both must be initialised before loadSliderData uses ApiClient.service.
        AppDownloadManager.init(applicationContext)
        ApiClient.init(applicationContext)

        initViews()
        setupCarousel()
        setupListeners()
        loadSliderData()
    }

    private fun initViews() {
        // Each optional layout view is looked up with a safe call, so a layout without it simply
        // skips that adjustment.
        findViewById<View>(R.id.layoutLoginTopBar)?.let { headerLayout ->
            InsetsHelper.applyHeaderTopPadding(headerLayout, extraDp = 8f)
        }

        // ارتفاع داینامیک سایه پایین بر اساس ارتفاع نوار ناوبری
        findViewById<View>(R.id.bottomLoginShadowFade)?.let { shadowView ->
            ViewCompat.setOnApplyWindowInsetsListener(shadowView) { v, insets ->
                val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                val params = v.layoutParams
                // The shadow grows by the navigation bar height, e.g. at density 3, 155 dp gives
                // 465 px, and a 126 px bar makes 591 px.
                val baseHeight = (155 * resources.displayMetrics.density).toInt() // ارتفاع ثابت سایه لاگین
                val targetHeight = baseHeight + navInsets.bottom
                // Reassigning only when the height changes avoids requesting a new layout on every
                // inset dispatch.
                if (params != null && params.height != targetHeight) {
                    params.height = targetHeight
                    v.layoutParams = params
                }
                insets
            }
        }

        // اعمال مارجین داینامیک پایین به بلاک دکمه‌های عملیاتی جهت جلوگیری از پوشش یافتن توسط نوار ناوبری (Edge-to-Edge)
        findViewById<View>(R.id.layoutBottomActions)?.let { actionsLayout ->
            val initialMargin = (actionsLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            ViewCompat.setOnApplyWindowInsetsListener(actionsLayout) { v, insets ->
                val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                val params = v.layoutParams as? ViewGroup.MarginLayoutParams
                params?.let {
                    it.bottomMargin = initialMargin + navInsets.bottom
                    v.layoutParams = it
                }
                insets
            }
        }

        vpLoginPosters = findViewById(R.id.vpLoginPosters)
        pbCarouselLoading = findViewById(R.id.pbCarouselLoading)

        // مقداردهی‌ها
        tvLoginTitle = findViewById(R.id.tvLoginTitle)
        tvLoginSubtitle = findViewById(R.id.tvLoginSubtitle)

        layoutSliderDots = findViewById(R.id.layoutSliderDots)
        btnActionSignUp = findViewById(R.id.btnActionSignUp)
        btnActionLogIn = findViewById(R.id.btnActionLogIn)
    }

    private fun setupCarousel() {
        // Tapping a poster opens the sheet in login mode, like the login button.
        posterAdapter = LoginPosterAdapter {
            openAuthSheet(isRegister = false)
        }

        vpLoginPosters.adapter = posterAdapter
        // Keeping three pages on each side attached and unclipped lets neighbouring cards stay
        // visible around the current one for the transformer.
        vpLoginPosters.offscreenPageLimit = 3
        vpLoginPosters.clipToPadding = false
        vpLoginPosters.clipChildren = false
        
        // غیرفعال کردن برش و اوراسکرول در RecyclerView داخلی
        (vpLoginPosters.getChildAt(0) as? RecyclerView)?.apply {
            clipToPadding = false
            clipChildren = false
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }

        vpLoginPosters.setPageTransformer(CarouselCardTransformer())

        vpLoginPosters.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Dots are indexed by real movie position, not by the adapter's logical position.
                val realPos = posterAdapter.getRealPosition(position)
                updateDotsIndicator(realPos)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Recentring waits for idle so it never interrupts a drag or an animated page
                // change.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    ensureInfiniteLoopBoundary()
                }
            }
        })
    }

    // بازگرداندن موقعیت به میانه لیست چرخشی وقتی به نزدیکی ابتدا یا انتهای آن برسد
    private fun ensureInfiniteLoopBoundary() {

        if (!::vpLoginPosters.isInitialized || !::posterAdapter.isInitialized) return
        if (!posterAdapter.isLoopingEnabled()) return

        val currentLogicalPos = vpLoginPosters.currentItem
        val totalCount = posterAdapter.itemCount

        // Near either end of the logical range, e.g. position 950 when itemCount is 1000 (above
        // 900), the pager jumps back.
        if (currentLogicalPos < 100 || currentLogicalPos > totalCount - 100) {
            val realPos = posterAdapter.getRealPosition(currentLogicalPos)
            // The jump keeps the same real poster and is not animated, so the visible card does
            // not change.
            val safeInitial = posterAdapter.getInitialPosition(realPos)
            vpLoginPosters.setCurrentItem(safeInitial, false)
        }
    }

    private fun setupListeners() {
        btnActionSignUp.setOnClickListener {
            openAuthSheet(isRegister = true)
        }

        btnActionLogIn.setOnClickListener {
            openAuthSheet(isRegister = false)
        }
    }

    private fun openAuthSheet(isRegister: Boolean) {
        val bottomSheet = AuthBottomSheet.newInstance(
            isSignUp = isRegister,
            guestLoginEnabled = isGuestLoginEnabled,
            onSuccess = { phone ->
                navigateToHome()
            }
        )
        // The sheet reads isGuestLoginEnabled as it is at this moment; later response updates do
        // not reach an open sheet.
        bottomSheet.show(supportFragmentManager, "AuthBottomSheet")
    }

    private fun navigateToHome() {
        val intent = Intent(this, HomeActivity::class.java)
        // Push extras from the intent that launched this screen are passed on so the home screen
        // still sees them.
        AppNotificationManager.copyPushExtras(this.intent, intent)
        // Clearing the task removes this screen, so back from home does not return to login.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun loadSliderData() {
        pbCarouselLoading.visibility = View.VISIBLE
        // lifecycleScope cancels the request when the activity is destroyed.
        lifecycleScope.launch {
            try {
                val response = ApiClient.service.getLoginSliderMovies()
                // The spinner hides as soon as any response arrives, successful or not.
                pbCarouselLoading.visibility = View.GONE

                if (response.isSuccessful && response.body() != null) {
                    val sliderResponse = response.body()!!

                    // Blank or missing text keeps whatever the layout already shows.
                    sliderResponse.title?.let { if (it.isNotBlank()) tvLoginTitle.text = it }
                    sliderResponse.subtitle?.let { if (it.isNotBlank()) tvLoginSubtitle.text = it }
                    
                    // مدیریت وضعیت فعال یا غیرفعال بودن گزینه لاگین میهمان از پاسخ API
                    sliderResponse.guestLoginEnabled?.let {
                        isGuestLoginEnabled = it
                    }

                    // return@launch skips the fallback; a failed response, null body or empty list
                    // falls through to it.
                    if (sliderResponse.movies.isNotEmpty()) {
                        moviesList = sliderResponse.movies
                        displayMovies(moviesList)
                        return@launch
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so a destroyed activity ends the coroutine instead of
                // showing fallback posters.
                if (e is CancellationException) throw e
                pbCarouselLoading.visibility = View.GONE
            }

            // Reached after an exception, an unsuccessful response, a null body, or an empty movie
            // list.
            moviesList = createFallbackMovies()
            displayMovies(moviesList)
        }
    }

    private fun displayMovies(list: List<MovieItem>) {
        posterAdapter.updateData(list)
        setupDotsIndicator(list.size)

        // A single poster stays at position 0; longer lists start at the adapter's position for
        // index 0.
        if (list.size > 1) {
            val initialPos = posterAdapter.getInitialPosition(0)
            vpLoginPosters.setCurrentItem(initialPos, false)
        }

        // startAutoSlide checks the running flag and list size itself, so a second call does not
        // post the runnable twice.
        startAutoSlide()
    }

    private fun setupDotsIndicator(count: Int) {
        // Clearing first keeps a repeated load from adding a second set of dots.
        layoutSliderDots.removeAllViews()
        val density = resources.displayMetrics.density

        for (i in 0 until count) {
            val dot = ImageView(this)
            // The first dot starts active, matching the index 0 that displayMovies passes to
            // getInitialPosition.
            val isActive = i == 0
            val params = LinearLayout.LayoutParams(
                ((if (isActive) 20f else 7f) * density).toInt(),
                (7 * density).toInt()
            ).apply {
                // At density 2 an active dot is 40×14 px, an inactive one 14×14 px, each with 7 px
                // margins on both sides.
                val margin = (3.5f * density).toInt()
                setMargins(margin, 0, margin, 0)
            }

            dot.layoutParams = params
            dot.setImageResource(if (isActive) R.drawable.slider_dot_active else R.drawable.slider_dot_inactive)
            layoutSliderDots.addView(dot)
        }
    }

    private fun updateDotsIndicator(selectedIndex: Int) {
        val density = resources.displayMetrics.density
        val childCount = layoutSliderDots.childCount
        for (i in 0 until childCount) {
            // Only ImageView children are restyled; anything else is skipped.
            val dotView = layoutSliderDots.getChildAt(i) as? ImageView ?: continue
            val isActive = i == selectedIndex
            val params = dotView.layoutParams as LinearLayout.LayoutParams
            // Only the width changes; the 7 dp height set in setupDotsIndicator stays.
            params.width = (if (isActive) 20 * density else 7 * density).toInt()
            dotView.layoutParams = params
            dotView.setImageResource(if (isActive) R.drawable.slider_dot_active else R.drawable.slider_dot_inactive)
        }
    }

    private fun startAutoSlide() {
        // The flag stops a second pending post, which would double the slide speed.
        if (!isAutoSlideRunning && moviesList.size > 1) {
            isAutoSlideRunning = true
            autoSlideHandler.postDelayed(autoSlideRunnable, 4500)
        }
    }

    private fun stopAutoSlide() {
        // Clearing the flag stops a runnable that is already running from re-posting, and
        // removeCallbacks drops the pending one.
        isAutoSlideRunning = false
        autoSlideHandler.removeCallbacks(autoSlideRunnable)
    }

    override fun onResume() {
        super.onResume()
        if (moviesList.size > 1) {
            startAutoSlide()
        }
    }

    override fun onPause() {
        super.onPause()
        stopAutoSlide()
    }

    /**
     * Four built-in posters shown whenever the server gives nothing usable, so the carousel is
     * never empty.
     */
    private fun createFallbackMovies(): List<MovieItem> {
        return listOf(
            MovieItem(
                id = 1,
                sourceId = 1,
                title = "دستان پاک",
                originalTitle = "Clean Hands",
                posterUrl = "http://media.example/pic-list/lists/36001-37000/36242.jpg",
                backdropUrl = null,
                year = 2024,
                imdbRating = 8.4,
                mediaType = "movie",
                isFeatured = true,
                genres = listOf("اکشن", "جنایی")
            ),
            MovieItem(
                id = 2,
                sourceId = 2,
                title = "درمان اصولی",
                originalTitle = "The Cure",
                posterUrl = "http://media.example/pic-list/lists/36001-37000/36241.jpg",
                backdropUrl = null,
                year = 2023,
                imdbRating = 7.9,
                mediaType = "movie",
                isFeatured = true,
                genres = listOf("درام", "هیجان\u200cانگیز")
            ),
            MovieItem(
                id = 3,
                sourceId = 3,
                title = "تسلیمش شو",
                originalTitle = "Surrender",
                posterUrl = "http://media.example/pic-list/lists/36001-37000/36240.jpg",
                backdropUrl = null,
                year = 2024,
                imdbRating = 8.1,
                mediaType = "series",
                isFeatured = true,
                genres = listOf("معمایی", "جنایی")
            ),
            MovieItem(
                id = 4,
                sourceId = 4,
                title = "سرگیجه",
                originalTitle = "Vertigo",
                posterUrl = "http://media.example/pic-list/lists/36001-37000/36239.jpg",
                backdropUrl = null,
                year = 2022,
                imdbRating = 8.6,
                mediaType = "series",
                isFeatured = true,
                genres = listOf("رازآلود", "درام")
            )
        )
    }
}
