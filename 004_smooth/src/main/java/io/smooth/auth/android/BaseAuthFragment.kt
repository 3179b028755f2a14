package io.smooth.auth.android

import androidx.fragment.app.Fragment

/**
 * A headless sign-in fragment. The app sets config and listener before adding it; every outcome
 * reaches the listener with the provider's name.
 */
abstract class BaseAuthFragment<AuthData, Config> : Fragment() {

    interface Listener<AuthData> {
        fun onAuthDataReady(providerName: String, authData: AuthData)
        fun onAuthCancelled(providerName: String)
        fun onError(providerName: String, error: Throwable)
    }

    var config: Config? = null
    var listener: Listener<AuthData>? = null

    abstract fun authProviderName(): String

    abstract fun authenticate()

    abstract fun signOut()

    abstract fun deleteLinkedAccount()

    protected open fun onAuthDataReady(authData: AuthData) {
        listener?.onAuthDataReady(authProviderName(), authData)
    }

    protected open fun onAuthCancelled() {
        listener?.onAuthCancelled(authProviderName())
    }

    protected open fun onError(error: Throwable) {
        listener?.onError(authProviderName(), error)
    }
}
