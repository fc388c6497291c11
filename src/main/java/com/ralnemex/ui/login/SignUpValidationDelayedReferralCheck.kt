/*
 * Runs checkReferralCode 550 ms later in lifecycleScope, which cancels the wait when the activity
 * is destroyed.
 */
package com.ralnemex.ui.login

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun SignUpActivity.delayedReferralCheck(raw: String) {
    lifecycleScope.launch {
        delay(550)
        checkReferralCode(raw)
    }
}
