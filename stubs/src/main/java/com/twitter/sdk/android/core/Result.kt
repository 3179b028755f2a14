// A stand-in for Twitter Kit (not served here): only what the project calls.
package com.twitter.sdk.android.core

class Result<T>(val data: T)
