/*
 * Holds one selectable choice, identified by id and shown by title.
 */
package com.ralnemex.ui.filter

data class FilterOption(
    val id: String,
    val title: String
)
