// A stand-in for Twitter Kit (not served here): only what the project calls.
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Intent
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

/**
 * authorize starts the sign-in for result; the app hands the activity's result to onActivityResult,
 * which answers the kept callback.
 */
class TwitterAuthClient {
    companion object {
        const val ACTION_AUTHORIZE = "com.twitter.sdk.android.core.identity.AUTHORIZE"
        const val EXTRA_CONSUMER_KEY = "consumer_key"
        const val EXTRA_TOKEN = "token"
        const val EXTRA_SECRET = "secret"
        const val EXTRA_USER_NAME = "user_name"
        const val EXTRA_USER_ID = "user_id"
        const val REQUEST_CODE = 4110
    }

    private val core = TwitterCore.getInstance()
    private var pendingCallback: Callback<TwitterSession>? = null

    fun authorize(activity: Activity, callback: Callback<TwitterSession>) {
        pendingCallback = callback
        // Twitter Kit tries the Twitter app's single sign-on, then its own OAuth activity. This
        // stub always sends one action intent.
        val intent = Intent(ACTION_AUTHORIZE)
            .putExtra(EXTRA_CONSUMER_KEY, core.config.twitterAuthConfig?.consumerKey)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        val callback = pendingCallback ?: return
        pendingCallback = null
        val token = data?.getStringExtra(EXTRA_TOKEN)
        val secret = data?.getStringExtra(EXTRA_SECRET)
        val userName = data?.getStringExtra(EXTRA_USER_NAME)
        if (resultCode == Activity.RESULT_OK && token != null && secret != null && userName != null) {
            val session = TwitterSession(token, secret, userName, data.getLongExtra(EXTRA_USER_ID, 0))
            core.sessionManager.activeSession = session
            callback.success(Result(session))
        } else {
            callback.failure(TwitterException("Authorization failed (result code $resultCode)"))
        }
    }
}
