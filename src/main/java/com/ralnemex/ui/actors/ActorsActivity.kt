/*
 * Pages a grid of actors from ApiClient.service.getActors, 24 per page, filtered by the current
 * query when it is not blank. Search edits are debounced into loadFirstPage. That call cancels any
 * load in flight and replaces the whole list. The scroll listener calls loadNextPage, which
 * appends only actors not already listed. Both loads share loadJob, currentPage and the
 * isLoadingMore and isLastPage flags. A first-page load therefore replaces a running page load,
 * but a page load never starts while any load is running.
 */
package com.ralnemex.ui.actors

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.data.api.ApiClient
import com.ralnemex.data.model.ActorItem
import com.ralnemex.databinding.ActivityActorsBinding
import com.ralnemex.ui.archive.ArchiveActivity
import com.ralnemex.util.InsetsHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Actors grid with paging and a debounced name search; a tap opens the actor's titles in
 * ArchiveActivity.
 */
class ActorsActivity : AppCompatActivity() {

    companion object {
        /**
         * The page size asked of the server. A page with fewer items than this is treated as the
         * last one.
         */
        private const val PAGE_SIZE = 24

        /** Opens ArchiveActivity on the titles of [actor]; the id extra goes only when positive. */
        fun openActorArchive(context: Context, actor: ActorItem) {
            val intent = Intent(context, ArchiveActivity::class.java)
            intent.putExtra("EXTRA_ARCHIVE_TITLE", "آثار ${actor.name}")
            intent.putExtra("EXTRA_ARCHIVE_ACTOR", actor.name)
            // Without a positive id, the actor's name is the only identifying extra that
            // ArchiveActivity receives.
            if (actor.id != null && actor.id > 0) {
                intent.putExtra("EXTRA_ARCHIVE_ACTOR_ID", actor.id)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityActorsBinding
    private lateinit var adapter: ActorsGridAdapter

    /**
     * Everything shown so far. The adapter is given a fresh copy on each change.
     */
    private val actors = mutableListOf<ActorItem>()
    /**
     * The trimmed search text. When it is blank, no name filter is sent.
     */
    private var currentQuery = ""
    /**
     * The last page that loaded successfully. It moves forward only after the next page succeeds.
     */
    private var currentPage = 1
    private var isLoadingMore = false
    private var isLastPage = false
    /**
     * The running first-page or next-page load. Both kinds are stored here, which is how they
     * exclude each other.
     */
    private var loadJob: Job? = null
    /**
     * The pending debounce wait, cancelled on every change to the query.
     */
    private var searchJob: Job? = null

    /**
     * Sets up the window, the search controls and the grid, then starts the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }

        binding = ActivityActorsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        InsetsHelper.applyHeaderTopPadding(binding.layoutActorsHeader, 8f)
        InsetsHelper.applyScrollBottomPadding(binding.rvActorsGrid, 96f)

        binding.btnActorsBack.setOnClickListener { finish() }
        binding.btnToggleSearch.setOnClickListener { toggleSearchBar() }
        binding.btnClearSearch.setOnClickListener { binding.etActorSearch.setText("") }
        // Runs on every edit. The clear button is shown whenever trimmed text remains.
        binding.etActorSearch.doAfterTextChanged { text ->
            val query = text?.toString()?.trim().orEmpty()
            binding.btnClearSearch.visibility = if (query.isNotEmpty()) View.VISIBLE else View.GONE
            // An edit that leaves the trimmed query unchanged, such as adding a trailing space,
            // starts no search.
            if (query == currentQuery) return@doAfterTextChanged
            currentQuery = query
            searchJob?.cancel()
            // Typing restarts the wait, so only a 400 ms pause sends a search.
            searchJob = lifecycleScope.launch {
                delay(400L)
                loadFirstPage()
            }
        }

        // The grid and its adapter must exist before the first load calls adapter.updateData.
        setupGrid()
        loadFirstPage()
    }

    private fun setupGrid() {
        // Three columns, so the threshold of 6 items below equals two rows.
        val layoutManager = GridLayoutManager(this, 3)
        adapter = ActorsGridAdapter(emptyList()) { actor -> openActorArchive(this, actor) }
        binding.rvActorsGrid.layoutManager = layoutManager
        binding.rvActorsGrid.adapter = adapter
        // Only downward scrolls are checked. For example, with 30 items loaded, a last visible
        // position of 24 or more fetches the next page.
        binding.rvActorsGrid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Two rows before the end, the next page is fetched.
                if (dy > 0 && !isLoadingMore && !isLastPage &&
                    layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 6
                ) {
                    loadNextPage()
                }
            }
        })
    }

    private fun toggleSearchBar() {
        val bar = binding.layoutActorsSearchBar
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (bar.visibility == View.VISIBLE) {
            // Closing the bar also drops the query, which reloads the full list.
            binding.etActorSearch.setText("")
            imm?.hideSoftInputFromWindow(binding.etActorSearch.windowToken, 0)
            bar.visibility = View.GONE
            binding.tvActorsTitle.visibility = View.VISIBLE
        } else {
            bar.visibility = View.VISIBLE
            binding.tvActorsTitle.visibility = View.GONE
            binding.etActorSearch.requestFocus()
            imm?.showSoftInput(binding.etActorSearch, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Shows the shimmer placeholder and animates it only while it is visible.
     */
    private fun setSkeletonVisible(visible: Boolean) {
        val shimmer = binding.layoutSkeletonActors.root
        shimmer.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) shimmer.startShimmer() else shimmer.stopShimmer()
    }

    /**
     * Resets paging and replaces the list with page 1 for the current query. Used for the first
     * load and for every debounced search.
     */
    private fun loadFirstPage() {
        // Cancelling first stops an older search's answer from landing after a newer one.
        loadJob?.cancel()
        currentPage = 1
        isLoadingMore = false
        isLastPage = false
        binding.layoutActorsEmpty.visibility = View.GONE
        binding.pbActorsLazyLoading.visibility = View.GONE
        // The skeleton covers the first load; a new search over a filled grid shows the spinner.
        if (actors.isEmpty()) setSkeletonVisible(true) else binding.pbActorsLoading.visibility = View.VISIBLE

        loadJob = lifecycleScope.launch {
            // A thrown error, an error status or a missing body all become null and show an empty
            // list. Cancellation is rethrown, so a superseded load stops here without touching the
            // views.
            val page = try {
                val response = ApiClient.service.getActors(1, PAGE_SIZE, currentQuery.ifBlank { null })
                if (response.isSuccessful) response.body() else null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            setSkeletonVisible(false)
            binding.pbActorsLoading.visibility = View.GONE
            val items = page?.items.orEmpty()
            // The list is replaced only once the answer arrives, so the old results stay on screen
            // during the load.
            actors.clear()
            actors.addAll(items)
            adapter.updateData(actors.toList())
            // For example, 24 items with has_more true keeps paging, while 10 items or has_more
            // false ends it. A null has_more leaves the decision to the item count.
            isLastPage = page == null || page.hasMore == false || items.size < PAGE_SIZE
            binding.rvActorsGrid.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
            binding.layoutActorsEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            // A new result set starts at the top instead of the old scroll offset.
            if (items.isNotEmpty()) binding.rvActorsGrid.scrollToPosition(0)
        }
    }

    /**
     * Appends the next page for the current query.
     */
    private fun loadNextPage() {
        // Skips the request while any load is running, including a first-page load.
        if (loadJob?.isActive == true) return
        // Set before the launch so that further scroll callbacks stop calling this method.
        isLoadingMore = true
        binding.pbActorsLazyLoading.visibility = View.VISIBLE
        // Computed up front. currentPage advances only when this page succeeds, so a failed
        // attempt is retried with the same number.
        val nextPage = currentPage + 1
        loadJob = lifecycleScope.launch {
            try {
                val response = ApiClient.service.getActors(nextPage, PAGE_SIZE, currentQuery.ifBlank { null })
                val page = response.body()
                if (response.isSuccessful && page != null) {
                    // Duplicates are matched by id, or by name when the id is null. For example,
                    // an actor with id 7 who is already shown is dropped if the page repeats them.
                    val known = actors.map { it.id ?: it.name }.toSet()
                    actors.addAll(page.items.filter { (it.id ?: it.name) !in known })
                    adapter.updateData(actors.toList())
                    currentPage = nextPage
                    // Uses the page's raw size before duplicates are removed, so a full page of
                    // repeats still counts as full.
                    isLastPage = page.hasMore == false || page.items.size < PAGE_SIZE
                } else {
                    // An error status or a missing body ends paging for this list until the next
                    // first-page load resets it.
                    isLastPage = true
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed page may be retried by the next scroll.
            } finally {
                // Runs on success, failure and cancellation alike, so the scroll listener is never
                // left blocked by a stale flag.
                isLoadingMore = false
                binding.pbActorsLazyLoading.visibility = View.GONE
            }
        }
    }
}
