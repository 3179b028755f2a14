/*
 * Checks TwitterAuthFragment against the Twitter Kit stub. The fragment's config carries a key, a
 * secret and an initializer, and the initializer hands back the TwitterAuthClient the fragment
 * created, which the test keeps in client. Each sign-in calls authenticate, reads the intent
 * started for result, and feeds a result straight to that client. The test then checks what
 * reached the listener, in order, through outcomes.
 */
package io.smooth.auth.android.twitter

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import io.smooth.auth.android.BaseAuthFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TwitterAuthFragmentTest {
    private val outcomes = mutableListOf<Any>()
    /**
     * Null until the initializer runs, and signIn throws NullPointerException if no client was
     * handed over.
     */
    private var client: TwitterAuthClient? = null
    private lateinit var activity: FragmentActivity
    private lateinit var fragment: TwitterAuthFragment

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = TwitterAuthFragment().apply {
            // The initializer is the only way the test reaches the client the fragment uses.
            config = SmoothTwitterAuthConfig("key", "secret", object : TwitterInitializer {
                override fun onTwitterInitialized(twitterAuthClient: TwitterAuthClient) { client = twitterAuthClient }
            })
            listener = object : BaseAuthFragment.Listener<TwitterSession> {
                override fun onAuthDataReady(providerName: String, authData: TwitterSession) { outcomes += authData }
                override fun onAuthCancelled(providerName: String) { outcomes += "cancelled" }
                override fun onError(providerName: String, error: Throwable) { outcomes += error }
            }
        }
        // commitNow attaches the fragment synchronously, before any test calls authenticate.
        activity.supportFragmentManager.beginTransaction().add(fragment, "twitter").commitNow()
    }

    /** Starts the sign-in and hands its result to the client, as the app's activity does. */
    private fun signIn(resultCode: Int, data: Intent?) {
        fragment.authenticate()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The consumer key from config reaches the started intent.
        assertEquals("key", started.intent.getStringExtra(TwitterAuthClient.EXTRA_CONSUMER_KEY))
        // Passes the started request code, because the client ignores a result for any other code.
        client!!.onActivityResult(started.requestCode, resultCode, data)
    }

    /**
     * The stub client builds a session only when token, secret and user name are all present.
     */
    private fun signedIn() = Intent()
        .putExtra(TwitterAuthClient.EXTRA_TOKEN, "token")
        .putExtra(TwitterAuthClient.EXTRA_SECRET, "token-secret")
        .putExtra(TwitterAuthClient.EXTRA_USER_NAME, "someone")
        .putExtra(TwitterAuthClient.EXTRA_USER_ID, 42L)

    @Test
    fun signInOutcomesReachTheListener() {
        signIn(Activity.RESULT_OK, signedIn())
        // TwitterSession is a data class, so an equal value matches the session the client built.
        assertEquals(listOf(TwitterSession("token", "token-secret", "someone", 42L)), outcomes)

        outcomes.clear()
        signIn(Activity.RESULT_CANCELED, null)
        // A cancel reaches onError as a TwitterException, because the client reports every non-OK
        // result as a failure.
        assertTrue(outcomes.single() is TwitterException)
    }

    @Test
    fun signOutClearsTheActiveSession() {
        signIn(Activity.RESULT_OK, signedIn())
        // The session the listener got is the one the client stored as active.
        assertEquals(outcomes.single(), TwitterCore.getInstance().sessionManager.activeSession)
        fragment.signOut()
        assertNull(TwitterCore.getInstance().sessionManager.activeSession)
    }
}
