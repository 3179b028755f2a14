/*
 * Holds the Twitter app credentials and the initializer that is handed the auth client.
 */
package io.smooth.auth.android.twitter

data class SmoothTwitterAuthConfig(
    val consumerKey: String,
    val consumerSecret: String,
    val twitterInitializer: TwitterInitializer
)
