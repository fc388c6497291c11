/*
 * Runs when a folder is picked: stores the path in the shared ref, puts it in the path label and
 * shows a short toast.
 */
package com.ralnemex.ui.home

class OpenFolderPickerCallback(
    private val selectedStoragePath: kotlin.jvm.internal.Ref.ObjectRef<String>,
    private val tvCurrentStoragePath: android.widget.TextView,
    private val activity: HomeActivity
) : (String) -> Unit {
    override fun invoke(newPath: String) {
        selectedStoragePath.element = newPath
        tvCurrentStoragePath.text = newPath
        android.widget.Toast.makeText(activity, "پوشه انتخاب شد", android.widget.Toast.LENGTH_SHORT).show()
    }
}
