/*
 * Turns a media URL from the API into an absolute one against the current base URL.
 */
package com.ralnemex.data.model

import com.ralnemex.data.api.ApiClient

fun resolveMediaUrl(url: String?): String? {
    // A null, empty or whitespace-only URL gives null.
    if (url.isNullOrBlank()) {
        return null
    }
    val trimmed = url.trim()
    // An http or https URL, in any letter case, comes back trimmed and otherwise unchanged.
    if (trimmed.startsWith("http://", ignoreCase = true) || trimmed.startsWith("https://", ignoreCase = true)) {
        return trimmed
    }
    val normalizedPath = if (trimmed.startsWith("/")) trimmed else "/$trimmed"
    return ApiClient.currentBaseUrl.trimEnd('/') + normalizedPath
}
