/*
 * Builds and runs a bottom-sheet multi-select picker whose selection is applied through the
 * onApply callback. The constructor inflates the layout, sizes the sheet and wires the search box,
 * the clear-all button and the apply button to a FilterMultiPickerAdapter. The sheet and the
 * adapter share one mutable set, stagingSelected: the adapter edits it in place and calls back
 * here so the header count and the apply button stay current. Callers construct the sheet and then
 * call show().
 */
package com.ralnemex.ui.filter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FilterDropdownPickerBottomSheet(
    private val context: Context,
    private val title: String,
    private val allTitle: String = "همه موارد",
    private val items: List<String>,
    initialSelected: Set<String>,
    private val maxLimit: Int? = null,
    private val showAllOption: Boolean = false,
    private val requireExactLimit: Boolean = false,
    private val onApply: (Set<String>) -> Unit
) {
    /**
     * Set only by a successful apply. The dismiss listener skips reporting when this is true,
     * since apply has already reported the selection.
     */
    private var isConfirmed = false

    private val dialog = com.google.android.material.bottomsheet.BottomSheetDialog(context, com.ralnemex.R.style.PeydaBottomSheetDialog)
    private val sheetView: View = LayoutInflater.from(context).inflate(com.ralnemex.R.layout.dialog_filter_picker, null)

    /**
     * Drops the "all" id and blank entries from the initial selection. This set object is handed
     * to the adapter, so it is both the working state and what onApply receives.
     */
    private val stagingSelected = initialSelected.filter { it != "all" && it.isNotBlank() }.toMutableSet()

    private val tvHeaderTitle: TextView = sheetView.findViewById(com.ralnemex.R.id.tvPickerHeaderTitle)
    private val tvHeaderCount: TextView = sheetView.findViewById(com.ralnemex.R.id.tvPickerHeaderCount)
    private val btnClearAll: TextView = sheetView.findViewById(com.ralnemex.R.id.btnPickerClearAll)
    private val etSearch: EditText = sheetView.findViewById(com.ralnemex.R.id.etPickerSearch)
    private val btnClearSearch: ImageView = sheetView.findViewById(com.ralnemex.R.id.btnClearPickerSearch)
    private val rvOptions: RecyclerView = sheetView.findViewById(com.ralnemex.R.id.rvPickerOptions)
    private val btnApply: TextView = sheetView.findViewById(com.ralnemex.R.id.btnPickerApply)
    private val layoutPickerBottom: View? = sheetView.findViewById(com.ralnemex.R.id.layoutPickerBottom)

    init {
        dialog.setContentView(sheetView)

        // Configure edge-to-edge sheet sizing
        com.ralnemex.util.BottomSheetHelper.configureEdgeToEdge(dialog, sheetView, heightRatio = 0.88f, widthRatio = 0.80f, keyboardAlwaysHidden = true)

        val viewPickerBottomHalo = sheetView.findViewById<View>(com.ralnemex.R.id.viewPickerBottomHalo)

        // The halo view and this listener are optional, so a layout without layoutPickerBottom
        // just gets no inset handling.
        if (layoutPickerBottom != null) {
            ViewCompat.setOnApplyWindowInsetsListener(layoutPickerBottom) { v, insets ->
                val navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                val density = context.resources.displayMetrics.density
                val defaultBottomPadding = (16 * density).toInt()
                // Adds the navigation bar height to a 16dp base. For example, at density 2.5 with
                // a 48px bar the bottom padding is 40 + 48 = 88px.
                v.setPadding(v.paddingLeft, (10 * density).toInt(), v.paddingRight, defaultBottomPadding + navBars.bottom)
                
                 val lp = viewPickerBottomHalo?.layoutParams
                 if (lp != null) {
                     // Grows the halo with the bar. At density 2.5 with a 48px bar it is 262 + 48
                     // = 310px tall.
                     lp.height = (105 * density).toInt() + navBars.bottom
                     viewPickerBottomHalo?.layoutParams = lp
                 }
                
                // Add dynamic bottom padding to the recyclerview to clear the bottom navigations safely
                rvOptions.setPadding(rvOptions.paddingLeft, rvOptions.paddingTop, rvOptions.paddingRight, (80 * density).toInt() + navBars.bottom)
                
                // Returns the insets unconsumed, so child views still receive them.
                insets
            }
        }

        tvHeaderTitle.text = title

        val adapter = FilterMultiPickerAdapter(
            allOptions = items.map { FilterOption(it, it) }.let {
                val list = ArrayList<FilterOption>()
                if (showAllOption) list.add(FilterOption("all", allTitle))
                list.addAll(it)
                list
            },
            selectedIds = stagingSelected,
            allOptionId = "all",
            maxLimit = maxLimit,
            onMaxLimitReached = {
                val msg = if (maxLimit != null) "شما قبلاً $maxLimit مورد انتخاب کرده‌اید" else "سقف انتخاب پر شده است"
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            },
            onSelectionChanged = {
                updateSummaryUI()
            }
        )
        rvOptions.layoutManager = LinearLayoutManager(context)
        rvOptions.adapter = adapter

        // Clear All Selections
        btnClearAll.setOnClickListener {
            // clearAll already calls onSelectionChanged, so this second summary refresh is
            // redundant but harmless.
            adapter.clearAll()
            updateSummaryUI()
        }

        // Search Bar Logic
        btnClearSearch.setOnClickListener {
            // Clearing the text fires onTextChanged with an empty query, which hides this button
            // and restores the full list.
            etSearch.text?.clear()
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val query = s?.toString() ?: ""
                btnClearSearch.visibility = if (query.isNotEmpty()) View.VISIBLE else View.GONE
                adapter.filter(query)
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        btnApply.setOnClickListener {
            val count = stagingSelected.filter { it != "all" }.size
            // Checks the exact count only when both requireExactLimit and maxLimit are set. For
            // example, with maxLimit 3 and two picks, a toast is shown and the sheet stays open.
            if (requireExactLimit && maxLimit != null && count != maxLimit) {
                Toast.makeText(context, "لطفاً $maxLimit ژانر انتخاب کنید", Toast.LENGTH_SHORT).show()
            } else {
                isConfirmed = true
                onApply(stagingSelected.filter { it != "all" }.toSet())
                dialog.dismiss()
            }
        }

        // Without requireExactLimit, a dismissal by swipe or back reports the staged selection;
        // one after a confirmed apply does not, as apply already reported it. With it, only
        // the apply button reports the selection.
        dialog.setOnDismissListener {
            if (!requireExactLimit && !isConfirmed) {
                onApply(stagingSelected.filter { it != "all" }.toSet())
            }
        }

        updateSummaryUI()
    }

    /**
     * Recomputes the header text, the clear-all visibility and the apply button label and alpha
     * from the current size of stagingSelected.
     */
    private fun updateSummaryUI() {
        val count = stagingSelected.filter { it != "all" }.size
        if (maxLimit != null) {
            tvHeaderCount.text = "$count از $maxLimit انتخاب شده"
            btnClearAll.visibility = if (count > 0) View.VISIBLE else View.GONE
            if (requireExactLimit) {
                val actionText = if (maxLimit != null && count == maxLimit) "تأیید و انتخاب $count ژانر" else "تأیید ($count از $maxLimit مورد)"
                btnApply.text = actionText
                // In exact-limit mode the button is dimmed to 0.55 until the count matches. For
                // example, with maxLimit 3, counts 0 to 2 are dimmed and 3 is full opacity. Taps
                // still reach the click handler, which enforces the count.
                btnApply.alpha = if (maxLimit != null && count == maxLimit) 1.0f else 0.55f
            } else {
                btnApply.text = if (count == 0) "تایید و بستن" else "تایید ($count مورد)"
                btnApply.alpha = 1.0f
            }
        } else {
            // With no limit and nothing selected, the header count is left blank.
            if (count == 0) {
                tvHeaderCount.text = ""
                btnClearAll.visibility = View.GONE
                btnApply.text = "تایید و بستن"
                btnApply.alpha = 1.0f
            } else {
                tvHeaderCount.text = "$count مورد انتخاب شده"
                btnClearAll.visibility = View.VISIBLE
                btnApply.text = "تایید ($count مورد)"
                btnApply.alpha = 1.0f
            }
        }
    }

    /**
     * Building the sheet does not display it; the dialog appears only once this is called.
     */
    fun show() {
        dialog.show()
    }
}
