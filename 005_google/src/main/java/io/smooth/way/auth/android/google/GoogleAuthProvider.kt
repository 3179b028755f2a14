/*
 * Wires Google Sign-In into the Android provider base class, producing GoogleSignInAccount
 * results. doInit must run before doAuthenticate, signOut or doDeleteLinkedAccount, because it
 * creates the lateinit client they use; calling them first throws
 * UninitializedPropertyAccessException. Sign-in opens an external activity under a fixed request
 * code, and onActivityResult parses the returned intent and reports success or an error. A cached
 * account from an earlier sign-in is reported as success without showing any UI.
 */
package io.smooth.way.auth.android.google

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Lifecycle
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import io.smooth.way.auth.android.AndroidAuthProvider
import kotlinx.coroutines.CoroutineScope

class GoogleAuthProvider(
    val signInOptions: GoogleSignInOptions.Builder.() -> Unit,
    checkIfSessionsAlreadyExists: Boolean,
    activity: Activity,
    lifecycle: Lifecycle,
    coroutineScope: CoroutineScope,
) : AndroidAuthProvider<GoogleSignInAccount>(
    NAME,
    checkIfSessionsAlreadyExists,
    activity,
    lifecycle,
    coroutineScope,
) {
    companion object {
        const val NAME = "Google"
        private const val GOOGLE_LOGIN_RC = 333
    }

    private lateinit var googleSignInClient: GoogleSignInClient

    override fun doInit() {

        // The caller's lambda runs on a builder already seeded with DEFAULT_SIGN_IN, so it only
        // adjusts those defaults.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .apply(signInOptions)
            .build()
        googleSignInClient = GoogleSignIn.getClient(activity, gso)
    }

    override fun isProviderSupported(): Boolean {
        return GmsUtils.isGmsAvailable(activity)
    }

    /**
     * Only reports when an account is cached; with none, neither success nor error is signalled.
     */
    override fun checkExistingSessions() {
        val signInAccount = getSignedInAccount()
        if (signInAccount != null) {
            onAuthSuccess(signInAccount)
        }
    }

    private fun getSignedInAccount(): GoogleSignInAccount? {
        return GoogleSignIn.getLastSignedInAccount(activity)
    }

    override fun doAuthenticate() {
        val signInIntent = googleSignInClient.signInIntent
        activity.startActivityForResult(signInIntent, GOOGLE_LOGIN_RC)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // Results carrying any other request code are ignored here.
        if (requestCode == GOOGLE_LOGIN_RC) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a failed task's ApiException, which goes to onError; a null
            // account reports neither success nor error.
            val account = completedTask.getResult(ApiException::class.java)
            if (account != null) onAuthSuccess(account)
        } catch (e: ApiException) {
            onError(e)
        }
    }

    override fun signOut() {
        // this only signs out the app
        googleSignInClient.signOut().addOnCompleteListener(activity) { }
    }

    override fun doReAuthenticate() {
        authenticate()
    }

    /**
     * Re-authentication is offered only while a cached account exists, and it reruns the full
     * sign-in flow.
     */
    override fun isReAuthenticateSupported(): Boolean {
        return getSignedInAccount() != null
    }

    override fun isDeleteLinkedAccountSupported(): Boolean {
        return true
    }

    override fun doDeleteLinkedAccount() {
        // revokes any scopes you granted your applications for your Google. This call completely disconnects you from your Google Account.
        googleSignInClient.revokeAccess().addOnCompleteListener(activity) { }
    }

    override fun clear() {
        // nothing to clear
    }
}
