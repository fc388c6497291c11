/*
 * Runs checkPhoneNumberDuplicate 500 ms later in lifecycleScope, which cancels it when the
 * activity is destroyed.
 */
package com.ralnemex.ui.login

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun SignUpActivity.delayedPhoneCheck(normalized: String) {
    lifecycleScope.launch {
        delay(500)
        checkPhoneNumberDuplicate(normalized)
    }
}
