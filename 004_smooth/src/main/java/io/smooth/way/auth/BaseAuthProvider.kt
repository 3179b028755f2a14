/*
 * Base class for auth providers that report results through two unbounded channels exposed as
 * flows. Subclasses can push successes and errors without suspending. reAuthenticate and
 * deleteLinkedAccount first check the subclass's support flag. An unsupported call becomes an
 * UnsupportedOperationException on errors rather than being thrown.
 */
package io.smooth.way.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Successes and errors are kept until the app collects them from authSuccesses and errors.
 */
abstract class BaseAuthProvider<ProviderAuthData>(
    val name: String,
    protected val coroutineScope: CoroutineScope
) {
    private val successChannel = Channel<ProviderAuthData>(Channel.UNLIMITED)
    private val errorChannel = Channel<Throwable>(Channel.UNLIMITED)

    /**
     * receiveAsFlow hands each item to one collector only, so several collectors split the items
     * between them.
     */
    val authSuccesses: Flow<ProviderAuthData> = successChannel.receiveAsFlow()
    val errors: Flow<Throwable> = errorChannel.receiveAsFlow()

    protected fun onAuthSuccess(authData: ProviderAuthData) {
        successChannel.trySend(authData)
    }

    protected fun onError(error: Throwable) {
        errorChannel.trySend(error)
    }

    abstract fun signOut()

    abstract fun clear()

    fun reAuthenticate() {
        if (isReAuthenticateSupported()) doReAuthenticate()
        else onError(UnsupportedOperationException("$name can't re-authenticate now"))
    }

    protected abstract fun doReAuthenticate()

    abstract fun isReAuthenticateSupported(): Boolean

    fun deleteLinkedAccount() {
        if (isDeleteLinkedAccountSupported()) doDeleteLinkedAccount()
        else onError(UnsupportedOperationException("$name can't delete a linked account"))
    }

    protected abstract fun doDeleteLinkedAccount()

    abstract fun isDeleteLinkedAccountSupported(): Boolean
}
