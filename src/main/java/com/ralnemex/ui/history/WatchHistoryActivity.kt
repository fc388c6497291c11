/*
 * Shows the account's watch history as a three-column grid of movies and opens the detail screen
 * when one is tapped. Each load first shows the locally stored recent list at once. It then asks
 * the server for the account's history, or a second endpoint if that fails, and puts those items
 * ahead of the local ones. The merged list is saved back locally and redrawn. Loads run on
 * creation and on every resume. Clearing wipes local storage, asks the server to delete its copy,
 * and then reloads.
 */
package com.ralnemex.ui.history

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.MovieItem
import com.ralnemex.data.profile.RecentlyViewedManager
import com.ralnemex.data.profile.UserProfileManager
import com.ralnemex.ui.detail.DetailActivity
import com.ralnemex.ui.search.SearchGridAdapter
import com.ralnemex.util.AppDialog
import com.ralnemex.util.InsetsHelper
import kotlinx.coroutines.launch

class WatchHistoryActivity : AppCompatActivity() {

    private lateinit var rvHistoryGrid: RecyclerView
    private lateinit var adapter: SearchGridAdapter
    // The latest history request; a newer load cancels it, so an older answer can't bring back a cleared list.
    private var historyJob: kotlinx.coroutines.Job? = null
    private lateinit var btnHistoryBack: ImageView
    private lateinit var btnHistoryClear: ImageView
    private lateinit var btnHistoryExplore: View
    private lateinit var layoutHistoryEmpty: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces right-to-left layout for the whole window before the content view is inflated.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        // Draws edge to edge behind transparent system bars, so the header and grid get their
        // inset padding from InsetsHelper below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }

        setContentView(R.layout.activity_watch_history)

        findViewById<View>(R.id.layoutHistoryHeader)?.let { InsetsHelper.applyHeaderTopPadding(it, 8f) }
        btnHistoryBack = findViewById(R.id.btnHistoryBack)
        btnHistoryClear = findViewById(R.id.btnHistoryClear)
        rvHistoryGrid = findViewById(R.id.rvHistoryGrid)
        InsetsHelper.applyScrollBottomPadding(rvHistoryGrid, 96f)
        layoutHistoryEmpty = findViewById(R.id.layoutHistoryEmpty)
        btnHistoryExplore = findViewById(R.id.btnHistoryExplore)

        btnHistoryBack.setOnClickListener { finish() }

        btnHistoryExplore.setOnClickListener { finish() }

        btnHistoryClear.setOnClickListener { showClearConfirmationDialog() }

        setupRecyclerView()
        loadHistory()
    }

    override fun onResume() {
        super.onResume()
        // Since onCreate also loads, the first resume starts a second load; it cancels the first
        // through historyJob.
        loadHistory()
    }

    private fun setupRecyclerView() {
        // The adapter starts empty and is filled by updateData from loadHistory, so
        // setupRecyclerView must run before the first load.
        adapter = SearchGridAdapter(emptyList()) { movie ->
            val intent = Intent(this, DetailActivity::class.java)
            // The movie id goes under two keys, together with the whole item and its source id, so
            // DetailActivity can read whichever it expects.
            intent.putExtra("EXTRA_MOVIE_ID", movie.id)
            intent.putExtra("EXTRA_MOVIE_ITEM", movie)
            intent.putExtra("MOVIE_ID", movie.id)
            intent.putExtra("SOURCE_ID", movie.sourceId)
            startActivity(intent)
        }
        val spanCount = 3
        rvHistoryGrid.layoutManager = GridLayoutManager(this, spanCount)
        rvHistoryGrid.adapter = adapter
    }

    private fun loadHistory() {
        // Read synchronously, so the screen shows local data before any network answer arrives.
        val localHistory: List<MovieItem> = RecentlyViewedManager.getRecentlyViewed(this)

        if (localHistory.isEmpty()) {
            rvHistoryGrid.visibility = View.GONE
            layoutHistoryEmpty.visibility = View.VISIBLE
            btnHistoryClear.visibility = View.GONE
        } else {
            rvHistoryGrid.visibility = View.VISIBLE
            layoutHistoryEmpty.visibility = View.GONE
            btnHistoryClear.visibility = View.VISIBLE
            adapter.updateData(localHistory)
        }

        // Merge the server-side history into the local one; falls back to the playback history endpoint
        val identifierStr = UserProfileManager.getAccountIdentifier(this)
        historyJob?.cancel()
        historyJob = lifecycleScope.launch {
            try {
                // Asks for at most 150 entries for this account.
                val response = ApiClient.service.getAllUserHistory(identifierStr, 150)
                if (response.isSuccessful && response.body() != null) {
                    // Keeps the first entry for each id. In the merge below, server items come
                    // first, so a server item wins over a local one with the same id. For example,
                    // server [A, B] and local [B, C] give [A, B(server), C].
                    val backendMovies = response.body()!!.historyMovies.distinctBy { it.id }
                    // An empty server answer leaves the local view untouched and never clears it.
                    if (backendMovies.isNotEmpty()) {
                        val mergedList = (backendMovies + localHistory).distinctBy { it.id }
                        // Persisting the merge means the next load shows these items at once from
                        // local storage.
                        RecentlyViewedManager.setAll(this@WatchHistoryActivity, mergedList)
                        rvHistoryGrid.visibility = View.VISIBLE
                        layoutHistoryEmpty.visibility = View.GONE
                        btnHistoryClear.visibility = View.VISIBLE
                        adapter.updateData(mergedList)
                    }
                } else {
                    val fallbackResponse = ApiClient.service.getPlaybackHistory(identifierStr)
                    if (fallbackResponse.isSuccessful && fallbackResponse.body()?.items != null) {
                        val backendMovies = fallbackResponse.body()!!.items.distinctBy { it.id }
                        if (backendMovies.isNotEmpty()) {
                            val mergedList = (backendMovies + localHistory).distinctBy { it.id }
                            RecentlyViewedManager.setAll(this@WatchHistoryActivity, mergedList)
                            rvHistoryGrid.visibility = View.VISIBLE
                            layoutHistoryEmpty.visibility = View.GONE
                            btnHistoryClear.visibility = View.VISIBLE
                            adapter.updateData(mergedList)
                        }
                    }
                }
            } catch (e: Exception) {
                // Network errors keep the local history as shown
            }
        }
    }

    private fun showClearConfirmationDialog() {
        AppDialog.showConfirm(
            context = this,
            title = "پاک کردن تاریخچه",
            message = "آیا از پاک کردن تمامی عناوین تاریخچه تماشا اطمینان دارید؟",
            confirmText = "پاک کردن",
            cancelText = "انصراف",
            type = AppDialog.Type.DANGER,
            onConfirm = {
                historyJob?.cancel()
                RecentlyViewedManager.clearAll(this)

                val idStr = UserProfileManager.getAccountIdentifier(this)
                lifecycleScope.launch {
                    // Stays false when the call throws, so no success message is shown for a
                    // failed request.
                    var cleared = false
                    try {
                        cleared = ApiClient.service.clearPlaybackHistory(idStr).isSuccessful
                    } catch (e: Exception) {
                        // Server-side clearing is best effort
                    }
                    // Reloaded after the delete attempt, so the list shows what the server still holds.
                    loadHistory()
                    // The toast depends only on the server call; the local list was cleared either
                    // way.
                    if (cleared) {
                        Toast.makeText(this@WatchHistoryActivity, "تاریخچه تماشای شما با موفقیت پاک شد", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        )
    }
}
