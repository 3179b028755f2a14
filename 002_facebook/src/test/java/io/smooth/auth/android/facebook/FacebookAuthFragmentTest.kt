/*
 * Drives FacebookAuthFragment inside a Robolectric FragmentActivity. authenticate starts
 * FacebookActivity for a result, and the test answers with a token, a cancel or an error to check
 * which listener call each becomes. setUp initializes the Facebook SDK with a test app id,
 * registers FacebookActivity with the shadow package manager, and adds the fragment headless with
 * its config and listener already set. Every listener call is appended to outcomes, so assertions
 * check both kind and count. tearDown clears the current access token that the tests set.
 */
package io.smooth.auth.android.facebook

import android.app.Activity
import android.content.ComponentName
import androidx.fragment.app.FragmentActivity
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import com.facebook.login.loginResultIntent
import io.smooth.auth.android.BaseAuthFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity

@RunWith(RobolectricTestRunner::class)
class FacebookAuthFragmentTest {
    private val outcomes = mutableListOf<Any>()
    private lateinit var controller: ActivityController<FragmentActivity>
    private lateinit var fragment: FacebookAuthFragment

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Must come before sdkInitialize. The token helper reads this id back.
        FacebookSdk.setApplicationId("1234567890")
        @Suppress("DEPRECATION") FacebookSdk.sdkInitialize(app)
        // Lets the shadow package manager resolve the login intent to FacebookActivity.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, FacebookActivity::class.java))
        // setup() moves the activity to resumed, so the fragment can be added and can start
        // activities from it.
        controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        fragment = FacebookAuthFragment().apply {
            config = FacebookAuthConfig(listOf("email", "public_profile"))
            listener = object : BaseAuthFragment.Listener<LoginResult> {
                override fun onAuthDataReady(providerName: String, authData: LoginResult) { outcomes += authData }
                override fun onAuthCancelled(providerName: String) { outcomes += "cancelled by $providerName" }
                override fun onError(providerName: String, error: Throwable) { outcomes += error }
            }
        }
        // commitNow attaches the fragment synchronously, so authenticate can run right after
        // setUp.
        controller.get().supportFragmentManager.beginTransaction().add(fragment, "facebook").commitNow()
    }

    @After
    fun tearDown() = AccessToken.setCurrentAccessToken(null)

    /**
     * Returns the intent the fragment just started for result, which the result fed back must
     * answer.
     */
    private fun startLogin(): ShadowActivity.IntentForResult {
        fragment.authenticate()
        return shadowOf(controller.get()).nextStartedActivityForResult
    }

    /**
     * Passes null for declined and expired permissions and for the three dates.
     */
    private fun token(permissions: List<String>) = AccessToken(
        "token", FacebookSdk.getApplicationId(), "user-1", permissions, null, null,
        AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null
    )

    @Test
    fun loginOutcomesReachTheListener() {
        val started = startLogin()
        assertEquals(FacebookActivity::class.java.name, started.intent.component!!.className)

        val granted = token(listOf("email", "public_profile"))
        // The data carries a LoginClient.Result built from the request in the started intent, as
        // FacebookActivity returns it.
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, loginResultIntent(started.intent, granted))
        val result = outcomes.single() as LoginResult
        assertEquals("token", result.accessToken.token)
        // Both permissions count as recently granted, because the token holds exactly the ones
        // requested.
        assertEquals(setOf("email", "public_profile"), result.recentlyGrantedPermissions)

        outcomes.clear()
        val cancelled = startLogin()
        // RESULT_CANCELED with no data becomes onAuthCancelled, under the provider name
        // "FACEBOOK".
        shadowOf(controller.get()).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("cancelled by FACEBOOK"), outcomes)

        outcomes.clear()
        val failed = startLogin()
        // RESULT_OK carrying an error result reaches onError as a FacebookException, not as a
        // cancel.
        shadowOf(controller.get()).receiveResult(failed.intent, Activity.RESULT_OK, loginResultIntent(failed.intent, null))
        assertTrue(outcomes.single() is com.facebook.FacebookException)
    }

    @Test
    fun signOutLogsOutAndADestroyedFragmentGetsNoLateResult() {
        // A current token has to exist so signOut has something to clear.
        AccessToken.setCurrentAccessToken(token(listOf("email")))
        fragment.signOut()
        assertNull(AccessToken.getCurrentAccessToken())

        val started = startLogin()
        // The fragment is removed before its result arrives, so the late result must reach no
        // listener.
        controller.get().supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals(emptyList<Any>(), outcomes)
    }
}
