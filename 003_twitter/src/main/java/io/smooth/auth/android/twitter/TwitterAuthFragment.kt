/*
 * Adds Twitter login on top of BaseAuthFragment, with TwitterSession results and
 * SmoothTwitterAuthConfig settings. onCreate builds a Twitter SDK configuration from the consumer
 * key and secret and initializes the SDK. It also keeps a TwitterAuthClient and the TwitterCore
 * instance, and passes the client to the config's TwitterInitializer. authenticate runs the
 * client's authorize flow against the host activity and forwards the session or exception to
 * onAuthDataReady or onError. signOut clears the active session through TwitterCore, so onCreate
 * must run with a non-null config before authenticate or signOut.
 */
package io.smooth.auth.android.twitter

import android.os.Bundle
import android.util.Log

import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

import io.smooth.auth.android.BaseAuthFragment

class TwitterAuthFragment: BaseAuthFragment<TwitterSession, SmoothTwitterAuthConfig>() {

    private lateinit var twitterAuthClient: TwitterAuthClient
    private lateinit var twitterCore: TwitterCore

    companion object {
        val PROVIDER_NAME = "TWITTER"
    }

    override fun authProviderName(): String {
        return PROVIDER_NAME
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If config is null here, both lateinit fields stay unset, and a later authenticate or
        // signOut throws UninitializedPropertyAccessException.
        config?.let {
            val twitterConfig: TwitterConfig = TwitterConfig.Builder(requireContext())
                    .twitterAuthConfig(TwitterAuthConfig(it.consumerKey, it.consumerSecret))
                    .logger(DefaultLogger(Log.DEBUG))
                    .debug(true)
                    .build()
            Twitter.initialize(twitterConfig)
            twitterAuthClient = TwitterAuthClient()
            twitterCore = TwitterCore.getInstance()
            it.twitterInitializer.onTwitterInitialized(twitterAuthClient)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun authenticate() {
        twitterAuthClient.authorize(requireActivity(), object: Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                // A null result or a null exception is dropped without reaching the base class,
                // though every failure is still logged.
                if (result != null) {
                    onAuthDataReady(result.data)
                }
            }

            override fun failure(exception: TwitterException?) {
                Log.e("TwitterFragment", "Fail " + exception?.message)
                if (exception != null) {
                    onError(exception)
                }
            }
        })
    }

    override fun deleteLinkedAccount() {
    }

    override fun signOut() {
        twitterCore.sessionManager.clearActiveSession()
    }
}
