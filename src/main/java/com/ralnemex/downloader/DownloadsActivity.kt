/*
 * Shows the downloads list in an edge-to-edge, right-to-left screen and opens finished files in
 * the player. onCreate sets up the window and insets, then builds a DownloadsAdapter whose
 * callbacks either play an item through playDownloaded or delete it through AppDownloadManager. It
 * then collects AppDownloadManager.downloadsFlow for the activity's lifecycle, pushing each list
 * to the adapter and switching between the list and the empty-state text.
 */
package com.ralnemex.downloader

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ralnemex.R
import com.ralnemex.player.PlayerActivity
import com.ralnemex.util.InsetsHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class DownloadsActivity : AppCompatActivity() {

    private lateinit var rvDownloads: RecyclerView
    private lateinit var adapter: DownloadsAdapter
    private lateinit var tvEmpty: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces right-to-left layout whatever the device locale is.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL

        // Lets content draw behind the transparent system bars, so the header and list get their
        // spacing from the InsetsHelper calls below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }

        setContentView(R.layout.activity_downloads)

        findViewById<View>(R.id.downloadsHeader)?.let {
            InsetsHelper.applyHeaderTopPadding(it, extraDp = 8f)
        }

        findViewById<View>(R.id.btnBackDownloads).setOnClickListener { finish() }
        rvDownloads = findViewById(R.id.rvDownloads)
        InsetsHelper.applyScrollBottomPadding(rvDownloads, extraDp = 96f)
        tvEmpty = findViewById(R.id.tvEmptyDownloads)

        adapter = DownloadsAdapter(
            onItemClick = { item -> playDownloaded(this, item) },
            onDeleteClick = { item ->
                AppDownloadManager.deleteDownloadCompletely(this, item.id)
            }
        )
        rvDownloads.adapter = adapter
        // With no item animator, frequent progress updates redraw rows in place instead of running
        // change animations.
        rvDownloads.itemAnimator = null

        lifecycleScope.launch {
            // collectLatest drops work on an older list when a newer one arrives, and
            // lifecycleScope ends the collection when the activity is destroyed.
            AppDownloadManager.downloadsFlow.collectLatest { downloadsList ->
                adapter.updateData(downloadsList)
                // An empty list shows only the message, and one or more items show only the list.
                tvEmpty.visibility = if (downloadsList.isEmpty()) View.VISIBLE else View.GONE
                rvDownloads.visibility = if (downloadsList.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }
}

/**
 * Opens a downloaded file in the player offline, with the title marked as offline.
 */
fun playDownloaded(context: Context, item: DownloadedItem) {
    val intent = Intent(context, PlayerActivity::class.java).apply {
        putExtra("EXTRA_LOCAL_FILE_PATH", item.localFilePath)
        // Appends a Persian "(offline)" marker to the title the player shows.
        putExtra("EXTRA_MOVIE_TITLE", "${item.movieTitle} (آفلاین)")
        // The episode extra is added only for items that have an episode number.
        if (item.episodeNumber != null) {
            putExtra("EXTRA_EPISODE_NUMBER", item.episodeNumber)
        }
        putExtra("EXTRA_FILE_ID", item.fileId)
        putExtra("EXTRA_FILE_NAME", item.fileName)
    }
    context.startActivity(intent)
}
