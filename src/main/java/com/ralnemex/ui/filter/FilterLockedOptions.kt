/*
 * Four Serializable flags, each false unless set, one per filter category.
 */
package com.ralnemex.ui.filter

import java.io.Serializable

data class FilterLockedOptions(
    val lockType: Boolean = false,
    val lockAudio: Boolean = false,
    val lockGenre: Boolean = false,
    val lockCountry: Boolean = false
) : Serializable
