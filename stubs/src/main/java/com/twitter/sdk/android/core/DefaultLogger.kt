// A stand-in for Twitter Kit (not served here): only what the project calls.
package com.twitter.sdk.android.core

/** The android.util.Log level the app asks for; this stand-in logs nothing. */
class DefaultLogger(val level: Int)
