// A stand-in for Twitter Kit (not served here): only what the project calls.
package com.twitter.sdk.android.core

class TwitterCore internal constructor(val config: TwitterConfig) {
    val sessionManager = SessionManager()

    companion object {
        internal var instance: TwitterCore? = null

        fun getInstance(): TwitterCore =
            instance ?: throw IllegalStateException("Twitter.initialize(..) must be called first")
    }
}
