/*
 * Binds an authentication provider to an Android activity's lifecycle. On create it checks
 * support, runs subclass setup, then collects the activity's result flow in the provider's
 * coroutine scope, passing each result to onActivityResult; an unsupported provider reports
 * ProviderNotSupportedError instead. On start it may check for existing sessions, and on destroy
 * it calls clear. authenticate only proceeds while the lifecycle is at least STARTED.
 */
package io.smooth.way.auth.android

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.smooth.way.auth.BaseAuthProvider
import io.smooth.way.auth.error.support.ProviderNotSupportedError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

abstract class AndroidAuthProvider<ProviderAuthData>(name: String,
                                                     protected val checkIfSessionsAlreadyExists: Boolean,
                                                     protected val activity: Activity,
                                                     protected val lifecycle: Lifecycle,
                                                     coroutineScope: CoroutineScope) :
        BaseAuthProvider<ProviderAuthData>(name, coroutineScope),
        LifecycleObserver {

    protected abstract fun doInit()

    protected abstract fun isProviderSupported(): Boolean

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected fun init() {
        if (isProviderSupported()) {
            doInit()
            // This check runs after doInit, so setup has already happened by the time it throws
            // IllegalArgumentException; passing it also smart-casts activity for the call below.
            require(activity is HasActivityResult) { "Activity must implement: ${HasActivityResult::class}" }

            // Forward every activity result from the hosting activity to this provider
            activity.listenToActivityResult()
                    .onEach { onActivityResult(it.requestCode, it.resultCode, it.data) }
                    .launchIn(coroutineScope)
        } else {
            // Neither setup nor result forwarding happens in this branch.
            onError(ProviderNotSupportedError())
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected fun onStart() {
        if (checkIfSessionsAlreadyExists) {
            checkExistingSessions()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected fun onDestroy() {
        clear()
    }

    protected abstract fun checkExistingSessions()

    open fun authenticate() {
        // Calls made before start or after stop are dropped, not queued.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            doAuthenticate()
        }
    }

    protected abstract fun doAuthenticate()

    protected abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent)
}
