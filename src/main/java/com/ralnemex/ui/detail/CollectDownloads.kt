package com.ralnemex.ui.detail

import androidx.recyclerview.widget.RecyclerView

import com.ralnemex.downloader.AppDownloadManager

import kotlinx.coroutines.flow.collectLatest

// ─────────────────────────────────────────────────────────────────────────────
// Download progress collection
// ─────────────────────────────────────────────────────────────────────────────

suspend fun collectDownloads(rvSheetItems: RecyclerView) {
	// The emitted value is unused, so any change rebinds every row. Nothing happens while the list
	// has no adapter.
	AppDownloadManager.downloadsFlow.collectLatest { _ ->
		val adapter = rvSheetItems.adapter
		
		// Rebind the sheet items whenever the download list changes
		adapter?.notifyDataSetChanged()
	}
}
