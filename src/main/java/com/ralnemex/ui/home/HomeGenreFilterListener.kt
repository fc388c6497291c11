/*
 * Turns a genre multi-selection into a genre-filtered archive screen, using the first selected
 * value other than "all"; only "all" or nothing opens nothing.
 */
package com.ralnemex.ui.home

internal class HomeGenreFilterListener(
    private val activity: HomeActivity
) : Function1<Set<String>, Unit> {
    override fun invoke(selectedGenres: Set<String>) {
        val selectedOne = selectedGenres.firstOrNull { it != "all" }
        if (!selectedOne.isNullOrBlank()) {
            activity.openArchiveScreen(
                title = "ژانر $selectedOne",
                type = "all",
                genre = selectedOne
            )
        }
    }
}
