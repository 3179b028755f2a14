// A stand-in for Twitter Kit (not served here): only what the project calls.
package com.twitter.sdk.android.core

/** Holds the session of the signed-in user, if any. */
class SessionManager {
    var activeSession: TwitterSession? = null
        internal set

    fun clearActiveSession() {
        activeSession = null
    }
}
