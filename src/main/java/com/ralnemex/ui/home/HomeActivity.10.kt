package com.ralnemex.ui.home

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ralnemex.R
import com.ralnemex.downloader.AppDownloadManager
import com.ralnemex.downloader.DownloadStatus
import com.ralnemex.downloader.DownloadedItem
import com.ralnemex.util.AppDialog

class HomeActivity : AppCompatActivity() {

    // --- Downloads Sub-Bar ---
    private lateinit var tvDownloadsSubBarInfo: TextView
    private lateinit var btnDownloadsBatchAction: View
    private lateinit var ivBatchActionIcon: ImageView
    private lateinit var tvBatchActionText: TextView
    private var isDownloadsQueueTab = true
    /**
     * Rebuilds the sub-bar text, button look and click action from the full item list for the
     * current tab; an empty list hides the button on either tab.
     */
    private fun updateDownloadsSubBar(listOfItems: List<DownloadedItem>) {
        val completedItems = listOfItems.filter { it.status == DownloadStatus.COMPLETED }
        // Sorted by the enum's declaration order of status, so the speed shown below comes from
        // the first item in that order that has any speed text.
        val queuedItems = listOfItems
            .filter { it.status != DownloadStatus.COMPLETED }
            .sortedBy { it.status }

        if (isDownloadsQueueTab) {
            if (queuedItems.isEmpty()) {
                btnDownloadsBatchAction.visibility = View.GONE
                tvDownloadsSubBarInfo.text = "صف دانلود در حال حاضر خالی است"
            } else {
                btnDownloadsBatchAction.visibility = View.VISIBLE
                val downloadingCount = queuedItems.count { it.status == DownloadStatus.DOWNLOADING }
                if (downloadingCount > 0) {
                    // Find downloading speed text
                    val speedList = queuedItems
                        .filter { it.speedText.isNotEmpty() }
                        .map { it.speedText }
                    // Only one item's speed is shown, not a total across all downloading items.
                    val speedText = if (speedList.isNotEmpty()) " • سرعت: ${speedList.first()}" else ""
                    // The count is of DOWNLOADING items only, not of the whole queue.
                    tvDownloadsSubBarInfo.text = "${toPersianDigits(downloadingCount)} فایل در حال دانلود$speedText"

                    // Switch to Pause All
                    tvBatchActionText.text = "توقف همه"
                    tvBatchActionText.setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.coral_accent))
                    ivBatchActionIcon.setImageResource(R.drawable.ic_huge_pause)
                    ivBatchActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this@HomeActivity, R.color.coral_accent))
                    // Each call replaces the previous listener, so the button always runs the
                    // action that matches the label set here.
                    btnDownloadsBatchAction.setOnClickListener {
                        AppDownloadManager.pauseAll(this@HomeActivity)
                    }
                } else {
                    tvDownloadsSubBarInfo.text = "${toPersianDigits(queuedItems.size)} فایل در صف انتظار دانلود"

                    // Switch to Resume All
                    tvBatchActionText.text = "ادامه همه"
                    tvBatchActionText.setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.secondary_accent))
                    ivBatchActionIcon.setImageResource(R.drawable.ic_huge_play)
                    ivBatchActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this@HomeActivity, R.color.secondary_accent))
                    btnDownloadsBatchAction.setOnClickListener {
                        AppDownloadManager.resumeAll(this@HomeActivity)
                    }
                }
            }
        } else {
            if (completedItems.isEmpty()) {
                btnDownloadsBatchAction.visibility = View.GONE
                tvDownloadsSubBarInfo.text = "آماده پخش آفلاین بدون نیاز به اینترنت"
            } else {
                btnDownloadsBatchAction.visibility = View.VISIBLE
                // Calculate total saved size
                var totalSizeBytes = 0L
                for (item in completedItems) {
                    // A totalBytes of zero or less is treated as unknown, and the bytes already
                    // downloaded are counted instead.
                    totalSizeBytes += if (item.totalBytes > 0) item.totalBytes else item.downloadedBytes
                }
                val totalSizeMb = totalSizeBytes.toDouble() / (1024.0 * 1024.0)
                // Switches to gigabytes from 1024 MB: 1,610,612,736 bytes is 1536 MB and shows
                // "1.50", while 524,288,000 bytes shows "500.0" MB.
                val sizeStr = if (totalSizeMb >= 1024.0) {
                    String.format("%.2f گیگابایت", totalSizeMb / 1024.0)
                } else {
                    String.format("%.1f مگابایت", totalSizeMb)
                }

                tvDownloadsSubBarInfo.text = "${toPersianDigits(completedItems.size)} فایل آماده پخش • حجم کل: $sizeStr"

                // Switch batch action to Clear All
                tvBatchActionText.text = "پاکسازی همه"
                tvBatchActionText.setTextColor(ContextCompat.getColor(this@HomeActivity, R.color.coral_accent))
                ivBatchActionIcon.setImageResource(R.drawable.ic_huge_delete)
                ivBatchActionIcon.imageTintList = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this@HomeActivity, R.color.coral_accent))
                btnDownloadsBatchAction.setOnClickListener {
                    showClearAllCompletedConfirmDialog()
                }
            }
        }
    }

    private fun showClearAllCompletedConfirmDialog() {
        // Files are deleted only after the user confirms in the dialog.
        AppDialog.showConfirm(
            context = this,
            title = "پاکسازی تمام دانلودها",
            message = "آیا از حذف تمام ویدیوهای دانلود شده اطمینان دارید؟ تمام فایل‌های مربوطه از حافظه گوشی پاک خواهند شد.",
            positiveText = "بله، پاکسازی کن",
            negativeText = "انصراف",
            type = AppDialog.Type.DANGER,
            onConfirm = {
                AppDownloadManager.deleteAllCompleted(this)
                android.widget.Toast.makeText(
                    this,
                    "تمام فایل‌های دانلود شده حذف شدند",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        )
    }
    /**
     * Only ASCII digits are mapped and other characters pass through, so 12 becomes "۱۲" and null
     * becomes an empty string.
     */
    private fun toPersianDigits(input: Any?): String {
        val str = input?.toString() ?: ""
        val persianNumbers = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        val sb = StringBuilder()
        for (i in str.indices) {
            val c = str[i]
            if (c in '0'..'9') {
                sb.append(persianNumbers[c - '0'])
            } else {
                sb.append(c)
            }
        }
        return sb.toString()
    }


}
