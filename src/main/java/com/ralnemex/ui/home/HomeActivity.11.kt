package com.ralnemex.ui.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralnemex.R
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.ui.filter.FilterOption
import com.ralnemex.ui.filter.FilterPickerAdapter
import com.ralnemex.util.BottomSheetHelper

class HomeActivity : AppCompatActivity() {

    // مدیریت انتخاب پوشه ذخیره‌سازی
    private var pendingFolderUpdateListener: ((String) -> Unit)? = null
    /**
     * Registered as a property initializer so it exists before the activity starts, which the
     * Activity Result API requires. A cancelled picker returns null and leaves the path unchanged.
     */
    private val folderPickerLauncher: ActivityResultLauncher<Uri?> = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            val contentResolver = applicationContext.contentResolver
            val takeFlags = android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            try {
                // Persisting the grant keeps read/write access to the tree after restarts. If it
                // fails, the error is only logged and the URI is still handed to the listener.
                contentResolver.takePersistableUriPermission(uri, takeFlags)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Calls whichever listener the latest openFolderPicker set, so the result updates only
            // the dialog that launched the picker.
            pendingFolderUpdateListener?.invoke(uri.toString())
        }
    }

    private fun showDownloadSettingsDialog() {
        val dialog = BottomSheetDialog(this, R.style.PeydaBottomSheetDialog)
        val v = layoutInflater.inflate(R.layout.dialog_download_settings, null)
        dialog.setContentView(v)
        BottomSheetHelper.configureEdgeToEdge(dialog, v, 0.85f, 0.75f)

        val bottomHaloView = v.findViewById<View?>(R.id.viewDownloadSettingsBottomHalo)
        val bottomLayout = v.findViewById<View?>(R.id.layoutDownloadSettingsBottom)
        val scrollView = v.findViewById<NestedScrollView?>(R.id.scrollDownloadSettings)
        // Each padding is a dp base plus the navigation bar inset. For example, at density 2.75
        // with a 48px bar, the bottom layout gets 16*2.75=44 + 48 = 92px. The insets are returned
        // unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(v) { _, insets ->
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val density = resources.displayMetrics.density
            
            if (bottomLayout != null) {
                bottomLayout.updatePadding(
                    bottom = (16 * density).toInt() + navInsets.bottom,
                    top = (10 * density).toInt()
                )
            }
            
            // Reassigning layoutParams requests a new layout, which mutating the height alone
            // would not.
            bottomHaloView?.layoutParams?.let { params ->
                params.height = (105 * density).toInt() + navInsets.bottom
                bottomHaloView?.layoutParams = params
            }
            
            if (scrollView != null) {
                scrollView.updatePadding(bottom = (80 * density).toInt() + navInsets.bottom)
            }
            
            insets
        }

        // ۱. مدیریت استپر دانلود همزمان
        val btnDecrease = v.findViewById<View>(R.id.btnDecreaseConcurrent)
        val tvValue = v.findViewById<TextView>(R.id.tvValueConcurrent)
        val btnIncrease = v.findViewById<View>(R.id.btnIncreaseConcurrent)

        // Held only in the dialog until Save, so dismissing it any other way discards changes.
        var currentConcurrent = AppDownloadManager.getMaxConcurrentDownloads(this)

        fun updateStepperUI() {
            tvValue.text = toPersianDigits(currentConcurrent)
            // کم رنگ کردن دکمه‌ها در مرزها
            btnDecrease.alpha = if (currentConcurrent <= 1) 0.35f else 1f
            btnIncrease.alpha = if (currentConcurrent >= 5) 0.35f else 1f
        }

        updateStepperUI()

        btnDecrease.setOnClickListener {
            // With the limit in the increase handler, the stepper only moves within 1..5. A stored
            // value outside that range is shown as it is.
            if (currentConcurrent > 1) {
                currentConcurrent--
                updateStepperUI()
            }
        }
        btnIncrease.setOnClickListener {
            if (currentConcurrent < 5) {
                currentConcurrent++
                updateStepperUI()
            }
        }

        // ۲. انتخاب مسیر ذخیره سازی
        val layoutStorageChooser = v.findViewById<View>(R.id.layoutStorageChooser)
        val btnChangeStorageFolder = v.findViewById<View>(R.id.btnChangeStorageFolder)
        val tvCurrentStoragePath = v.findViewById<TextView>(R.id.tvCurrentStoragePath)
        val btnResetDefaultPath = v.findViewById<View>(R.id.btnResetDefaultPath)
        val btnCopyPath = v.findViewById<View>(R.id.btnCopyPath)

        // Starts as a filesystem path, but after picking it holds a content URI string. Both forms
        // are passed to setDownloadDestinationDir.
        var currentStoragePath = AppDownloadManager.getDownloadDestinationDir(this).absolutePath
        tvCurrentStoragePath.text = currentStoragePath

        fun openFolderPicker() {
            // Only "%3A" is unescaped, e.g. "…/tree/primary%3AMovies" becomes
            // "…/tree/primary:Movies". Other escapes stay encoded.
            pendingFolderUpdateListener = { uriString ->
                currentStoragePath = uriString.replace("%3A", ":")
                tvCurrentStoragePath.text = currentStoragePath
            }
            try {
                folderPickerLauncher.launch(null)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "امکان باز کردن انتخابگر فایل وجود ندارد", Toast.LENGTH_SHORT).show()
            }
        }

        layoutStorageChooser.setOnClickListener { openFolderPicker() }
        btnChangeStorageFolder.setOnClickListener { openFolderPicker() }

        btnResetDefaultPath.setOnClickListener {
            currentStoragePath = AppDownloadManager.getDefaultDownloadDir(this).absolutePath
            tvCurrentStoragePath.text = currentStoragePath
            Toast.makeText(this, "مسیر پیش‌فرض (pofe film) تنظیم شد", Toast.LENGTH_SHORT).show()
        }

        btnCopyPath.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the displayed text, which always matches currentStoragePath.
            val clip = ClipData.newPlainText("Download Path", tvCurrentStoragePath.text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "مسیر کپی شد", Toast.LENGTH_SHORT).show()
        }

        // ۳. تنظیمات شبکه و خودکار
        val switchWifiOnly = v.findViewById<SwitchCompat>(R.id.switchWifiOnly)
        val switchAutoResume = v.findViewById<SwitchCompat>(R.id.switchAutoResume)
        val btnSave = v.findViewById<View>(R.id.btnSaveDownloadSettings)

        switchWifiOnly.isChecked = AppDownloadManager.isWifiOnly(this)
        switchAutoResume.isChecked = AppDownloadManager.isAutoResume(this)

        // All four settings are written together only here; the stepper, folder, and switches
        // change nothing until Save.
        btnSave.setOnClickListener {
            AppDownloadManager.setMaxConcurrentDownloads(this, currentConcurrent)
            AppDownloadManager.setDownloadDestinationDir(this, currentStoragePath)
            AppDownloadManager.setWifiOnly(this, switchWifiOnly.isChecked)
            AppDownloadManager.setAutoResume(this, switchAutoResume.isChecked)
            
            Toast.makeText(this, "تنظیمات دانلود با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showOptionPicker(
        title: String,
        options: List<FilterOption>,
        currentSelectedId: String,
        enableSearch: Boolean = true,
        onSelected: (FilterOption) -> Unit
    ) {
        val dialog = BottomSheetDialog(this, R.style.PeydaBottomSheetDialog)
        val v = layoutInflater.inflate(R.layout.dialog_filter_picker, null)
        dialog.setContentView(v)
        BottomSheetHelper.configureEdgeToEdge(dialog, v, 0.72f, 0.6f)

        val tvTitle = v.findViewById<TextView>(R.id.tvPickerHeaderTitle)
        val tvCount = v.findViewById<TextView>(R.id.tvPickerHeaderCount)
        val layoutSearch = v.findViewById<FrameLayout>(R.id.layoutPickerSearch)
        val rvOptions = v.findViewById<RecyclerView>(R.id.rvPickerOptions)

        tvTitle.text = title
        // Counts every option passed in, not the rows left after searching.
        tvCount.text = "${options.size.toString()} گزینه"
        layoutSearch.visibility = if (enableSearch) View.VISIBLE else View.GONE

        val adapter = FilterPickerAdapter(
            options,
            currentSelectedId,
            { item ->
                onSelected(item)
                // Dismisses after onSelected runs, so the callback sees the dialog still open.
                dialog.dismiss()
            }
        )
        rvOptions.layoutManager = LinearLayoutManager(this)
        rvOptions.adapter = adapter

        dialog.show()
    }
}
