/*
 * Turns a country multi-selection into a country-filtered archive screen, using the first selected
 * value other than "all"; only "all" or nothing opens nothing.
 */
package com.ralnemex.ui.home

internal class HomeCountryFilterListener(
    private val activity: HomeActivity
) : Function1<Set<String>, Unit> {
    override fun invoke(selectedCountries: Set<String>) {
        val selectedOne = selectedCountries.firstOrNull { it != "all" }
        if (!selectedOne.isNullOrBlank()) {
            activity.openArchiveScreen(
                title = "سینمای $selectedOne",
                type = "all",
                country = selectedOne
            )
        }
    }
}
