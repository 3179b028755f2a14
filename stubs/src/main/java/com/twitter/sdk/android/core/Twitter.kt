// A stand-in for Twitter Kit (not served here): only what the project calls.
package com.twitter.sdk.android.core

object Twitter {
    /** Sets the SDK up; TwitterCore.getInstance() and TwitterAuthClient() need it first. */
    fun initialize(config: TwitterConfig) {
        TwitterCore.instance = TwitterCore(config)
    }
}
