/*
 * Exercises GoogleAuthProvider as a lifecycle observer on Robolectric activities. Shadows stand in
 * for Play services and for a cached sign-in. host builds the activity controller without creating
 * it, wires the provider, and starts collectors on an Unconfined scope, so every success or error
 * lands in the lists as soon as it is sent. Tests then move the lifecycle forward and feed
 * activity results. They cover missing Play services, the sign-in intent and its results, a cached
 * account on start, and an activity without HasActivityResult.
 */
package io.smooth.way.auth.android.google

import android.accounts.Account
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import io.smooth.way.auth.error.support.ProviderNotSupportedError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CachedSignIn::class])
class GoogleAuthProviderTest {
    /**
     * Unconfined runs the collectors in the caller's thread until they first suspend, so outcomes
     * show up without waiting. tearDown cancels them.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val successes = mutableListOf<GoogleSignInAccount>()
    private val errors = mutableListOf<Throwable>()
    private val account = GoogleSignInAccount.fromAccount(Account("user@example.com", "com.google"))

    @Before
    fun setUp() {
        // The cached account sits in a static shadow field, so each test resets it to none.
        CachedSignIn.account = null
    }

    @After
    fun tearDown() = scope.cancel()

    /** The activity with the provider on its lifecycle, its outcomes collected, before ON_CREATE. */
    private fun <A : FragmentActivity> host(activityClass: Class<A>, checkSessions: Boolean = false)
            : Pair<ActivityController<A>, GoogleAuthProvider> {
        val controller = Robolectric.buildActivity(activityClass)
        val activity = controller.get()
        val provider = GoogleAuthProvider({ requestEmail() }, checkSessions, activity, activity.lifecycle, scope)
        scope.launch { provider.authSuccesses.collect { successes += it } }
        scope.launch { provider.errors.collect { errors += it } }
        // Added before create, so the provider sees each lifecycle event the test drives.
        activity.lifecycle.addObserver(provider)
        return controller to provider
    }

    @Test
    fun withoutPlayServicesTheProviderIsNotSupported() {
        val (controller, _) = host(HostActivity::class.java)
        // Without the PlayServicesOnDevice shadow, the check fails and the provider reports
        // ProviderNotSupportedError.
        controller.create().start()
        assertTrue(errors.single() is ProviderNotSupportedError)
        assertEquals(emptyList<GoogleSignInAccount>(), successes)
    }

    @Test
    @Config(shadows = [PlayServicesOnDevice::class])
    fun signInResultsReachTheApp() {
        val (controller, provider) = host(HostActivity::class.java)
        val shadow = shadowOf(controller.create().get())
        provider.authenticate()
        // After create alone, authenticate starts no sign-in intent. One starts only once the
        // activity has started.
        assertNull(shadow.nextStartedActivityForResult)

        controller.start()
        provider.authenticate()
        val started = shadow.nextStartedActivityForResult
        assertEquals(333, started.requestCode)
        // The account goes in the extra that GoogleSignIn's result parsing reads, and reaches the
        // provider through HostActivity's flow.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        assertEquals(listOf(account), successes)

        val cancelled = Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED))
        // A cancel status becomes an ApiException on errors, carrying that status code.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, cancelled)
        assertEquals(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, (errors.single() as ApiException).statusCode)

        val other = Intent("another.request")
        controller.get().startActivityForResult(other, 7)
        // A result for another request code is ignored, so the counts stay at one success and one
        // error.
        shadow.receiveResult(other, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        assertEquals(1, successes.size)
        assertEquals(1, errors.size)
    }

    @Test
    @Config(shadows = [PlayServicesOnDevice::class])
    fun cachedAccountIsReportedOnStartAndReAuthenticateNeedsOne() {
        val (silent, provider) = host(HostActivity::class.java, checkSessions = true)
        silent.create().start()
        // checkSessions is on but nothing is cached, so start reports no success.
        assertEquals(emptyList<GoogleSignInAccount>(), successes)
        provider.reAuthenticate()
        // Without a cached account, reAuthenticate is refused as unsupported and starts no intent.
        assertTrue(errors.single() is UnsupportedOperationException)
        assertNull(shadowOf(silent.get()).nextStartedActivityForResult)

        CachedSignIn.account = account
        // A fresh host with a cached account reports it as a success on start.
        host(HostActivity::class.java, checkSessions = true).first.create().start()
        assertEquals(listOf(account), successes)
    }

    @Test
    @Config(shadows = [PlayServicesOnDevice::class])
    fun anActivityWithoutHasActivityResultFailsOnCreate() {
        // The lifecycle wraps what an observer method throws.
        val thrown = runCatching { host(FragmentActivity::class.java).first.create() }.exceptionOrNull()
        // An activity that is not HasActivityResult is refused with IllegalArgumentException
        // during ON_CREATE.
        assertTrue(thrown?.cause is IllegalArgumentException)
    }
}
