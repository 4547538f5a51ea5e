package com.allatro.mobilesdk.digitalkey

/** Outcome of one attempt to open a lock with a digital key. */
enum class UnlockResult { UNLOCK_SUCCESS, UNLOCK_FAIL, UNLOCK_FAIL_KEY_REVOKED }
