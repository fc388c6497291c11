package com.ralnemex.ui.home

/**
 * The id must be unique, because selection and drawable lookup match on it.
 */
data class CharacterAvatarItem(
    val id: String,      // Unique identifier (e.g., "avatar_1")
    val title: String,   // Display name (e.g., "فضانورد")
    val iconRes: Int     // Drawable resource
)
