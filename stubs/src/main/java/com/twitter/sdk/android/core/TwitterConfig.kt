// A stand-in for Twitter Kit (not served here): only what the project calls.
package com.twitter.sdk.android.core

import android.content.Context

class TwitterConfig private constructor(
    val twitterAuthConfig: TwitterAuthConfig?,
    val logger: DefaultLogger?,
    val debug: Boolean
) {
    /**
     * This stub drops the context, which the Twitter Kit builder keeps for the SDK.
     */
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var twitterAuthConfig: TwitterAuthConfig? = null
        private var logger: DefaultLogger? = null
        private var debug = false

        fun twitterAuthConfig(authConfig: TwitterAuthConfig) = apply { twitterAuthConfig = authConfig }

        fun logger(logger: DefaultLogger) = apply { this.logger = logger }

        fun debug(debug: Boolean) = apply { this.debug = debug }

        fun build() = TwitterConfig(twitterAuthConfig, logger, debug)
    }
}
