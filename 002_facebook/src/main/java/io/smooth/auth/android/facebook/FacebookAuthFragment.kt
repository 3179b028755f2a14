/*
 * Adapts the Facebook SDK login flow to the BaseAuthFragment contract. onCreate builds a callback
 * manager and registers facebookCallback with the LoginManager singleton. authenticate then starts
 * login with the configured permissions. The activity result is fed back through the callback
 * manager, and the SDK's success, cancel or error outcome goes to the base handlers. onDestroy
 * unregisters the callback.
 */
package io.smooth.auth.android.facebook

import android.content.Intent
import android.os.Bundle

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import io.smooth.auth.android.BaseAuthFragment

class FacebookAuthFragment : BaseAuthFragment<LoginResult, FacebookAuthConfig>() {
    companion object {
        const val PROVIDER_NAME = "FACEBOOK"
    }

    private lateinit var callbackManager: CallbackManager
    private lateinit var loginManager: LoginManager

    val facebookCallback: FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult?) {
            onAuthDataReady(loginResult)
        }

        override fun onCancel() {
            onAuthCancelled()
        }

        override fun onError(exception: FacebookException) {
            // The fragment label is needed because an unqualified onError here would resolve to
            // this callback's own method and recurse.
            this@FacebookAuthFragment.onError(exception)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callbackManager = CallbackManager.Factory.create()
        loginManager = LoginManager.getInstance()
        loginManager.registerCallback(callbackManager, facebookCallback)
    }

    /**
     * Forwards a non-null login result to the base handler.
     */
    private fun onAuthDataReady(loginResult: LoginResult?) {
        loginResult?.let {
            super.onAuthDataReady(it)
        }
    }

    override fun authProviderName() = PROVIDER_NAME

    override fun authenticate() {
        // Throws NullPointerException if no FacebookAuthConfig has been set before authenticate is
        // called.
        loginManager.logIn(this, config!!.permissions)
    }

    override fun signOut() {
        loginManager.logOut()
    }

    override fun deleteLinkedAccount() {}

    override fun onDestroy() {
        super.onDestroy()
        loginManager.unregisterCallback(callbackManager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The callback manager must receive the result for facebookCallback to fire, and it runs
        // before the base handler.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
