/*
 * Builds the auth service during App Startup from the Application's AuthServiceConfig, then
 * registers it with AuthService; declaring SessionServiceInitializer as a dependency makes session
 * setup run first.
 */
package io.smooth.auth.android.starter

import android.content.Context
import androidx.startup.Initializer
import io.smooth.auth.AuthService
import io.smooth.auth.android.AndroidAuthService
import io.smooth.session.android.def.DefaultSession
import io.smooth.session.android.starter.SessionServiceInitializer

class AuthServiceInitializer : Initializer<AndroidAuthService<Int, DefaultSession>> {
    override fun create(context: Context): AndroidAuthService<Int, DefaultSession> {
        // App Startup passes the application context here, so the Application class itself must
        // implement the config.
        if (context !is AuthServiceConfig) {
            throw IllegalArgumentException("Application class must extend ${AuthServiceConfig::class}")
        }
        AndroidAuthService.init(
            context.supportedProviders(),
            context.useCaseExecutorClass(),
            context.constraints(),
            context.authLinkingList()
        )
        // The cast assumes init stored a service typed for Int and DefaultSession.
        return (AndroidAuthService.instance as AndroidAuthService<Int, DefaultSession>).apply { AuthService.init(this) }

    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> =
        arrayListOf(SessionServiceInitializer::class.java)

}
