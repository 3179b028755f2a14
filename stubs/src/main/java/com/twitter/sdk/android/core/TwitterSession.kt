// A stand-in for Twitter Kit (not served here): only what the project calls.
package com.twitter.sdk.android.core

data class TwitterSession(val authToken: String, val authSecret: String, val userName: String, val userId: Long)
