/*
 * Callback that receives the TwitterAuthClient created in TwitterAuthFragment.onCreate.
 */
package io.smooth.auth.android.twitter

import com.twitter.sdk.android.core.identity.TwitterAuthClient

interface TwitterInitializer {
    fun onTwitterInitialized(twitterAuthClient: TwitterAuthClient)
}
