// A stand-in for Twitter Kit (not served here): only what the project calls.
package com.twitter.sdk.android.core

abstract class Callback<T> {
    abstract fun success(result: Result<T>?)

    abstract fun failure(exception: TwitterException?)
}
