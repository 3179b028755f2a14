// A stand-in for Twitter Kit (not served here): only what the project calls.
package com.twitter.sdk.android.core

/** The lowest android.util.Log level that is logged. */
class DefaultLogger(val level: Int)
